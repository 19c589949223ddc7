/*
 * Supplies the pages for the actor screen's ViewPager2: a bio page first, then one page for each
 * post list that is not empty. getItemCount and createFragment apply the same emptiness checks, so
 * the two methods must change together. The adapter keeps the caller's lists as they were passed
 * in, rather than copies.
 */
package com.ralledor.maxis7567.filmjazab2.actors.actor;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.ralledor.maxis7567.filmjazab2.PostVerticalFragment;
import com.ralledor.maxis7567.filmjazab2.model.Post;

import java.util.List;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private List<Post> movies;
    private List<Post> series;
    private String bio;

    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, String bio, List<Post> movies, List<Post> series) {
        super(fragmentActivity);
        this.movies = movies;
        this.series = series;
        this.bio = bio;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 is always the bio page, whatever the lists hold.
        if (position == 0) {
            return ActorBioFragment.newInstance(bio);
        } else if (movies.isEmpty()) {
            return PostVerticalFragment.newInstance(series);
        } else if (series.isEmpty()) {
            return PostVerticalFragment.newInstance(movies);
        } else {
            // When both lists have items, series is at position 1 and movies at position 2.
            switch (position) {
                case 1:
                    return PostVerticalFragment.newInstance(series);
                case 2:
                    return PostVerticalFragment.newInstance(movies);
                default:
                    return ActorBioFragment.newInstance(bio);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count starts at 3 and loses one page for each empty list. For example, no movies and
        // 4 series give 2 pages, and two empty lists give 1 page.
        int size = 3;
        if (movies.isEmpty()) {
            size--;
        }
        if (series.isEmpty()) {
            size--;
        }
        return size;
    }
}
