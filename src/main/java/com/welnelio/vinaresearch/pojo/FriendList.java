/*
 * Plain holder of an invited friend's full name, email and avatar URL, with an id that can be set
 * but is not read back through this class.
 */
package com.welnelio.vinaresearch.pojo;

/**
 * A friend the member has invited.
 */
public class FriendList {
    private int id;
    private String fullname;
    private String email;
    private String urlAvatar;

    public void setId(int id) {
        this.id = id;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
    }
}
