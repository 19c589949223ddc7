package com.ralledor.maxis7567.filmjazab2.model;

import java.io.Serializable;

/**
 * Gson-mapped actor; director is set by the client when a director is shown in an actor list,
 * and id -1 marks the "more" tile.
 */
public class Actor implements Serializable {
    private int id;
    private String name;
    private String image;
    /**
     * There is no key for it in the JSON, so Gson leaves it false. Only setDirector makes an entry
     * a director.
     */
    private boolean director;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isDirector() {
        return director;
    }

    public void setDirector(boolean director) {
        this.director = director;
    }
}
