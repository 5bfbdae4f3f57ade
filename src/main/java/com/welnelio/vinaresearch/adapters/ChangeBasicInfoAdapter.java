/*
 * Shows a profile's basic answers as a RecyclerView list of question and answer rows. Question
 * texts come from a string array by row index. Answers come from two maps supplied through
 * setData: coded entries (JsonKeyValue, read through getValue) and plain strings. A fixed switch
 * maps each Keys.POS_* position to one key in one of the maps. Row Keys.POS_BUTTON_CHILDREN uses a
 * separate layout and is not bound here.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.extras.Keys;

import java.util.HashMap;

public class ChangeBasicInfoAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater
            inflater;
    /**
     * Indexed by adapter position, so each position bound as a normal row needs an entry here.
     */
    private final String[] arrQuestion;
    private final int TYPE_NORMAL = 0;
    private final int TYPE_BUTTON = 2;
    public ChangeBasicInfoAdapter (Context context) {
        arrQuestion = context.getResources().getStringArray(R.array.changeinfo_question);
        inflater = LayoutInflater.from(context);
    }
    /**
     * Start empty so getItemCount returns 1 before any setData call.
     */
    private HashMap<String, JsonKeyValue> lstData = new HashMap<>();
    private HashMap<String, String> hsmData = new HashMap<>();

    /**
     * Replaces both maps by reference, not by copy, and redraws every row.
     */
    public void setData(HashMap<String, JsonKeyValue> lstData, HashMap<String, String> hsmData) {
        this.lstData = lstData;
        this.hsmData = hsmData;
        notifyDataSetChanged();
    }

    /**
     * Same as the other overload, but only row position is redrawn. Use it when only that row's
     * answer changed. Other rows keep their old text until they are bound again.
     */
    public void setData(HashMap<String, JsonKeyValue> lstData, HashMap<String, String> hsmData, int position) {
        this.lstData = lstData;
        this.hsmData = hsmData;
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types reuse ItemHolder. The button layout is only used if it also has the
        // question_title and answer ids; otherwise those fields are null. Unknown view types
        // return null.
        switch (viewType) {
            case TYPE_NORMAL: {
                View view = inflater.inflate(R.layout.item_info, parent, false);
                return new ItemHolder(view);
            }
            case TYPE_BUTTON: {
                View view = inflater.inflate(R.layout.item_children_birthday, parent, false);
                return new ItemHolder(view);
            }
            default:
                return null;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView question, answers;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            question = itemView.findViewById(R.id.question_title);
            answers = itemView.findViewById(R.id.answer);
        }

        public TextView getQuestion() {
            return question;
        }

        public void setQuestion(TextView question) {
            this.question = question;
        }

        public TextView getAnswers() {
            return answers;
        }

        public void setAnswers(TextView answers) {
            this.answers = answers;
        }
    }

    /**
     * Looks up a coded answer and returns null when the key is missing, so absent data never
     * throws here.
     */
    private String getAnswer(String key) {
        JsonKeyValue js = this.lstData.get(key);
        if (js == null) return null;
        return js.getValue();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // Rows of TYPE_BUTTON skip binding completely. Their content comes from the inflated
        // layout alone.
        if (getItemViewType(position) == TYPE_NORMAL) {
            ItemHolder itemHolder = (ItemHolder) holder;
            String question = arrQuestion[position];
            // Stays "" for any position not listed in the switch, so that row shows an empty
            // answer.
            String answer = "";
            itemHolder.question.setText(question);
            switch (position) {
                case Keys.POS_MARRIED_STATUS:
                    answer = getAnswer("married");
                    break;
                case Keys.POS_PROVINCE:
                    answer = getAnswer("province");
                    break;
                case Keys.POS_COUNTY:
                    answer = getAnswer("county");
                    break;
                case Keys.POS_WARD:
                    answer = getAnswer("ward");
                    break;
                case Keys.POS_DETAIL_ADDRESS:
                    // Free-text fields (address, family members, internet time, assets,
                    // newspapers, social networks) come from hsmData as plain strings. The others
                    // come from lstData through getAnswer.
                    answer = hsmData.get("detailAddress");
                    break;
                case Keys.POS_HOME_MODEL:
                    answer = getAnswer("homeModel");
                    break;
                case Keys.POS_POSITION:
                    answer = getAnswer("duty");
                    break;
                case Keys.POS_STUDY_LEVEL:
                    answer = getAnswer("studyLevel");
                    break;
                case Keys.POS_CAREER:
                    answer = getAnswer("career");
                    break;
                case Keys.POS_OCCUPATION:
                    answer = getAnswer("occupation");
                    break;
                case Keys.POS_FAMILY_MEMBER:
                    answer = hsmData.get("familyMember");
                    break;
                case Keys.POS_INDIVIDUAL_INCOME:
                    answer = getAnswer("ownIncome");
                    break;
                case Keys.POS_FAMILY_INCOME:
                    answer = getAnswer("incomeOfFamily");
                    break;
                case Keys.POS_USE_INTERNET:
                    answer = hsmData.get("timeUseInternet");
                    break;
                case Keys.POS_PERSONAL_ASSETS:
                    answer = hsmData.get("number_assets");
                    break;
                case Keys.POS_NEWS_PAPER:
                    answer = hsmData.get("newspaperType");
                    break;
                case Keys.POS_E_NEWS_PAPER:
                    answer = hsmData.get("eNewspaperType");
                    break;
                case Keys.POS_SOCIAL_NETWORKS:
                    answer = hsmData.get("socialNetwork");
                    break;
            }
            itemHolder.answers.setText(answer);
        }
    }
    @Override
    public int getItemCount() {
        // One row per entry in either map plus one more for the button row. For example, 10 coded
        // and 6 text entries give 17 rows. Duplicate or extra keys change the count even if the
        // switch never shows them.
        return lstData.size() + hsmData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only this single position uses the button layout; every other position is a normal
        // question row.
        if (position == Keys.POS_BUTTON_CHILDREN) return TYPE_BUTTON;
        return TYPE_NORMAL;
    }

}
