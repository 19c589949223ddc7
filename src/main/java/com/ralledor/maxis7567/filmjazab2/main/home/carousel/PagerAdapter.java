/*
 * Supplies ViewPager2 with one CarouselFragment per Post. The page count is the size of the list,
 * which the adapter holds by reference rather than copying.
 */
package com.ralledor.maxis7567.filmjazab2.main.home.carousel;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ralledor.maxis7567.filmjazab2.model.Post;

import java.util.List;

public class PagerAdapter extends FragmentStateAdapter {

    private List<Post> contents;

    public PagerAdapter(FragmentActivity fragmentActivity, List<Post> contents) {
        super(fragmentActivity);
        this.contents = contents;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        // A fresh fragment is built on demand for each position, with that position's Post stored
        // in its arguments.
        return CarouselFragment.newInstance(contents.get(position));
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }
}
