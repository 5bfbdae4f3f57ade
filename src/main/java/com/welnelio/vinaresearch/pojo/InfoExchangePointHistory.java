/*
 * Plain holder of one point exchange: its title, the points spent, its time, the card and serial
 * numbers and a status text, all set by the caller.
 */
package com.welnelio.vinaresearch.pojo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One exchange of points (phone card, voucher...) in the member's history.
 */
public class InfoExchangePointHistory {
    private String title;
    private int point;
    /**
     * The Date is stored as passed, not copied, so later changes the caller makes to it show here.
     */
    private Date changeTime;
    private String cardNumber;
    private String serialNumber;
    private String status;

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

    public Date getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(Date changeTime) {
        this.changeTime = changeTime;
    }

    /** The exchange date as dd/MM/yyyy; callers check getChangeTime() for null first. */
    public String getChangeTimeString() {
        // Makes a new formatter on each call with the device's default locale and time zone; day
        // and month always come out as two digits, padded with a leading zero.
        return new SimpleDateFormat("dd/MM/yyyy").format(changeTime);
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
