package com.welnelio.vinaresearch.pojo;

import java.util.Date;

/**
 * Points earned but not yet credited: when they were earned and until when they stay pending.
 */
public class PendingPointHistory {
    private String title;
    private int point;
    private Date createdAt;
    private Date timeOver;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getTimeOver() {
        return timeOver;
    }

    public void setTimeOver(Date timeOver) {
        this.timeOver = timeOver;
    }
}
