/*
 * Shows pending-point records in a RecyclerView. getItemViewType works out each row's kind from
 * its position and the list size, and both onCreateViewHolder and onBindViewHolder switch on that
 * kind. setData swaps in a new list and redraws everything. Each record shows its title, its point
 * value and two optional dates in dd/MM/yyyy form; a date row is hidden when its value is missing.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.GroupHeaderHolder;
import com.welnelio.vinaresearch.extras.NoDataHolder;
import com.welnelio.vinaresearch.pojo.PendingPointHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pending points, laid out like InfoExchangePointHistoryAdapter: a header at position 0, then
 * either one no-data row or the items followed by a loading row.
 */
public class PointPendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values double as the viewType ids passed to RecyclerView, so each must be distinct.
     */
    private static final int TYPE_GROUP_HEADER = 0, TYPE_ITEM = 1, TYPE_NO_DATA = 2, TYPE_LOADING = 3;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * SimpleDateFormat is not thread-safe. Here it is used only from setDate, which runs during
     * binding.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Starts empty, so before setData the list shows two rows: the header and the no-data row.
     */
    private ArrayList<PendingPointHistory> data = new ArrayList<>();

    /** The fragment manager is accepted like InfoExchangePointHistoryAdapter's; rows open nothing. */
    public PointPendingAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<PendingPointHistory> data) {
        // The list is held, not copied; changes the caller makes to it appear on the next redraw.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP_HEADER:
                return new GroupHeaderHolder(inflater.inflate(R.layout.item_group_header_see_more, parent, false));
            case TYPE_NO_DATA:
                return new NoDataHolder(inflater.inflate(R.layout.item_no_data, parent, false));
            case TYPE_LOADING:
                // The loading row has nothing to bind, so an empty anonymous subclass is enough.
                // The body is required because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading, parent, false)) {
                };
            default:
                return new ItemHolder(inflater.inflate(R.layout.item_point_pending, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // TYPE_LOADING has no case: the loading row shows its layout unchanged.
        switch (getItemViewType(position)) {
            case TYPE_GROUP_HEADER:
                GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
                headerHolder.title.setText(context.getString(R.string.header_pending_point));
                // There is no longer list to open from here, so "see more" is hidden.
                headerHolder.btnMore.setVisibility(View.GONE);
                break;
            case TYPE_NO_DATA:
                ((NoDataHolder) holder).message.setText(context.getString(R.string.message_no_data));
                break;
            case TYPE_ITEM:
                // Items are shifted by one because the header sits at position 0. With 3 items,
                // positions 1 to 3 map to indexes 0 to 2, and position 4 is the loading row.
                PendingPointHistory item = data.get(position - 1);
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.title.setText(item.getTitle());
                setDate(itemHolder.createdWrapper, itemHolder.created, item.getCreatedAt());
                setDate(itemHolder.timeOverWrapper, itemHolder.timeOver, item.getTimeOver());
                // Same format as the exchange history, e.g. "50 điểm"
                itemHolder.point.setText(item.getPoint() + context.getString(R.string.title_point));
                break;
        }
    }

    /** Both branches set visibility, since recycled rows keep the previous item's state. */
    private void setDate(LinearLayout wrapper, TextView text, Date date) {
        if (date == null) {
            wrapper.setVisibility(View.GONE);
        } else {
            wrapper.setVisibility(View.VISIBLE);
            text.setText(dateFormat.format(date));
        }
    }

    /**
     * Worked counts: 3 items give 5 rows; an empty list gives 2.
     */
    @Override
    public int getItemCount() {
        // header + no-data row, or header + items + loading row
        return data.isEmpty() ? 2 : data.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks must run in this order: header first, then the empty case, then the last
        // position. With 3 items, position 4 equals size + 1 and becomes the loading row.
        if (position == 0) return TYPE_GROUP_HEADER;
        if (data.isEmpty()) return TYPE_NO_DATA;
        if (position == data.size() + 1) return TYPE_LOADING;
        return TYPE_ITEM;
    }

    /**
     * Caches the row's views once, so binding does not repeat the lookups.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, point, created, timeOver;
        LinearLayout createdWrapper, timeOverWrapper;

        ItemHolder(View v) {
            super(v);
            title = v.findViewById(R.id.pending_title);
            point = v.findViewById(R.id.pending_point);
            created = v.findViewById(R.id.pending_created);
            createdWrapper = v.findViewById(R.id.pending_created_wrapper);
            timeOver = v.findViewById(R.id.pending_time_over);
            timeOverWrapper = v.findViewById(R.id.pending_time_over_wrapper);
        }
    }
}
