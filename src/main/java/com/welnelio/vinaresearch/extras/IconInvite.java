/*
 * Maps an invite option's position in a list to the drawable resource ID of its icon, with the
 * constants naming each option's icon.
 */
package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.R;

public class IconInvite {
    public static final int SHARE = R.drawable.ic_share_blue;
    public static final int FRIEND_LIST = R.drawable.ic_group_red;
    public static final int SEND_MAIL = R.drawable.ic_mail_green;
    public static final int COPY_LINK = R.drawable.ic_link_yellow;

    /**
     * Position 0 gives the friend-list icon, 1 mail, 2 link and 3 share; any other value,
     * negatives included, falls back to the ic_vinaresearch drawable.
     */
    public static int getIconByOrder(int i) {
        switch (i) {
            case 0:
                return FRIEND_LIST;
            case 1:
                return SEND_MAIL;
            case 2:
                return COPY_LINK;
            case 3:
                return SHARE;
            default:
                return R.drawable.ic_vinaresearch;

        }
    }
}
