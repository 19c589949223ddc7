/*
 * Holds an int selectedAddress and a Date, which DatabaseNet stores as JSON.
 */
package com.ralledor.maxis7567.filmjazab2.database;

import java.util.Date;

public class DataNet {
    public DataNet(int selectedAddress, Date date) {
        this.selectedAddress = selectedAddress;
        this.date = date;

    }

    public int selectedAddress;
    public Date date;

}
