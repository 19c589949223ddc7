package com.ralledor.maxis7567.filmjazab2.model;

import java.io.Serializable;

/**
 * Gson-mapped subscription plan; sell_price 0 means no discount (the list then copies price
 * into it).
 */
public class Packages implements Serializable {
    private int id;
    private String title;
    private int price;
    /**
     * 0 means no discount. The list then copies price in, so price 50000 with sell_price 0 becomes
     * 50000 and 50000.
     */
    private int sell_price;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }

    public int getSellPrice() {
        return sell_price;
    }

    public void setSellPrice(int sell_price) {
        this.sell_price = sell_price;
    }
}
