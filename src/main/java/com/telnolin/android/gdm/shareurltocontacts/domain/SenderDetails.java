/*
 * A plain data holder for one received URL: each getter returns what the matching setter last
 * stored, and until set the strings are null and the id is 0. It has no logic, so the code that
 * reads it fills it field by field.
 */
package com.telnolin.android.gdm.shareurltocontacts.domain;

/**
 * A URL received from another user, as stored in the sender database.
 */
public class SenderDetails {

    /**
     * Row id; stays 0 on a new object until setId is called.
     */
    private int id;
    private String senderName;
    private String senderImagePath;
    private String url;
    private String description;
    /**
     * Kept as text exactly as given; nothing here parses or formats it.
     */
    private String date;

    public SenderDetails() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImagePath() {
        return senderImagePath;
    }

    public void setSenderImagePath(String senderImagePath) {
        this.senderImagePath = senderImagePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
