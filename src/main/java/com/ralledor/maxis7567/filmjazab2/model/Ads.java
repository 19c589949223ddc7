package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped banner; type is "none" (open link), "buy_subscription" or "post" (open post_id).
 */
public class Ads {
    private String image;
    private String post_title;
    private String type;
    private String link;
    /**
     * Kept as the string the JSON gives. It is only read for the "post" type.
     */
    private String post_id;

    public String getImage() {
        return image;
    }

    public String getPostTitle() {
        return post_title;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getPostId() {
        return post_id;
    }
}
