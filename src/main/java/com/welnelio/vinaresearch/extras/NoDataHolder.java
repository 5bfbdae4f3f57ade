/*
 * Row holder for an empty list, keeping the txt_nodata TextView so its message can be set when
 * there is nothing to show.
 */
package com.welnelio.vinaresearch.extras;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;

public class NoDataHolder extends RecyclerView.ViewHolder {
    public TextView message;

    public NoDataHolder(View itemView) {
        super(itemView);
        message = itemView.findViewById(R.id.txt_nodata);
    }
}
