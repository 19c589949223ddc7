package com.ralledor.maxis7567.filmjazab2.model;

/**
 * Gson-mapped payment; price is a whole number in a string.
 */
public class Transaction {
    private String ref_id;
    private String date;
    /**
     * A whole number held as a string. Parse it before any arithmetic.
     */
    private String price;
    private String status;

    public String getRefID() {
        return ref_id;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }
}
