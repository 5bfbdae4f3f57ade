/*
 * Groups the string codes "1", "0" and "-1" used as statusMmCookie states.
 */
package com.welnelio.vinaresearch.extras;

public class Constant {
    public static final class statusMmCookie {
        public static final String accepted = "1";
        public static final String denined = "0";
        public static final String notJoined = "-1";
    }
}
