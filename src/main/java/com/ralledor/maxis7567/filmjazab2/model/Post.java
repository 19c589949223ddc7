/*
 * Holds a movie or series post read by Gson, with its text, images, ratings, taxonomies, cast,
 * gallery and related posts. Most fields only have getters. The few setters let the client make
 * placeholder posts for list tiles. Every nested type is Serializable, so a whole Post, lists
 * included, can be passed through Serializable extras.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped post (movie or series); field names are the JSON keys. The client also builds
 * posts by hand with type "more" or "title" for list tiles.
 */
public class Post implements Serializable {
    private int id;
    private String type;
    private String title;
    private String desc;
    /**
     * A second form of the description that holds HTML, while desc holds plain text; only desc can
     * be set by the client.
     */
    private String desc_html;
    private String image;
    /**
     * The JSON key is spelled this way, and getImageHorizontal reads it under a corrected name.
     */
    private String image_horizantal;
    private int season;
    private int episode;
    /**
     * Kept as a string, as the server sends it, so callers must parse it before doing arithmetic
     * with it.
     */
    private String price;
    private String update_text;
    private String update_news;
    private String ave_like;
    private String imdb_rate;
    private String year;
    private String country;
    private List<Taxonomy> countries;
    private List<Taxonomy> genres;
    /**
     * Directors come as Taxonomy terms, not Actor objects, so they carry term_id and can feed the
     * search filter.
     */
    private List<Taxonomy> directors;
    private List<Actor> stars;
    private List<Actor> actors;
    private boolean dubed;
    private boolean subed;
    private String preview_link;
    private List<String> gallery_images;
    /**
     * Posts nested inside this post, each of the same full type.
     */
    private List<Post> collection;

    public int getId() {
        return id;
    }

    /**
     * This setter and the next three exist so hand-built tiles can get an id, a type, a title and
     * a description without JSON.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescHtml() {
        return desc_html;
    }

    public String getImage() {
        return image;
    }

    public String getImageHorizontal() {
        return image_horizantal;
    }

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    public String getPrice() {
        return price;
    }

    public String getUpdateText() {
        return update_text;
    }

    public String getUpdateNews() {
        return update_news;
    }

    public String getAveLike() {
        return ave_like;
    }

    public String getImdbRate() {
        return imdb_rate;
    }

    public String getYear() {
        return year;
    }

    public String getCountry() {
        return country;
    }

    public List<Taxonomy> getCountries() {
        return countries;
    }

    public List<Taxonomy> getGenres() {
        return genres;
    }

    public List<Taxonomy> getDirectors() {
        return directors;
    }

    public List<Actor> getStars() {
        return stars;
    }

    public List<Actor> getActors() {
        return actors;
    }

    public boolean isDubed() {
        return dubed;
    }

    public boolean isSubed() {
        return subed;
    }

    public String getPreviewLink() {
        return preview_link;
    }

    public List<String> getGalleryImages() {
        return gallery_images;
    }

    public List<Post> getCollection() {
        return collection;
    }
}
