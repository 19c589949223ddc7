/*
 * Represents one season as a name plus its SeriesLinks entries, filled in by Gson from JSON.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeriesSeason {
    /**
     * The JSON key is "nameseason" rather than the field name, while list keeps its own name as
     * its key.
     */
    @SerializedName("nameseason")
    private String seasonName;
    private List<SeriesLinks> list;

    public SeriesSeason(String seasonName, List<SeriesLinks> list) {
        this.seasonName = seasonName;
        this.list = list;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public List<SeriesLinks> getList() {
        return list;
    }

    public void setList(List<SeriesLinks> list) {
        this.list = list;
    }
}
