package com.welnelio.vinaresearch.pojo;

/**
 * A news category of the home screen and how many of its items the list holds.
 */
public class NewsCategory {
    private int id;
    private int size;
    private String name;

    public NewsCategory() {
    }

    public NewsCategory(int id, int size, String name) {
        this.id = id;
        this.size = size;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
