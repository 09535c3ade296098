/*
 * Holds one MediaStore image row. Path, name and type are strings, while the row id and the date
 * added are longs; each stays null or 0 until it is set.
 */
package com.norlavex.manager.bean;

/**
 * One image row of the MediaStore: file path, display name, row id, date added and MIME type.
 */
public class AGMMedia {

    private String data;
    private String displayName;
    /**
     * The row's MediaStore id, as a long.
     */
    private long id;
    private long dateAdded;
    private String mimeType;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
