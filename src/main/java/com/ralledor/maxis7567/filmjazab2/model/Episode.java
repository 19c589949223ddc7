/*
 * Holds one episode read by Gson: id, title, picture, a seen flag and two Playable link sets. The
 * nested Playable maps each quality key to a string field, so one episode gives up to six
 * subtitled and six dubbed links.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped episode of a season, with one Playable of subtitled and one of dubbed links.
 */
public class Episode implements Serializable {
    private int id;
    private String title;
    private String pic;
    /**
     * The only state the client can change, through setSee, which records that the episode has
     * been watched.
     */
    private boolean see;
    private Playable sub;
    private Playable dub;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return pic;
    }

    public boolean isSee() {
        return see;
    }

    public void setSee(boolean see) {
        this.see = see;
    }

    public Playable getSub() {
        return sub;
    }

    public Playable getDub() {
        return dub;
    }

    /**
     * One link per quality; "" when the quality is missing.
     */
    public static class Playable implements Serializable {
        /**
         * SerializedName lets JSON keys that start with a digit, such as "360", which cannot be
         * Java field names, land in fields like q360.
         */
        @SerializedName("360")
        public String q360;
        @SerializedName("480")
        public String q480;
        @SerializedName("720")
        public String q720;
        @SerializedName("1080")
        public String q1080;
        @SerializedName("1080FullHd")
        public String qFullHD;
        @SerializedName("4k")
        public String q4K;
    }
}
