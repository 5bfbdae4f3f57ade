/*
 * Binds a flat list of SurveyInformation to item_survey rows, one view type and one row per
 * survey. Binding is delegated to SurveyListHelper.setDataToView on the shared ItemHolder. setData
 * swaps the list and redraws everything.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.ItemHolder;
import com.welnelio.vinaresearch.extras.SurveyListHelper;
import com.welnelio.vinaresearch.pojo.SurveyInformation;

import java.util.ArrayList;

/**
 * Surveys of one type, one row per survey at the same position as in the list; the empty case is
 * shown by the activity.
 */
public class PubPriSurveyAdapter extends RecyclerView.Adapter<ItemHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<SurveyInformation> data = new ArrayList<>();

    public PubPriSurveyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<SurveyInformation> data) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
        this.data = data == null ? new ArrayList<SurveyInformation>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(context, inflater.inflate(R.layout.item_survey, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The position is used directly as the list index, because there are no header or footer
        // rows.
        SurveyListHelper.setDataToView(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
