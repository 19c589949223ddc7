package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped video of the youtube row; id -1 marks the "more" tile.
 */
public class Youtube {
    private int id;
    private String image;
    private String video;

    public int getId() {
        return id;
    }

    /**
     * Only id has a setter, so a hand-made "more" tile keeps image and video null.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }
}
