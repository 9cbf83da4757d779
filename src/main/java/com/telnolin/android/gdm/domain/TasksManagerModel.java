/*
 * Carries one download record between the database layer and the lists as plain fields with
 * getters and setters, and turns it into ContentValues for writing.
 */
package com.telnolin.android.gdm.domain;

import android.content.ContentValues;

/**
 * One row of the download table (TasksManagerDBOpenHelper): id, name, url, path, new_status and
 * completed_date.
 */
public class TasksManagerModel {

    private int id;
    private String name;
    private String url;
    private String path;
    /**
     * Holds the new_status column, where the downloading list uses "N" for rows still in progress.
     */
    private String status;
    private String c_cdate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getC_cdate() {
        return c_cdate;
    }

    public void setC_cdate(String c_cdate) {
        this.c_cdate = c_cdate;
    }

    /**
     * The keys are the column names of TasksManagerDBOpenHelper.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The id goes in too, so the values carry the row's own key; status and c_cdate are stored
        // under the column names new_status and completed_date, not under the field names.
        cv.put("id", id);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("path", path);
        cv.put("new_status", status);
        cv.put("completed_date", c_cdate);
        return cv;
    }
}
