package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped collection of posts; count is the number of posts in it, id -1 marks the "more"
 * tile.
 */
public class Collection {
    private int id;
    private String name;
    private String image;
    /**
     * The post count as the server reports it. No list of posts is held here to check it against.
     */
    private int count;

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

    public int getCount() {
        return count;
    }
}
