package com.ralledor.maxis7567.filmjazab2.model;

import java.util.List;

/**
 * One day tab of the weekly schedule: its name and the posts shown that day.
 */
public class WeeklyShows {
    /**
     * No constructor sets these fields, so list stays null until setList is called.
     */
    private String name;
    private List<Post> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Post> getList() {
        return list;
    }

    public void setList(List<Post> list) {
        this.list = list;
    }
}
