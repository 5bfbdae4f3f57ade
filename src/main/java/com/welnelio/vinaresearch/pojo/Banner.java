package com.welnelio.vinaresearch.pojo;

/**
 * A banner of the home screen slider: its image and the page it opens.
 */
public class Banner {
    // Host that root-relative image paths from the server are resolved against.
    private static final String HOST = "https://panel-app.example";

    private int id;
    private String name;
    private String image;
    private String link;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    /**
     * fromServer is true for a value just read from the API, whose "/..." paths get the host in
     * front; false for a value kept in the database, which is already complete.
     */
    public void setImage(String image, boolean fromServer) {
        this.image = fromServer && image != null && image.startsWith("/") ? HOST + image : image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
