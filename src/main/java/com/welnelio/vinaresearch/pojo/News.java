package com.welnelio.vinaresearch.pojo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A news item of the home screen or of a category list.
 */
public class News {
    // Host that root-relative paths from the server are resolved against.
    private static final String HOST = "https://panel-app.example";

    private int id;
    private String title;
    private String image;
    private String url;
    private Calendar date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    /**
     * fromServer is true for a value just read from the API, whose "/..." paths get the host in
     * front; false for a value kept in the database, which is already complete.
     */
    public void setImage(String image, boolean fromServer) {
        this.image = fromServer ? withHost(image) : image;
    }

    public String getUrl() {
        return url;
    }

    /** Same meaning of fromServer as setImage. */
    public void setUrl(String url, boolean fromServer) {
        this.url = fromServer ? withHost(url) : url;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /** The date in the given pattern, or "" when there is none. */
    public String getDateString(String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern).format(date.getTime());
    }

    private static String withHost(String path) {
        return path != null && path.startsWith("/") ? HOST + path : path;
    }
}
