package com.welnelio.vinaresearch.extras;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;

/**
 * Holder for a section header row: title, optional icon, "see more" button and, in the survey
 * list only, the new-survey badge (null in layouts without it).
 */
public class GroupHeaderHolder extends RecyclerView.ViewHolder {
    public TextView title, badge;
    public ImageView icon;
    public View btnMore;

    /**
     * findViewById gives null for ids missing from the layout. Callers may touch only the fields
     * their layout has.
     */
    public GroupHeaderHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.group_header_title);
        icon = itemView.findViewById(R.id.group_header_icon);
        btnMore = itemView.findViewById(R.id.group_header_more);
        badge = itemView.findViewById(R.id.group_header_badge);
    }
}
