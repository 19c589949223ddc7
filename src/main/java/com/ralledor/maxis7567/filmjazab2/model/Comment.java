/*
 * Holds one comment read by Gson with its author's avatar and name. Replies are Comment objects of
 * the same kind, so the tree can nest to any depth.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped post comment with its replies; date is in epoch seconds.
 */
public class Comment implements Serializable {
    private String avatar;
    private String name;
    private long date;
    private String comment;
    /**
     * Gson leaves this null when the key is missing, so readers must handle null as well as an
     * empty list.
     */
    private List<Comment> children;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public List<Comment> getChildren() {
        return children;
    }
}
