package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped comment chosen for the home page, with the post it belongs to; post_id -1 marks
 * the "more" tile.
 */
public class ValuableComment {
    private int post_id;
    private String post_image;
    private String author_image;
    private String author;
    private String comment;

    public int getPostId() {
        return post_id;
    }

    /**
     * Takes a string and parses it, so "-1" gives the "more" tile id. A non-numeric string throws
     * NumberFormatException.
     */
    public void setPostId(String post_id) {
        this.post_id = Integer.parseInt(post_id);
    }

    public String getPostImage() {
        return post_image;
    }

    public String getAuthorImage() {
        return author_image;
    }

    public String getAuthor() {
        return author;
    }

    public String getComment() {
        return comment;
    }
}
