/*
 * Carries a blogger video entry from Gson, with a cover image, a video link and the posts related
 * to it. Only id can be set by the client.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import java.util.List;

/**
 * Gson-mapped blogger video post; id -1 marks the "more" tile.
 */
public class Bloger {
    private int id;
    private String image;
    private String video;
    private List<Post> related;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public List<Post> getRelated() {
        return related;
    }
}
