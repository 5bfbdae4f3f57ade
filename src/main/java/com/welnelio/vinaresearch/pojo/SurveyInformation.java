/*
 * Survey list entry that can be written to a Parcel and rebuilt from one. The Parcel constructor
 * reads the fields in exactly the order and types that writeToParcel writes them, so a field added
 * to one must be added to the other at the same place. Dates travel as epoch milliseconds with -1
 * for null, and booleans as a byte of 1 or 0. getDuration and getCategoryIcon derive display
 * values from the stored dates and category id.
 */
package com.welnelio.vinaresearch.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnelio.vinaresearch.extras.CategoryIcon;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One survey of a list, as read by Parser.parseSurvey. Parcelable so that the lists survive a
 * state save.
 */
public class SurveyInformation implements Parcelable {
    private int surveyID;
    private int totalAnswer;
    private String surveyTitle;
    private Date startTime;
    private Date endTime;
    private int category;
    /**
     * Points are kept as text, not a number, and go through the parcel as a string.
     */
    private String point;
    private int estimatedTime;
    private String url;
    private int status;
    private boolean noPhoneLimited;
    private boolean phoneRequired;
    private boolean isMobile;
    private boolean isPC;
    /**
     * isSpeedSurvey and isQuickSurvey are separate flags, and nothing here stops both from being
     * true.
     */
    private boolean isSpeedSurvey;
    private boolean isQuickSurvey;

    public SurveyInformation() {
    }

    /**
     * If the order differs from writeToParcel by one field, every later read lands in the wrong
     * field.
     */
    protected SurveyInformation(Parcel in) {
        surveyID = in.readInt();
        totalAnswer = in.readInt();
        surveyTitle = in.readString();
        long start = in.readLong();
        // -1 is the marker writeToParcel uses for a missing date.
        startTime = start == -1 ? null : new Date(start);
        long end = in.readLong();
        endTime = end == -1 ? null : new Date(end);
        category = in.readInt();
        point = in.readString();
        estimatedTime = in.readInt();
        url = in.readString();
        status = in.readInt();
        // Any non-zero byte reads as true.
        noPhoneLimited = in.readByte() != 0;
        phoneRequired = in.readByte() != 0;
        isMobile = in.readByte() != 0;
        isPC = in.readByte() != 0;
        isSpeedSurvey = in.readByte() != 0;
        isQuickSurvey = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(surveyID);
        dest.writeInt(totalAnswer);
        dest.writeString(surveyTitle);
        dest.writeLong(startTime == null ? -1 : startTime.getTime());
        dest.writeLong(endTime == null ? -1 : endTime.getTime());
        dest.writeInt(category);
        dest.writeString(point);
        dest.writeInt(estimatedTime);
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeByte((byte) (noPhoneLimited ? 1 : 0));
        dest.writeByte((byte) (phoneRequired ? 1 : 0));
        dest.writeByte((byte) (isMobile ? 1 : 0));
        dest.writeByte((byte) (isPC ? 1 : 0));
        dest.writeByte((byte) (isSpeedSurvey ? 1 : 0));
        dest.writeByte((byte) (isQuickSurvey ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up the static field named CREATOR to rebuild instances and to make typed
     * arrays; newArray returns an array of nulls.
     */
    public static final Creator<SurveyInformation> CREATOR = new Creator<SurveyInformation>() {
        @Override
        public SurveyInformation createFromParcel(Parcel in) {
            return new SurveyInformation(in);
        }

        @Override
        public SurveyInformation[] newArray(int size) {
            return new SurveyInformation[size];
        }
    };

    public int getSurveyID() {
        return surveyID;
    }

    public void setSurveyID(int surveyID) {
        this.surveyID = surveyID;
    }

    public int getTotalAnswer() {
        return totalAnswer;
    }

    public void setTotalAnswer(int totalAnswer) {
        this.totalAnswer = totalAnswer;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = surveyTitle;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * The open period as "dd/MM/yyyy - dd/MM/yyyy"; only the start when there is no end, and ""
     * when there is no start.
     */
    public String getDuration() {
        // An end without a start still gives "" because the start is checked first. A new
        // formatter is made on each call with the device's default locale and time zone.
        if (startTime == null) return "";
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String duration = format.format(startTime);
        if (endTime != null)
            duration += " - " + format.format(endTime);
        return duration;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /** Drawable of the survey's category. */
    public int getCategoryIcon() {
        // The mapping from category id to drawable lives in CategoryIcon; this method only passes
        // it the stored id.
        return CategoryIcon.getIconByCateID(category);
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    /** Path on the survey host; callers put the host in front. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getNoPhoneLimited() {
        return noPhoneLimited;
    }

    public void setNoPhoneLimited(boolean noPhoneLimited) {
        this.noPhoneLimited = noPhoneLimited;
    }

    public boolean getPhoneRequired() {
        return phoneRequired;
    }

    public void setPhoneRequired(boolean phoneRequired) {
        this.phoneRequired = phoneRequired;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public boolean isPC() {
        return isPC;
    }

    public void setIsPC(boolean isPC) {
        this.isPC = isPC;
    }

    public boolean isSpeedSurvey() {
        return isSpeedSurvey;
    }

    public void setIsSpeedSurvey(boolean isSpeedSurvey) {
        this.isSpeedSurvey = isSpeedSurvey;
    }

    public boolean isQuickSurvey() {
        return isQuickSurvey;
    }

    public void setIsQuickSurvey(boolean isQuickSurvey) {
        this.isQuickSurvey = isQuickSurvey;
    }
}
