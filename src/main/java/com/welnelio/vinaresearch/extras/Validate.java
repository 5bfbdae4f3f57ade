/*
 * Answers form-input checks with a boolean: presence of a string or integer, inclusive length and
 * numeric bounds, a combined bound-or-membership test, a phone-number pattern, date order, minimum
 * age and a birthday not in the future.
 */
package com.welnelio.vinaresearch.extras;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validate {
    /**
     * False for null and for an empty string; a string of only spaces still counts as a value.
     */
    public static boolean isValue(String data) {
        return (data != null && !data.isEmpty()) ? true : false;
    }

    public static boolean isValue(Integer data) {
        return (data != null) ? true : false;
    }

    /**
     * Inclusive bound; a null value throws NullPointerException instead of returning false.
     */
    public static boolean isValidMaxLenght(String value, int number) {
        return (value.length() <= number) ? true : false;
    }

    public static boolean isValidMinLenght(String value, int number) {
        return (value.length() >= number) ? true : false;
    }

    public static boolean isValidMax(int value, int number) {
        return (value <= number) ? true : false;
    }

    public static boolean isValidMin(int value, int number) {
        return (value >= number) ? true : false;
    }

    /**
     * True when value exceeds number or when output is missing from data; false only when both
     * pass. Example: value 5 with number 3 returns true without looking at data.
     */
    public static boolean isMaxValueNotInStringArray(int value, String output, int number, String[] data) {
        if (value > number) {
            return true;
        }
        List<String> list = Arrays.asList(data);
        if (!list.contains(output)) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of the max check: value below number, or output missing from data, gives true.
     */
    public static boolean isMinValueNotInStringArray(int value, String output, int number, String[] data) {
        if (value < number) {
            return true;
        }
        List<String> list = Arrays.asList(data);
        if (!list.contains(output)) {
            return true;
        }
        return false;
    }

    public static boolean isValidPhoneNumber(String value) {
        // The whole string must be one listed prefix followed by exactly eight digits, so a
        // two-digit prefix gives 10 digits and a three-digit one gives 11. The pattern is
        // recompiled on each call.
        String PHONE_PATTERN = "^(012|016|018|019|03|05|07|08|09)[0-9]{8}$";
        Pattern pattern = Pattern.compile(PHONE_PATTERN);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * True when the start is equal to or after the end; false only when the start is strictly
     * earlier.
     */
    public static boolean compareDate(Date dateStart, Date dateEnd) {
        if (dateStart.before(dateEnd)) {
            return false;
        }
        return true;
    }

    public static boolean compareMinAge(Date dateBirth, Date today, int age) {
        // The year count from Utils.getYearBetweenDate is compared inclusively, so exactly age
        // years passes.
        if (Utils.getYearBetweenDate(dateBirth, today) >= age) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidBirthday(Date dateBirth) {
        Date day = new Date();
        // A birth date equal to the current instant still counts as valid; only a later one fails.
        if (dateBirth.after(day)) {
            return false;
        }
        return true;
    }
}
