package com.ralledor.maxis7567.filmjazab2.model;

import java.util.List;

/**
 * A season of a series link_download: Gson fills id, nameseason, seen and list. The old season
 * screens build it by hand with a cover picture and an episode count instead.
 */
public class Season {
    private int id;
    private String nameseason;
    private boolean seen;
    private List<Episode> list;
    private String pic;
    private int count;

    /**
     * Hand-built seasons leave id 0, seen false and list null. Gson-built ones have no pic or
     * count keys, so pic stays null and count 0.
     */
    public Season(String title, String pic, int count) {
        this.nameseason = title;
        this.pic = pic;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return nameseason;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public List<Episode> getEpisodeList() {
        return list;
    }

    public String getPic() {
        return pic;
    }

    public int getCount() {
        return count;
    }
}
