package com.welnelio.vinaresearch.pojo;

/**
 * A row of a choice list: an icon (drawable id) and a title.
 */
public class SelectItem {
    private final int icon;
    private final String title;

    public SelectItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
