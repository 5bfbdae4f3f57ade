package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.R;

public class FirstSurveyQuestionIcon {
    public static final int IC_USERNAME = R.drawable.login;
    public static final int IC_FULLNAME = R.drawable.brain;
    public static final int IC_PHONE_TYPE = R.drawable.smartphone;
    public static final int IC_COUNTY = R.drawable.national_monument_jakarta;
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
    public static final int IC_NUMBER_MOBILE = R.drawable.smartphone;

    /**
     * Maps a first-survey question index to an icon. Indexes 19 and 22 share one icon, and 18 and
     * 21 share another. Index 11 and anything above 24 fall back to the app icon.
     */
    public static int getIconByCateID(int id) {
        int icon = -1;
        switch (id) {

            // Index 0 is a real question here, unlike in CategoryIcon, where the ids start at 1.
            case 0 :
                icon = IC_MARRIED_STATUS;
                break;
            case 1 :
                // The province, county and ward questions all use the same drawable.
                icon = IC_PROVINCE;
                break;
            case 2 :
                icon = IC_COUNTY;
                break;
            case 3 :
                icon = IC_WARD;
                break;
            case 4 :
                icon = IC_DETAIL_ADDRESS;
                break;
            case 5 :
                icon = IC_HOME_MODEL;
                break;
            case 6 :
                icon = IC_POSITION;
                break;
            case 7:
                icon = IC_STUDY_LEVEL;
                break;
            case 8:
                icon = IC_CAREER;
                break;
            case 9:
                icon = IC_OCCUPATION;
                break;
            case 10:
                icon = IC_NUMBER_FAMILY;
                break;
            case 12:
                icon = IC_INDIVIDUAL_INCOME;
                break;
            case 13:
                icon = IC_FAMILY_INCOME;
                break;
            case 14:
                icon = IC_USE_INTERNET;
                break;
            case 15:
                icon = IC_CAR;
                break;

            case  16:
                icon = IC_MOTOR;
                break;
            case 17:
                icon = IC_COMPUTER;
                break;
            case 19 :
            case 22 :
                icon = IC_USERNAME;
                break;

            case 18:
            case 21:
                icon = IC_PHONE_TYPE;
                break;
            case 20:
                icon = IC_FULLNAME;
                break;

            case 23:
                icon = IC_GENDER;
                break;
            case 24:
                icon = IC_BIRTHDATE;
                break;

            default:
                // Never -1, because default always assigns this drawable.
                icon = R.drawable.ic_vinaresearch;
                break;
        }
        return icon;
    }

}
