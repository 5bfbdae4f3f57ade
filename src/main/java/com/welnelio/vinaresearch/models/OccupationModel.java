package com.welnelio.vinaresearch.models;

/**
 * An occupation row: its name, the career it belongs to and its own id.
 */
public class OccupationModel {
    private String value;
    private int careerId;
    private int occupationId;

    public String getValue() {
        return value;
    }

    public int getCareerId() {
        return careerId;
    }

    public int getOccupationId() {
        return occupationId;
    }
}
