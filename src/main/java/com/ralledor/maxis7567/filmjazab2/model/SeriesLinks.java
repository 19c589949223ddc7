/*
 * Groups one entry title with two lists of Downloadable items, subs and dubs, as Gson maps them
 * from JSON.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeriesLinks {
    @SerializedName("title")
    private String title;
    /**
     * These two fields have no annotation, so their JSON keys are the field names "subs" and
     * "dubs". The constructor stores the lists exactly as it is given them.
     */
    private List<Downloadable> subs;
    private List<Downloadable> dubs;

    public SeriesLinks(String title, List<Downloadable> subs, List<Downloadable> dubs) {
        this.title = title;
        this.subs = subs;
        this.dubs = dubs;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Downloadable> getSubs() {
        return subs;
    }

    public void setSubs(List<Downloadable> subs) {
        this.subs = subs;
    }

    public List<Downloadable> getDubs() {
        return dubs;
    }

    public void setDubs(List<Downloadable> dubs) {
        this.dubs = dubs;
    }
}
