package com.ralledor.maxis7567.filmjazab2.model;

import java.io.Serializable;

/**
 * Gson-mapped term (genre, country, director, category). term_id is the id the search filter
 * sends.
 */
public class Taxonomy implements Serializable {
    private int id;
    /**
     * CatAdapter sends term_id, not id, to the search page. The two are separate JSON keys.
     */
    private int term_id;
    private String name;
    private String image;
    private String image2;

    public int getId() {
        return id;
    }

    public int getTermId() {
        return term_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImage2() {
        return image2;
    }
}
