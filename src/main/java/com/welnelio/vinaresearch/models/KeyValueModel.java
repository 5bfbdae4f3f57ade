/*
 * Mutable pair of an int id and a text value; the no-argument constructor leaves id at 0 and value
 * null until the setters fill them.
 */
package com.welnelio.vinaresearch.models;

/**
 * A row of a key-value table: id and text.
 */
public class KeyValueModel {
    private int id;
    private String value;

    public KeyValueModel() {
    }

    public KeyValueModel(int id, String value) {
        this.id = id;
        this.value = value;
    }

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
