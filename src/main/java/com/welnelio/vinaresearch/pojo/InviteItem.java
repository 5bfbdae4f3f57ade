/*
 * Plain holder of a menu row's title, icon id and hasNext flag, read back through getters; order
 * can be set but has no getter here.
 */
package com.welnelio.vinaresearch.pojo;

/**
 * A row of the invite menu.
 */
public class InviteItem {
    private String title;
    private int icon;
    private int order;
    private boolean hasNext;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
