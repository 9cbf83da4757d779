package com.telnolin.android.gdm.domain;

/**
 * One music search result: the title shown in the list and the link it downloads.
 */
public class Music {

    private String title;
    private String url;

    public Music() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }
}
