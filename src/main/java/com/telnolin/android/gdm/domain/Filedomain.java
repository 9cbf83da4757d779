/*
 * Holds one file row's display values: a name, a date as text, a type as text and a drawable
 * resource id for its icon. The fields are public and also have getters and setters, so code can
 * read or write each value either way.
 */
package com.telnolin.android.gdm.domain;

public class Filedomain {

    public String DateFile;
    public int image_id;
    public String Filename;
    public String Type;

    public String getType() {
        return Type;
    }

    public int getImage_id() {
        return image_id;
    }


    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    /**
     * Arguments come in the order name, date, type, icon id. All four are stored as given, with no
     * checks.
     */
    public Filedomain(String filename, String datefile, String type, int image_id) {

        this.Filename = filename;
        this.DateFile = datefile;
        this.Type = type;
        this.image_id = image_id;

    }

    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        this.Filename = filename;
    }


    public String getDateFile() {
        return DateFile;
    }

    public void setDateFile(String datefile) {
        this.DateFile = datefile;
    }

}
