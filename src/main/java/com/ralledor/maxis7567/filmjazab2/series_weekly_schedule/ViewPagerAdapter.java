/*
 * Feeds ViewPager2 with one ShowsFragment per WeeklyShows entry, in the list's order, so each page
 * index matches its tab index.
 */
package com.ralledor.maxis7567.filmjazab2.series_weekly_schedule;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ralledor.maxis7567.filmjazab2.model.WeeklyShows;

import java.util.List;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private List<WeeklyShows> list;

    public ViewPagerAdapter(FragmentActivity fragmentActivity, List<WeeklyShows> lists) {
        super(fragmentActivity);
        list = lists;
    }

    @Override
    public Fragment createFragment(int position) {
        // Builds a new fragment for each page; FragmentStateAdapter keeps and restores the
        // fragments it has created.
        return ShowsFragment.newInstance(list.get(position).getList());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
