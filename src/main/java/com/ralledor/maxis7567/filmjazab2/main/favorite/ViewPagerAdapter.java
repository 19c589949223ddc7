/*
 * Supplies the three watch-list tabs of a ViewPager2, each a WatchListAllFragment with a type
 * argument. Position 1 gets "series", position 2 gets "movies", and any other position, in
 * practice 0, gets "all".
 */
package com.ralledor.maxis7567.filmjazab2.main.favorite;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ViewPagerAdapter extends FragmentStateAdapter {

    public ViewPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return WatchListAllFragment.newInstance("series");
            case 2:
                return WatchListAllFragment.newInstance("movies");
            default:
                return WatchListAllFragment.newInstance("all");
        }
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
