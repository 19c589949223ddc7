package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped avatar picture the user can choose.
 */
public class Avatar {
    /**
     * There are no setters, so only Gson fills these fields.
     */
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
