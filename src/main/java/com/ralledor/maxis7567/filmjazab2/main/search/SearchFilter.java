/*
 * Mutable search criteria: the chosen genre and country ids, order and sub labels, and a year
 * range.
 */
package com.ralledor.maxis7567.filmjazab2.main.search;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter {

    public SearchFilter() {

    }

    /**
     * Both id lists start empty rather than null, so callers can add ids directly.
     */
    public List<Integer> genreId = new ArrayList<>();
    public List<Integer> countryId = new ArrayList<>();

    public String order = "جدید ترین ها";
    public String sub = "همه";

    public int yearFrom = 0;
    public int yearTo = 0;
}
