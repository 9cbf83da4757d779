package com.telnolin.android.gdm.shareurltocontacts.domain;

/**
 * A contact that the server reports as registered, as stored in the contacts database.
 * imageUrl holds the local path of the contact's picture.
 */
public class ContactsFromServer {

    private int id;
    private String gcmId;
    private String name;
    private String number;
    private String imageUrl;

    public ContactsFromServer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGcmId() {
        return gcmId;
    }

    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getimageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
