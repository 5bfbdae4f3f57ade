/*
 * Holds drawable ids for navigation drawer icons in grey and white variants. getDrawerIcons gives
 * a fixed icon order, DIVIDER_POS lists indexes into that order, and swicthIcon converts an icon
 * between its grey and white forms.
 */
package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.R;

public class DrawerHelper {
    public static final int HOME = R.drawable.ic_home_grey600_24dp;
    public static final int ACCOUNT = R.drawable.ic_account_box_grey600_24dp;
    public static final int SETTING = R.drawable.ic_settings_grey600_24dp;
    public static final int SURVEY_LIST = R.drawable.ic_list_grey600_24dp;
    public static final int EXCHANGE_POINT = R.drawable.ic_autorenew_grey600_24dp;
    public static final int INVITE_FRIEND = R.drawable.ic_group_add_grey600_24dp;
    public static final int GAME = R.drawable.ic_games_grey600_24dp;
    public static final int HELP = R.drawable.ic_help_grey600_24dp;
    public static final int LOGOUT = R.drawable.ic_logout_grey600_24dp;
    public static final int BLANK = R.drawable.ic_check_box_outline_blank_white_24dp;
    public static final int SURVEY_RESULT = R.drawable.ic_done_all_grey600_24dp;
    public static final int HOME_WHITE = R.drawable.ic_home_white_24dp;
    public static final int ACCOUNT_WHITE = R.drawable.ic_account_box_white_24dp;
    public static final int SETTING_WHITE = R.drawable.ic_settings_white_24dp;
    public static final int SURVEY_LIST_WHITE = R.drawable.ic_list_white_24dp;
    public static final int EXCHANGE_POINT_WHITE = R.drawable.ic_autorenew_white_24dp;
    public static final int INVITE_FRIEND_WHITE = R.drawable.ic_group_add_white_24dp;
    public static final int GAME_WHITE = R.drawable.ic_games_white_24dp;
    public static final int HELP_WHITE = R.drawable.ic_help_white_24dp;
    public static final int LOGOUT_WHITE = R.drawable.ic_logout_white_24dp;
    public static final int SURVEY_RESULT_WHITE = R.drawable.ic_done_all_white_24dp;
    /**
     * Indexes into the getDrawerIcons order: 1, 6 and 7 fall on ACCOUNT, HELP and LOGOUT.
     */
    public static final int[] DIVIDER_POS =new int[]{1,6,7};


    /**
     * Returns a new array on each call, so callers may change it freely. It holds eight entries
     * and leaves out SETTING, SURVEY_RESULT and BLANK.
     */
    public static int[] getDrawerIcons() {

        return new int[]{HOME, ACCOUNT, SURVEY_LIST, EXCHANGE_POINT, INVITE_FRIEND, GAME, HELP, LOGOUT};
    }

    /**
     * Toggles in both directions: swicthIcon(HOME) gives HOME_WHITE and swicthIcon(HOME_WHITE)
     * gives HOME, so two calls restore the input. Resource ids used as case labels must be
     * compile-time constants, and all twenty must differ or the switch would not compile.
     */
    public static int swicthIcon(int id) {
        switch (id) {
            case HOME:
                return HOME_WHITE;
            case HOME_WHITE:
                return HOME;

            case ACCOUNT:
                return ACCOUNT_WHITE;
            case ACCOUNT_WHITE:
                return ACCOUNT;

            case SETTING:
                return SETTING_WHITE;
            case SETTING_WHITE:
                return SETTING;

            case SURVEY_LIST:
                return SURVEY_LIST_WHITE;
            case SURVEY_LIST_WHITE:
                return SURVEY_LIST;

            case EXCHANGE_POINT:
                return EXCHANGE_POINT_WHITE;
            case EXCHANGE_POINT_WHITE:
                return EXCHANGE_POINT;

            case INVITE_FRIEND:
                return INVITE_FRIEND_WHITE;
            case INVITE_FRIEND_WHITE:
                return INVITE_FRIEND;

            case GAME:
                return GAME_WHITE;
            case GAME_WHITE:
                return GAME;

            case HELP:
                return HELP_WHITE;
            case HELP_WHITE:
                return HELP;

            case LOGOUT:
                return LOGOUT_WHITE;
            case LOGOUT_WHITE:
                return LOGOUT;

            case SURVEY_RESULT:
                return SURVEY_RESULT_WHITE;
            case SURVEY_RESULT_WHITE:
                return SURVEY_RESULT;
            // BLANK and any unlisted id give 0, which Android never assigns as a resource id, so
            // callers need to check for it.
            default:
                return 0;
        }
    }


}
