/*
 * Maps question positions, given as Keys.POS_* constants, to drawable ids for first-survey
 * question icons. getIconByCateID switches on the position and returns one of the icon constants
 * here, or the ic_vinaresearch drawable for any other value.
 */
package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.R;

public class FirstSurveyQuestionIcon {
    public static final int IC_USERNAME = R.drawable.login;
    public static final int IC_FULLNAME = R.drawable.brain;
    public static final int IC_PHONE_TYPE = R.drawable.smartphone;
    public static final int IC_COUNTY = R.drawable.national_monument_jakarta;
    /**
     * IC_COUNTY, IC_PROVINCE and IC_WARD point at the same drawable, so the three address-level
     * questions show one icon.
     */
    public static final int IC_PROVINCE = R.drawable.national_monument_jakarta;
    public static final int IC_WARD = R.drawable.national_monument_jakarta;
    public static final int IC_DETAIL_ADDRESS =  R.drawable.placeholder;
    public static final int IC_GENDER = R.drawable.genders;
    public static final int IC_BIRTHDATE = R.drawable.balloons;
    public static final int IC_MARRIED_STATUS = R.drawable.wedding_rings;
    public static final int IC_NUMBER_FAMILY = R.drawable.family;
    public static final int IC_POSITION = R.drawable.reunion;
    public static final int IC_CAREER = R.drawable.networking;
    public static final int IC_STUDY_LEVEL = R.drawable.books;
    public static final int IC_INDIVIDUAL_INCOME = R.drawable.change;
    public static final int IC_FAMILY_INCOME = R.drawable.strongbox;
    public static final int IC_USE_INTERNET = R.drawable.internet;
    public static final int IC_CAR = R.drawable.car;
    public static final int IC_MOTOR = R.drawable.motorbike;
    public static final int IC_COMPUTER = R.drawable.monitor;
    public static final int IC_HOME_MODEL = R.drawable.house;
    public static final int IC_OCCUPATION = R.drawable.doctor;
    /**
     * Same drawable as IC_PHONE_TYPE.
     */
    public static final int IC_NUMBER_MOBILE = R.drawable.smartphone;

    /**
     * Each Keys.POS_* label must be a compile-time constant with a distinct value, or the switch
     * would not compile. Positions with no case, and any value outside that set, reach the
     * default.
     */
    public static int getIconByCateID(int id) {
        // Always overwritten, since the default branch also assigns a drawable.
        int icon = -1;
        switch (id) {

            // Labels are matched by value and every case group ends with break, so the order of
            // the cases has no effect.
            case Keys.POS_MARRIED_STATUS :
                icon = IC_MARRIED_STATUS;
                break;
            case Keys.POS_PROVINCE :
                icon = IC_PROVINCE;
                break;
            case Keys.POS_COUNTY :
                icon = IC_COUNTY;
                break;
            case Keys.POS_WARD :
                icon = IC_WARD;
                break;
            case Keys.POS_DETAIL_ADDRESS :
                icon = IC_DETAIL_ADDRESS;
                break;
            case Keys.POS_HOME_MODEL :
                icon = IC_HOME_MODEL;
                break;
            case Keys.POS_POSITION :
                icon = IC_POSITION;
                break;
            case Keys.POS_STUDY_LEVEL:
                icon = IC_STUDY_LEVEL;
                break;
            case Keys.POS_CAREER:
                icon = IC_CAREER;
                break;
            case Keys.POS_OCCUPATION:
                icon = IC_OCCUPATION;
                break;
            case Keys.POS_FAMILY_MEMBER:
                icon = IC_NUMBER_FAMILY;
                break;
            case Keys.POS_INDIVIDUAL_INCOME:
                icon = IC_INDIVIDUAL_INCOME;
                break;
            case Keys.POS_FAMILY_INCOME:
                icon = IC_FAMILY_INCOME;
                break;
            case Keys.POS_USE_INTERNET:
                icon = IC_USE_INTERNET;
                break;
            case Keys.POS_CAR:
                icon = IC_CAR;
                break;

            case  Keys.POS_MOTOR:
                icon = IC_MOTOR;
                break;
            case Keys.POS_COMPUTER:
                icon = IC_COMPUTER;
                break;
            // The username and password positions share IC_USERNAME by falling through to one
            // assignment.
            case Keys.POS_USERNAME :
            case Keys.POS_PASSWORD :
                icon = IC_USERNAME;
                break;

            // The phone type and phone number positions share IC_PHONE_TYPE the same way.
            case Keys.POS_PHONE_TYPE:
            case Keys.POS_PHONENUMBER:
                icon = IC_PHONE_TYPE;
                break;
            case Keys.POS_FULLNAME:
                icon = IC_FULLNAME;
                break;

            case Keys.POS_GENDER:
                icon = IC_GENDER;
                break;
            case Keys.POS_BIRTHDATE:
                icon = IC_BIRTHDATE;
                break;

            default:
                // Uses the drawable directly; it is the same one CategoryIcon exposes as
                // IC_VINARESEARCH.
                icon = R.drawable.ic_vinaresearch;
                break;
        }
        return icon;
    }

}
