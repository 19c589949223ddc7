/*
 * Supplies the pages of a post screen to a ViewPager2, choosing each page by position and by
 * whether the post has a collection. With a collection there are five pages: tutorials, comments,
 * collection, related and details; without one there are four, and the collection page is dropped
 * so related and details move down one. Comment and post lists are parsed with Gson from the
 * matching array of the response object each time a page is created.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.PostVerticalFragment;
import com.ralledor.maxis7567.filmjazab2.model.Comment;
import com.ralledor.maxis7567.filmjazab2.model.Post;
import com.ralledor.maxis7567.filmjazab2.services.Api;

import java.util.List;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private final Post post;
    /**
     * Parsed response of the post request; it must hold "comments" and "related" arrays, and
     * "collection" when the post has a collection.
     */
    private final JsonObject respond;

    private boolean isCollection = false;

    public ViewPagerAdapter(FragmentActivity fragmentActivity, Post post, JsonObject respond) {
        super(fragmentActivity);
        this.post = post;
        this.respond = respond;
    }

    @Override
    public Fragment createFragment(int position) {
        // Example: position 3 gives related posts when the collection is non-empty, but details
        // when it is empty. Position 0 falls to default in both branches.
        if (!post.getCollection().isEmpty()) {
            switch (position) {
                case 1:
                    return CommentsFragment.newInstance(Api.gson.fromJson(
                            respond.get("comments").getAsJsonArray(), new TypeToken<List<Comment>>() {
                            }.getType()));
                case 2:
                    return PostVerticalFragment.newInstance(Api.gson.fromJson(
                            respond.get("collection").getAsJsonArray(), new TypeToken<List<Post>>() {
                            }.getType()));
                case 3:
                    return PostVerticalFragment.newInstance(Api.gson.fromJson(
                            respond.get("related").getAsJsonArray(), new TypeToken<List<Post>>() {
                            }.getType()));
                case 4:
                    return PostDetailFragment.newInstance();
                default:
                    return TutorialsFragment.newInstance();
            }
        } else {
            switch (position) {
                case 1:
                    return CommentsFragment.newInstance(Api.gson.fromJson(
                            respond.get("comments").getAsJsonArray(), new TypeToken<List<Comment>>() {
                            }.getType()));
                case 2:
                    return PostVerticalFragment.newInstance(Api.gson.fromJson(
                            respond.get("related").getAsJsonArray(), new TypeToken<List<Post>>() {
                            }.getType()));
                case 3:
                    return PostDetailFragment.newInstance();
                default:
                    return TutorialsFragment.newInstance();
            }
        }

    }

    @Override
    public int getItemCount() {
        // Must stay in step with the two switches: 5 covers positions 0 to 4, 4 covers 0 to 3.
        if (!post.getCollection().isEmpty()) return 5;
        else return 4;
    }
}
