/*
 * Flattens an ordered map of survey type to surveys into a single row sequence. setData walks the
 * map once and labels each position as a header, a no-data row or an item, filling three sparse
 * maps and the flat data list. getItemViewType and onBindViewHolder then only look positions up.
 * Header titles come from the header list by section index, and badges come from numberOfNewSurvey
 * by section key. setHeader does not redraw, so it should be called before setData or before
 * another redraw.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.PubPriSurveyActivity;
import com.welnelio.vinaresearch.activities.QuickSurveyActivity;
import com.welnelio.vinaresearch.extras.GroupHeaderHolder;
import com.welnelio.vinaresearch.extras.ItemHolder;
import com.welnelio.vinaresearch.extras.NoDataHolder;
import com.welnelio.vinaresearch.extras.SurveyListHelper;
import com.welnelio.vinaresearch.pojo.SurveyInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Survey list of the home screen: one section per survey type (in the map's order), each a header
 * with the new-survey badge followed by its surveys or a no-data row.
 */
public class SurveyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP_HEADER = 0, TYPE_ITEM = 1, TYPE_NO_DATA = 2;

    /** Adapter position -> index in data; headers and no-data rows have no entry. */
    public SparseIntArray mapItems = new SparseIntArray();
    public ArrayList<SurveyInformation> data = new ArrayList<>();

    private final Context context;
    private final LayoutInflater inflater;
    private List<String> header = new ArrayList<>();
    private HashMap<String, String> numberOfNewSurvey = new HashMap<>();
    // section keys in order; position -> section index for headers and no-data rows
    private ArrayList<String> keys = new ArrayList<>();
    private SparseIntArray groupPosition = new SparseIntArray();
    private SparseIntArray noDataPos = new SparseIntArray();
    /**
     * The total row count, equal to the final value of pos in setData.
     */
    private int count = 0;

    public SurveyListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setHeader(List<String> header) {
        // No redraw here; the titles appear the next time headers are bound.
        this.header = header;
    }

    public void setData(LinkedHashMap<String, ArrayList<SurveyInformation>> lists) {
        // Resetting first makes a repeated setData replace the rows instead of adding to them.
        reset();
        int pos = 0;
        // Worked example: {public: [a, b], quick: []} gives header 0 at position 0, a at 1, b at
        // 2, header 1 at 3, and a no-data row at 4, for a count of 5.
        for (Map.Entry<String, ArrayList<SurveyInformation>> entry : lists.entrySet()) {
            int section = keys.size();
            keys.add(entry.getKey());
            groupPosition.put(pos++, section);
            ArrayList<SurveyInformation> list = entry.getValue();
            // A null list and an empty list both produce a single no-data row.
            if (list == null || list.isEmpty()) {
                noDataPos.put(pos++, section);
                continue;
            }
            for (SurveyInformation item : list) {
                data.add(item);
                mapItems.put(pos++, data.size() - 1);
            }
        }
        count = pos;
        notifyDataSetChanged();
    }

    /** Badge text per section key ("0" hides the badge). */
    public void setNumberOfNewSurvey(HashMap<String, String> numberOfNewSurvey) {
        // Null is accepted; binding then treats every badge as missing.
        this.numberOfNewSurvey = numberOfNewSurvey;
        notifyDataSetChanged();
    }

    /** Empties the list on screen, e.g. while it is reloaded. */
    public void clear() {
        reset();
        notifyDataSetChanged();
    }

    /** Drops all rows and the position maps without redrawing. */
    public void reset() {
        // Fresh objects are created rather than cleared, so anyone still holding the old public
        // data or mapItems keeps the old contents.
        data = new ArrayList<>();
        mapItems = new SparseIntArray();
        keys = new ArrayList<>();
        groupPosition = new SparseIntArray();
        noDataPos = new SparseIntArray();
        count = 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP_HEADER:
                return new GroupHeaderHolder(inflater.inflate(R.layout.item_survey_group_header, parent, false));
            case TYPE_NO_DATA:
                return new NoDataHolder(inflater.inflate(R.layout.item_no_data, parent, false));
            default:
                return new ItemHolder(context, inflater.inflate(R.layout.item_survey, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_GROUP_HEADER:
                int section = groupPosition.get(position);
                final String key = keys.get(section);
                // A header list shorter than the number of sections leaves the extra titles blank.
                final String title = section < header.size() ? header.get(section) : "";
                GroupHeaderHolder headerHolder = (GroupHeaderHolder) holder;
                headerHolder.title.setText(title);
                headerHolder.icon.setVisibility(View.GONE);
                String badge = numberOfNewSurvey == null ? null : numberOfNewSurvey.get(key);
                // Besides "0", a missing or empty value also hides the badge.
                if (badge == null || badge.isEmpty() || badge.equals("0")) {
                    headerHolder.badge.setVisibility(View.GONE);
                } else {
                    headerHolder.badge.setVisibility(View.VISIBLE);
                    headerHolder.badge.setText(badge);
                }
                // "See more" opens the full list of this survey type; quick surveys have their own screen
                headerHolder.btnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, key.equals("quick") ? QuickSurveyActivity.class : PubPriSurveyActivity.class);
                        // The extras carry the section key and the title shown on this header.
                        intent.putExtra("surveyType", key);
                        intent.putExtra("title", title);
                        context.startActivity(intent);
                    }
                });
                break;
            case TYPE_NO_DATA:
                ((NoDataHolder) holder).message.setText(context.getString(R.string.message_no_data));
                break;
            default:
                // Every position that is neither a header nor a no-data row got an entry in
                // setData, so the lookup finds its data index.
                SurveyListHelper.setDataToView((ItemHolder) holder, data.get(mapItems.get(position)));
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header and no-data positions never overlap, and every other position counts as an item.
        if (groupPosition.indexOfKey(position) >= 0) return TYPE_GROUP_HEADER;
        if (noDataPos.indexOfKey(position) >= 0) return TYPE_NO_DATA;
        return TYPE_ITEM;
    }
}
