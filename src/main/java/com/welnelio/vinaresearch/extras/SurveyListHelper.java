/*
 * Binds one SurveyInformation to a list row held by an ItemHolder: icon, title, dimming, answer
 * count, duration, point, estimated time and three device/speed badges. Alpha and each badge's
 * visibility are set on both branches because the holder's views may be reused for another survey.
 * The badges are then spaced with right margins so the visible ones sit in a row from the right
 * edge.
 */
package com.welnelio.vinaresearch.extras;

import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.welnelio.vinaresearch.pojo.SurveyInformation;

public class SurveyListHelper {

    public static void setDataToView(final ItemHolder holder, final SurveyInformation data) {
        holder.icon.setImageResource(data.getCategoryIcon());
        holder.title.setText(data.getSurveyTitle());
        // Alpha is reset to full before the checks, so a reused row does not keep the 0.5 set for
        // an earlier survey.
        holder.itemView.setAlpha(1f);
        if (Utils.contains(Keys.SURVEY_CANDO_STATUS, data.getStatus()))
            holder.title.setTypeface(null, Typeface.BOLD);
        else
            holder.itemView.setAlpha(.5f);

        // Dims a row even when its status allows answering, if either phone flag is true; both
        // default to true in Parser when absent.
        if (data.getNoPhoneLimited() || data.getPhoneRequired())
            holder.itemView.setAlpha(.5f);

        if (data.isQuickSurvey())
            holder.setTotalAnswer(data.getTotalAnswer());
        else holder.totalAnswerArea.setVisibility(View.GONE);

        // -1 marks a missing Period, which is why only values above -1 are shown.
        holder.setDuration(data.getDuration());
        holder.setPoint(data.getPoint());
        // A -1 estimate means Period was absent, so the area is hidden, also in a reused view.
        if (data.getEstimatedTime() > -1)
            holder.setEstimatedTime(data.getEstimatedTime());
        else holder.estimatedTimeArea.setVisibility(View.GONE);

        if (!data.isSpeedSurvey())
            holder.isSpeed.setVisibility(View.GONE);
        else
            holder.isSpeed.setVisibility(View.VISIBLE);

        if (!data.isPC())
            holder.isPC.setVisibility(View.GONE);
        else
            holder.isPC.setVisibility(View.VISIBLE);

        if (!data.isMobile())
            holder.isMobile.setVisibility(View.GONE);
        else
            holder.isMobile.setVisibility(View.VISIBLE);

        // These casts assume the three badges sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams paramPC =
                (RelativeLayout.LayoutParams) holder.isPC.getLayoutParams();
        RelativeLayout.LayoutParams paramMB =
                (RelativeLayout.LayoutParams) holder.isMobile.getLayoutParams();
        RelativeLayout.LayoutParams paramSpeed =
                (RelativeLayout.LayoutParams) holder.isSpeed.getLayoutParams();

        // The rightmost visible badge gets margin 0 and each next one moves left. PC, mobile and
        // speed give 0, 25dp and 42dp. PC and speed give 0 and 25dp. Mobile and speed give 0 and
        // 25dp.
        if (data.isPC()) {
            paramPC.rightMargin = 0;
            holder.isPC.setLayoutParams(paramPC);
            if (data.isMobile()) {
                paramMB.rightMargin = Utils.DpToPx(25);
                holder.isMobile.setLayoutParams(paramMB);
                if (data.isSpeedSurvey()){
                    paramSpeed.rightMargin = Utils.DpToPx(42);
                    holder.isSpeed.setLayoutParams(paramSpeed);
                }
            } else {
                if (data.isSpeedSurvey()) {
                    paramSpeed.rightMargin = Utils.DpToPx(25);
                    holder.isSpeed.setLayoutParams(paramSpeed);
                }
            }
        } else {
            if (data.isMobile()) {
                paramMB.rightMargin = 0;
                holder.isMobile.setLayoutParams(paramMB);
                // This speed margin is set even when speed is hidden, which has no visible effect
                // because it is GONE.
                paramSpeed.rightMargin = Utils.DpToPx(25);
                holder.isSpeed.setLayoutParams(paramSpeed);
            } else {
                paramSpeed.rightMargin = 0;
                holder.isSpeed.setLayoutParams(paramSpeed);
            }
        }
    }
}
