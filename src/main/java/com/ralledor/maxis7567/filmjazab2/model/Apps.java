/*
 * Holds an app suggestion read by Gson: id, image and download link, with setId only so the client
 * can build a tile.
 */
package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped app suggestion; id -1 marks the "more" tile.
 */
public class Apps {
    private int id;
    private String image;
    private String download_link;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public String getDownloadLink() {
        return download_link;
    }
}
