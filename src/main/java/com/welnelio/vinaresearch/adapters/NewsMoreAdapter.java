/*
 * Shows a flat list of news entries, one row each with a title, a date and an image, in the order
 * of the list given to setData. Every row uses the same layout, and a row's position is its list
 * index.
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
import com.welnelio.vinaresearch.pojo.News;
import com.welnelio.vinaresearch.requestors.LoadImage;

import java.util.ArrayList;

public class NewsMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Starts empty, so no rows appear until setData is called.
     */
    private ArrayList<News> data = new ArrayList<>();

    public NewsMoreAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<News> data) {
        // Keeps the caller's list itself and redraws every row.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.item_news, viewGroup, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemHolder holder = (ItemHolder) viewHolder;
        // The position maps straight to the list index.
        News item = data.get(position);
        holder.title.setText(item.getTitle());
        // Dates are shown as day/month/year.
        holder.date.setText(item.getDateString("dd/MM/yyyy"));
        // Passes the image reference, the target view and the ic_vinaresearch drawable to
        // LoadImage.load.
        LoadImage.load(item.getImage(), holder.image, R.drawable.ic_vinaresearch);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        ImageView image;

        public ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            date = view.findViewById(R.id.news_date);
            image = view.findViewById(R.id.news_image);
        }
    }
}
