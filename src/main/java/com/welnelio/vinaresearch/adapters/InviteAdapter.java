/*
 * Builds a fixed menu of invite options once, from the invite_items string array, and shows each
 * option as a row with an icon and a title. Each entry keeps its array index as its order and gets
 * its icon from IconInvite by that index, and only the first entry is flagged to show a next
 * arrow.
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
import com.welnelio.vinaresearch.extras.IconInvite;
import com.welnelio.vinaresearch.pojo.InviteItem;

import java.util.ArrayList;

public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public list; a row's adapter position equals its index here.
     */
    public ArrayList<InviteItem> inviteItems = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context context;

    public InviteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        String[] invite_items = context.getResources().getStringArray(R.array.invite_items);
        for (int i = 0; i < invite_items.length; i++) {
            InviteItem item = new InviteItem();
            item.setTitle(invite_items[i]);
            item.setIcon(IconInvite.getIconByOrder(i));
            item.setOrder(i);
            // Only entry 0 is flagged; hasNext is never set on the others.
            if (i == 0) {
                item.setHasNext(true);
            }
            inviteItems.add(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        InviteItem item = inviteItems.get(position);
        itemHolder.icon.setImageResource(item.getIcon());
        itemHolder.title.setText(item.getTitle());
        // The arrow is only made visible here; no branch hides it.
        if (item.isHasNext()) {
            itemHolder.next.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout, since this adapter has a single view type.
        View v = inflater.inflate(R.layout.item_invite, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return inviteItems.size();
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        ImageView next, icon;
        TextView title;

        ItemHolder(View v) {
            super(v);
            this.title = v.findViewById(R.id.invite_title);
            this.icon = v.findViewById(R.id.invite_icon);
            this.next = v.findViewById(R.id.invite_next);
        }
    }
}
