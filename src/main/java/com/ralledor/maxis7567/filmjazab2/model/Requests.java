/*
 * Holds one media request read by Gson: its Persian and English names, release year and status.
 * All fields are read-only on the client.
 */
package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped media request of the user.
 */
public class Requests {
    private int id;
    private String name_fa;
    private String name_en;
    private String year;
    private String status;

    public int getId() {
        return id;
    }

    public String getNameFa() {
        return name_fa;
    }

    public String getNameEn() {
        return name_en;
    }

    public String getReleaseYear() {
        return year;
    }

    public String getStatus() {
        return status;
    }
}
