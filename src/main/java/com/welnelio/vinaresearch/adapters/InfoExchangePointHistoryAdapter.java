/*
 * Shows an exchange-point history as one list. Position 0 is a title header, followed by one row
 * per history entry and a final loading row, or by a single no-data row when the list is empty.
 * getItemCount rebuilds the header and no-data position lists on every call, and getItemViewType
 * calls getItemCount first, so each type lookup sees positions for the current list.
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder fills the header, entry
 * and no-data rows; the loading row is left as inflated. setData swaps in a new list and redraws
 * every row.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.GroupHeaderHolder;
import com.welnelio.vinaresearch.extras.NoDataHolder;
import com.welnelio.vinaresearch.pojo.InfoExchangePointHistory;

import java.util.ArrayList;

public class InfoExchangePointHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Header positions, rebuilt by getItemCount; it only ever holds 0, so the header bind maps
     * position 0 to arrGroupHeader[0].
     */
    ArrayList<Integer> groupPosition;
    /**
     * Position of the no-data row, rebuilt by getItemCount; it holds 1 when the list is empty and
     * nothing otherwise.
     */
    ArrayList<Integer> noDataPos;
    FragmentManager fragmentManager;
    String[] arrGroupHeader;
    /**
     * View-type codes; each must be distinct so that onCreateViewHolder and onBindViewHolder pick
     * exactly one branch per row.
     */
    private final int TYPE_GROUP_HEADER = 0, TYPE_ITEM_INFO_EXCHANGE = 4, TYPE_NO_DATA = 2, TYPE_LOADING = 3;
    /**
     * fromCard drives the row count while data supplies the bound entries; setData points both at
     * the same list.
     */
    ArrayList<InfoExchangePointHistory> fromCard = new ArrayList<>(), data = new ArrayList<>();
    LayoutInflater inflater;


    public InfoExchangePointHistoryAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        // The single header title, indexed by the header's place in groupPosition.
        this.arrGroupHeader = new String[]{context.getString(R.string.header_infoExchangePoint)};
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both fields take the caller's list itself, so the next count and bind read whatever that
     * list holds; notifyDataSetChanged makes the view rebind every row.
     */
    public void setData(ArrayList<InfoExchangePointHistory> data) {
        this.fromCard = data;
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP_HEADER:
                View header_view = inflater.inflate(R.layout.item_group_header_see_more, parent, false);
                return new GroupHeaderHolder(header_view);
            case TYPE_ITEM_INFO_EXCHANGE:
                View item_view = inflater.inflate(R.layout.item_point_info_exchange_point, parent, false);
                return new ItemHolder(item_view);

            case TYPE_NO_DATA:
                View nodata = inflater.inflate(R.layout.item_no_data, parent, false);
                return new NoDataHolder(nodata);
            case TYPE_LOADING:
                View progressview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(progressview);
            default:
                // An unknown view type gives null instead of a holder.
                return null;
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Both strings are loaded on every bind, whichever row type is bound.
        String point_title = context.getResources().getString(R.string.title_point);
        String message = context.getResources().getString(R.string.message_no_data);

        switch (viewType){
            case TYPE_GROUP_HEADER:
                GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
                // This is always 0, since groupPosition holds only position 0.
                int groupIndex = groupPosition.indexOf(position);
                headerHolder.title.setText(arrGroupHeader[groupIndex]);
                // This list has no see-more action, so the header's button is hidden.
                headerHolder.btnMore.setVisibility(View.GONE);
                break;

            case TYPE_ITEM_INFO_EXCHANGE:
                InfoExchangePointHistory item;
                ItemHolder itemHolder = (ItemHolder) holder;
                // Items follow the header row, so position p shows data index p - 1, whatever the
                // order rows are bound in.
                item = data.get(position - 1);

                itemHolder.title.setText(item.getTitle());
                // Each optional field hides its whole wrapper when the value is missing and shows
                // it again otherwise, so a recycled row never keeps the previous entry's
                // visibility.
                if(item.getChangeTime() == null){
                    itemHolder.changeTimeWrapper.setVisibility(View.GONE);
                }else{
                    itemHolder.changeTimeWrapper.setVisibility(View.VISIBLE);
                    itemHolder.changeTime.setText(item.getChangeTimeString());
                }

                // A null string and an empty string both count as missing.
                if(item.getCardNumber() == null || item.getCardNumber().isEmpty()){
                    itemHolder.cardNumberWrapper.setVisibility(View.GONE);
                }else{
                    itemHolder.cardNumberWrapper.setVisibility(View.VISIBLE);
                    itemHolder.cardNumber.setText(item.getCardNumber());
                }

                if(item.getSerialNumber() == null || item.getSerialNumber().isEmpty()){
                    itemHolder.serialNumberWrapper.setVisibility(View.GONE);
                }else{
                    itemHolder.serialNumberWrapper.setVisibility(View.VISIBLE);
                    itemHolder.serialNumber.setText(item.getSerialNumber());
                }

                if(item.getStatus() == null || item.getStatus().isEmpty()){
                    itemHolder.statusWrapper.setVisibility(View.GONE);
                }else{
                    itemHolder.statusWrapper.setVisibility(View.VISIBLE);
                    itemHolder.status.setText(item.getStatus());
                }

                // The point value is followed directly by the title_point string with nothing
                // between them; a point of 50 gives "50" followed by that string.
                String point = item.getPoint() + point_title;
                itemHolder.point.setText(point);

                break;
            case TYPE_NO_DATA:
                NoDataHolder noDataHolder = (NoDataHolder) holder;
                noDataHolder.message.setText(message);
                // TYPE_LOADING has no branch, because the progress row needs no data.
                break;

        }
    }

    @Override
    public int getItemCount() {

        groupPosition = new ArrayList<>();
        noDataPos = new ArrayList<>();

        groupPosition.add(0);
        int pos = 1;
        // When the list is empty, position 1 becomes the no-data row and the total is 2.
        if (fromCard.size() == 0) {
            noDataPos.add(pos);
            pos++;
        }else{
            // items plus the trailing loading row
            pos += fromCard.size() + 1;
        }
        // With 3 entries the rows are header 0, entries 1 to 3 and loading 4, so the count is 5;
        // with no entries it is 2.
        return pos;
    }


    @Override
    public int getItemViewType(int position) {
        // Calling getItemCount refreshes noDataPos before it is read below.
        int lastIndex = getItemCount() -1;
        if (position == 0) {
            return TYPE_GROUP_HEADER;
        }
        // This is checked before the last-row test because, with an empty list, the last row (1)
        // is the no-data row, not the loading row.
        if (noDataPos.contains(position)) {
            return TYPE_NO_DATA;
        }
        if (position == lastIndex) {
            return TYPE_LOADING;
        }
        if (groupPosition.contains(position)) {
            return TYPE_GROUP_HEADER;
        }
        return TYPE_ITEM_INFO_EXCHANGE;
    }

    /**
     * Holds the loading row's progress bar, found once per holder.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

    }

    /**
     * Caches the entry row's text views and the wrappers that onBindViewHolder hides or shows per
     * field.
     */
    class ItemHolder extends RecyclerView.ViewHolder{
        TextView title, point, status, serialNumber, cardNumber, changeTime;
        LinearLayout changeTimeWrapper, statusWrapper, serialNumberWrapper, cardNumberWrapper;

        public ItemHolder(View itemView){
            super(itemView);

            title  = itemView.findViewById(R.id.info_exchange_title);
            changeTimeWrapper = itemView.findViewById(R.id.change_time_exchange_point_at_wrapper);
            changeTime = itemView.findViewById(R.id.change_time_exchange_point);
            cardNumberWrapper = itemView.findViewById(R.id.card_number_exchange_point_at_wrapper);
            cardNumber = itemView.findViewById(R.id.card_number_exchange_point);
            serialNumberWrapper = itemView.findViewById(R.id.serial_number_info_exchange_point_wrapper);
            serialNumber = itemView.findViewById(R.id.serial_number_info_exchange_point);
            statusWrapper = itemView.findViewById(R.id.status_info_exchange_point_wrapper);
            status = itemView.findViewById(R.id.status_info_exchange_point);
            point = itemView.findViewById(R.id.info_exchange_point);
        }

    }
}
