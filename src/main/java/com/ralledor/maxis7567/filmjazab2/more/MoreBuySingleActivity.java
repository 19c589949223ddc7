package com.ralledor.maxis7567.filmjazab2.more;

import android.os.Bundle;

/**
 * The titles that can be bought one by one: MoreActivity's paged grid with the get-posts filter
 * "price=1" (posts that have a price).
 */
public class MoreBuySingleActivity extends MoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be in place before super.onCreate, which reads them to build the query
        // "price=1".
        getIntent().putExtra("title", "خرید تکی فیلم و سریال")
                .putExtra("subject", "price")
                .putExtra("id", 1);
        super.onCreate(savedInstanceState);
    }
}
