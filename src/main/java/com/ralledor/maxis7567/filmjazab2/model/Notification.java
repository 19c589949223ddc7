package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped notification; content is HTML, date is display text, created_at is in epoch
 * seconds.
 */
public class Notification {
    private int id;
    private String title;
    private String date;
    private String content;
    private String image;
    /**
     * Epoch seconds, while date is ready-made display text. Multiply by 1000 before using
     * millisecond APIs such as java.util.Date.
     */
    private long created_at;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getCreatedAt() {
        return created_at;
    }
}
