/*
 * Carries one scheduled download's display data: the file name, date and time as strings and an
 * icon resource id. It also carries a download link and a database ID, which are filled in after
 * construction. Public fields and accessors reach the same values.
 */
package com.telnolin.android.gdm.domain;

/**********************************************************
 * This class contains the domain values to be displayed
 * in each row of the Schedule view.
 **********************************************************/
public class Scheduleddomain {

    public String filname;
    public String filedate;
    public String url_link;
    public String filetime;
    /** The schedule's ID in the Database, set by DownloadingScheduled. */
    public String id;
    public int imageid;

    public String getUrl_link() {
        return url_link;
    }

    public void setUrl_link(String url_link) {
        this.url_link = url_link;
    }

    /**
     * The link and ID are not constructor arguments, so they stay null until assigned. The
     * schedule loader sets both right after it builds each row it keeps, so rows built anywhere
     * else have neither.
     */
    public Scheduleddomain(String fileName, String fileDate, String filetime, int imageid) {

        this.filname = fileName;
        this.filedate = fileDate;
        this.filetime = filetime;
        this.imageid = imageid;

    }

    public int getImageid() {
        return imageid;
    }

    public void setImageid(int imageid) {
        this.imageid = imageid;
    }

    public String getFilname() {
        return filname;
    }

    public String getFiletime() {
        return filetime;
    }

    public void setFiletime(String filetime) {
        this.filetime = filetime;
    }

    public void setFilname(String filname) {
        this.filname = filname;
    }


    public String getFiledate() {

        return filedate;
    }

    public void setFiledate(String filedate) {
        this.filedate = filedate;
    }

}
