/*
 * Holds a trailer read by Gson: title, content text, image and video link. setType is the only
 * setter, so the client can turn a built object into the "more" tile.
 */
package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped trailer; type "more" marks the "more" tile.
 */
public class Trailer {
    private int id;
    private String type;
    private String title;
    private String content;
    private String image;
    private String video;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }
}
