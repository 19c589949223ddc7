package com.ralledor.maxis7567.filmjazab2.model;

/**
 * A titled download link; Gson reads the same title and link keys from a movie's sub and dub
 * arrays.
 */
public class Downloadable {
    private String title;
    private String link;

    /**
     * The parameter is named url but fills link, the key Gson reads.
     */
    public Downloadable(String title, String url) {
        this.title = title;
        this.link = url;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
