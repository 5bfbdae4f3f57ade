/*
 * Holds the views of one survey list row, looked up once in the constructor from the row layout.
 * reset clears every text and hides the point, estimated-time, duration and total-answer areas, so
 * each area appears only after its setter is called, and each setter both shows its area and fills
 * its text. reset runs only from the constructor, so an area made visible stays visible across
 * later bindings of the same holder. The icon and the PC, mobile and speed images are exposed for
 * the caller to set directly.
 */
package com.welnelio.vinaresearch.extras;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.R;

public class ItemHolder extends RecyclerView.ViewHolder {
    Context context;
    public ImageView icon;
    public TextView title, duration, point, estimatedTime, totalAnswer;
    public ImageView isPC;
    public ImageView isMobile;
    public ImageView isSpeed;
    public LinearLayout pointArea, estimatedTimeArea, durationArea, totalAnswerArea;

    public ItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        icon = itemView.findViewById(R.id.survey_category);
        title = itemView.findViewById(R.id.survey_name);
        duration = itemView.findViewById(R.id.survey_duration);
        point = itemView.findViewById(R.id.survey_point);
        estimatedTime = itemView.findViewById(R.id.estimated_time);
        isPC = itemView.findViewById(R.id.survey_PC);
        isMobile = itemView.findViewById(R.id.survey_mobile);
        isSpeed = itemView.findViewById(R.id.survey_speed);
        totalAnswer = itemView.findViewById(R.id.totalAnswer);
        pointArea = itemView.findViewById(R.id.point_area);
        estimatedTimeArea = itemView.findViewById(R.id.estimated_area);
        durationArea = itemView.findViewById(R.id.duration_area);
        totalAnswerArea = itemView.findViewById(R.id.total_answer_area);
        // Called after every view is found, since reset touches them all and would throw on any
        // still unassigned.
        reset();
    }

    private void reset() {
        title.setText("");
        duration.setText("");
        point.setText("");
        estimatedTime.setText("");
        totalAnswer.setText("");
        pointArea.setVisibility(View.GONE);
        estimatedTimeArea.setVisibility(View.GONE);
        durationArea.setVisibility(View.GONE);
        totalAnswerArea.setVisibility(View.GONE);
    }

    public void setPoint(String point) {
        pointArea.setVisibility(View.VISIBLE);
        this.point.setText(point);
    }

    public void setEstimatedTime(int time) {
        estimatedTimeArea.setVisibility(View.VISIBLE);
        // Appends an apostrophe as the minutes mark, so 15 shows as "15'".
        estimatedTime.setText(time + "'");
    }

    public void setDuration(String time) {
        durationArea.setVisibility(View.VISIBLE);
        duration.setText(time);
    }

    public void setTotalAnswer(int totalAnswer) {
        totalAnswerArea.setVisibility(View.VISIBLE);
        // Converts to a String first because TextView.setText(int) would treat the number as a
        // string resource ID.
        this.totalAnswer.setText(String.valueOf(totalAnswer));
    }
}
