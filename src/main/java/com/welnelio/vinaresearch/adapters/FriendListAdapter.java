/*
 * Binds a list of FriendList entries to a RecyclerView, each row showing the name, email and
 * avatar. When the list is empty, getItemCount reports one row and getItemViewType marks it
 * TYPE_NO_DATA, so a single NoDataHolder shows the no-data message instead. setData swaps the
 * whole list and rebinds every row.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pkmmte.view.CircularImageView;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.NoDataHolder;
import com.welnelio.vinaresearch.pojo.FriendList;
import com.welnelio.vinaresearch.requestors.LoadImage;

import java.util.ArrayList;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Looks up the three row views once per inflated row, so binding does not search the layout
     * again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        CircularImageView avatar;
        TextView fullName, email;
        public ItemHolder(View itemView){
            super(itemView);
            avatar = itemView.findViewById(R.id.friend_avatar);
            fullName = itemView.findViewById(R.id.friend_fullname);
            email = itemView.findViewById(R.id.friend_email);

        }

    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public final static int TYPE_ITEM = 2;
    public final static int TYPE_NO_DATA = 3;

    private ArrayList<FriendList> data = new ArrayList<>();
    public FriendListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<FriendList> data) {
        // The given list reference is kept, so later changes to it only appear after another
        // setData or notify call.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ItemHolder itemHolder = (ItemHolder) holder;
                FriendList friend = data.get(position);
                itemHolder.fullName.setText(friend.getFullname());
                itemHolder.email.setText(friend.getEmail());
                // The avatar is loaded only for a non-empty URL; otherwise a recycled row gets the
                // default image back, not a previous friend's.
                if (friend.getUrlAvatar() != null && !friend.getUrlAvatar().equals(""))
                    LoadImage.load(friend.getUrlAvatar(), itemHolder.avatar, R.drawable.ic_vinaresearch);
                else itemHolder.avatar.setImageResource(R.drawable.ic_vinaresearch);

                break;
            case TYPE_NO_DATA:
                NoDataHolder noDataHolder = (NoDataHolder) holder;
                noDataHolder.message.setText(context.getString(R.string.message_no_data));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                View itemView = inflater.inflate(R.layout.item_friend_list, parent, false);
                return new ItemHolder(itemView);
            case TYPE_NO_DATA:
                View ndView = inflater.inflate(R.layout.item_no_data, parent, false);
                return new NoDataHolder(ndView);
        }
        // Reached only for a type other than the two codes, which getItemViewType does not return.
        return null;
    }

    @Override
    public int getItemCount() {
        // An empty list still counts as one row so the no-data message can be shown. Example: 0
        // friends give 1 row and 3 friends give 3 rows.
        if (data.size() == 0)
            return 1;
        return data.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (data.size() == 0)
            return TYPE_NO_DATA;
        return TYPE_ITEM;
    }
}
