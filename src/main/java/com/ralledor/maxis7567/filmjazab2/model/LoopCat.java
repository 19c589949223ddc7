package com.ralledor.maxis7567.filmjazab2.model;

import java.util.List;

/**
 * A titled row of posts of the old home page, built by hand from a loop_cat entry.
 */
public class LoopCat {
    /**
     * Every field has a setter because the rows are filled by hand. posts is null until setPosts
     * is called.
     */
    private int id;
    private String title;
    private List<Post> posts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
