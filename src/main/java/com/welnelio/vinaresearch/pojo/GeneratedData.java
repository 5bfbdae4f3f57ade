package com.welnelio.vinaresearch.pojo;

import java.util.LinkedHashMap;

/**
 * Labels of an option list for a spinner, and each label's id.
 */
public class GeneratedData {
    public String[] items;
    public LinkedHashMap<String, Integer> hashMap;
}
