/*
 * Holds a title, a MediaFiles value and a type string as one mutable item; the constructor sets
 * all three, and each has a plain getter and setter with no checks, so any of them may be null.
 */
package com.ralledor.maxis7567.filmjazab2.post.download.item;

import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;

public class PlayableItems {

    private String title;
    private MediaFiles mediaFiles;
    private String type;

    public PlayableItems(String title, MediaFiles mediaFiles, String type) {
        this.title = title;
        this.mediaFiles = mediaFiles;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MediaFiles getMediaFiles() {
        return mediaFiles;
    }

    public void setMediaFiles(MediaFiles mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
