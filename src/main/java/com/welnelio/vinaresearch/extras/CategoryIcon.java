/*
 * Maps numeric category ids to drawable resource ids: getIconByCateID switches on the id and
 * returns one of the icon constants declared here, falling back to IC_VINARESEARCH.
 */
package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.R;

public class CategoryIcon {

    public static final int IC_LIFE = R.drawable.ic_lifestyle;
    public static final int IC_FASHION = R.drawable.ic_fashion;
    public static final int IC_ENTERTAINMENT = R.drawable.ic_entertainment;
    public static final int IC_EDUCATION = R.drawable.ic_education;
    public static final int IC_FOOD_DRINK = R.drawable.ic_food_drink;
    public static final int IC_TRAVEL = R.drawable.ic_travel;
    public static final int IC_SHOPPING = R.drawable.ic_shopping;
    public static final int IC_HOUSE = R.drawable.ic_house;
    public static final int IC_VINARESEARCH = R.drawable.ic_vinaresearch;
    public static final int IC_LOVE = R.drawable.ic_love;
    public static final int IC_SPORT = R.drawable.ic_sport;
    public static final int IC_MOBILE = R.drawable.ic_mobile;
    public static final int IC_COMPUTER = R.drawable.ic_computer;
    public static final int IC_IT = R.drawable.ic_it_electronic;
    public static final int IC_INVEST = R.drawable.ic_invest_finance;
    public static final int IC_TREND = R.drawable.ic_trend;
    public static final int IC_BUSINESS = R.drawable.ic_business;
    public static final int IC_EQUIP_APP = R.drawable.ic_equip_app;
    public static final int IC_JOB = R.drawable.ic_job;
    public static final int IC_FAMILY = R.drawable.ic_family;
    public static final int IC_SELF = R.drawable.ic_self;

    /**
     * Ids 1 and 18 both yield IC_TREND; any id without a case, such as 0, 12, 13, 16, 17 or a
     * negative value, takes the default branch, so the result is always one of these drawable ids.
     */
    public static int getIconByCateID(int id) {
        // This -1 is always overwritten, because the switch has a default branch that also
        // assigns.
        int icon = -1;
        switch (id) {

            // Case labels are the category ids themselves and each case ends with break, so the
            // order of the cases has no effect on the result.
            case 1:
                icon = IC_TREND;
                break;
            case 2:
                icon = IC_LIFE;
                break;
            case 3:
                icon = IC_FASHION;
                break;
            case 4:
                icon = IC_INVEST;
                break;
            case 5:
                icon = IC_ENTERTAINMENT;
                break;
            case 6:
                icon = IC_TRAVEL;
                break;
            case 7:
                icon = IC_SPORT;
                break;
            case 8:
                icon = IC_IT;
                break;
            case 9:
                icon = IC_EQUIP_APP;
                break;
            case 10:
                icon = IC_EDUCATION;
                break;
            case 11:
                icon = IC_JOB;
                break;
            case 14:
                icon = IC_FAMILY;
                break;
            case 15:
                icon = IC_BUSINESS;
                break;
            case 18:
                icon = IC_TREND;
                break;

            // Example: getIconByCateID(12) matches no case and lands here, returning
            // IC_VINARESEARCH.
            default:
                icon = IC_VINARESEARCH;
                break;
        }
        return icon;
    }
}
