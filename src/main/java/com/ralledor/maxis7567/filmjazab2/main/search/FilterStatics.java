/*
 * Static country and genre taxonomy lists, shared globally and null until assigned.
 */
package com.ralledor.maxis7567.filmjazab2.main.search;

import com.ralledor.maxis7567.filmjazab2.model.Taxonomy;

import java.util.List;

public class FilterStatics {

    public static List<Taxonomy> countries;
    public static List<Taxonomy> genres;

}
