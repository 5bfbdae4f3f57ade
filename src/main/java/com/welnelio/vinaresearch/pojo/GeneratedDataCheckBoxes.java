package com.welnelio.vinaresearch.pojo;

/**
 * Like GeneratedData, plus the ids in label order, so checked indexes can be turned into ids.
 */
public class GeneratedDataCheckBoxes extends GeneratedData {
    public Integer[] ids;
}
