package com.welnelio.vinaresearch.database;

/**
 * One entry of a local option list: its id and its display text.
 */
public class JsonKeyValue {
    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
