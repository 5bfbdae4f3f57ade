/*
 * Shows the change-information menu: for each SelectItem, a row from item_select_change_info with
 * the item's icon resource and title. setData swaps the list and redraws.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.pojo.SelectItem;

import java.util.ArrayList;

/**
 * Menu rows of the change-information screen: an icon, a title and a "next" arrow. Taps are
 * handled by the fragment.
 */
public class SelectChangeInfoAdapter extends RecyclerView.Adapter<SelectChangeInfoAdapter.ItemHolder> {
    private final LayoutInflater inflater;
    private ArrayList<SelectItem> items = new ArrayList<>();

    public SelectChangeInfoAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<SelectItem> items) {
        // The list is held, not copied; changes the caller makes appear on the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(inflater.inflate(R.layout.item_select_change_info, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        SelectItem item = items.get(position);
        // getIcon must return a drawable resource id, because it is passed to setImageResource.
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        ItemHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.select_change_icon);
            title = v.findViewById(R.id.select_change_title);
        }
    }
}
