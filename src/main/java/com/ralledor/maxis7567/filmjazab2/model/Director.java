/*
 * Holds a director read by Gson: id, name and image, with only id settable so the client can build
 * a tile.
 */
package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped director; id -1 marks the "more" tile.
 */
public class Director {
    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
