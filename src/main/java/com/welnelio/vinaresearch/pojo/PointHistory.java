/*
 * Write-only holder: id, title, points and date are set through setters and have no getters in
 * this class.
 */
package com.welnelio.vinaresearch.pojo;

import java.util.Date;

/**
 * Points earned by one action (a survey, a game...).
 */
public class PointHistory {
    private int id;
    private String title;
    private int point;
    private Date date;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
