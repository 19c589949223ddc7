/*
 * Walks the post page's tabs by tapping them as a user does. The tab strip lists tutorials,
 * comments, an optional collection tab, related titles and details, and opens on the last. Each
 * page is taken by its fragment tag once ViewPager2 reaches it, and its texts are checked. Rows in
 * the tutorial, collection and related lists are tapped to check that they open PostActivity with
 * the expected post id.
 */
package com.ralledor.maxis7567.filmjazab2.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ralledor.maxis7567.filmjazab2.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 2: the tabs tutorials, comments, collection (when the post has one), related titles and details. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PostTabsTest extends PostTest {

    /** Taps the tab as a user does and returns the page it shows. */
    private static View tab(PostActivity activity, int position) {
        // The tap on the tab's view moves the pager asynchronously, so the helper waits for the
        // current item, lays out, and takes the fragment tagged "f" plus the position.
        TabLayout tabs = activity.findViewById(R.id.single_post_tab_layout);
        tabs.getTabAt(position).view.performClick();
        ViewPager2 pager = activity.findViewById(R.id.single_post_viewpager);
        waitUntil("page " + position, () -> pager.getCurrentItem() == position);
        layout(activity);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private static List<String> tabTitles(PostActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.single_post_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** The id of the post a tap on the row opens. */
    private static int opens(PostActivity activity, View row) {
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        // Returns 0 when the started intent carries no id.
        return intent.getIntExtra("id", 0);
    }

    @Test
    public void aPostInACollectionHasFiveTabs() {
        PostActivity activity = open(MOVIE);
        assertEquals(List.of("آموزش ها", "نظرات", "کالکشن", "همچنین تماشا کنید", "جزئیات"), tabTitles(activity));
        // With five tabs, the details page at index 4 is the one shown on opening.
        assertEquals("opens on the details tab", 4, ((ViewPager2) activity.findViewById(R.id.single_post_viewpager)).getCurrentItem());

        View tutorials = tab(activity, 0);
        // The tutorials page's root view is itself the RecyclerView.
        RecyclerView tutorialRows = (RecyclerView) tutorials;
        // The tutorial list fills after the page opens, so the test waits for adapter items, then
        // lays out again so the first row exists as a child.
        waitUntil("the tutorials", () -> tutorialRows.getAdapter() != null && tutorialRows.getAdapter().getItemCount() > 0);
        layout(activity);
        assertTrue(texts(tutorials).contains("راهنمای تماشا"));
        assertEquals(1008, opens(activity, tutorialRows.getChildAt(0)));

        View comments = tab(activity, 1);
        assertTrue(texts(comments).containsAll(List.of("مریم", "فیلمی زیبا با موسیقی فوق‌العاده.", "علی", "موافقم، پایانش عالی بود.")));

        View collection = tab(activity, 2);
        assertTrue(texts(collection).contains("نگهبان کوهستان"));
        // The first collection row is expected to open VIP_MOVIE.
        assertEquals(VIP_MOVIE, opens(activity, ((RecyclerView) collection.findViewById(R.id.frag_post_vertical)).getChildAt(0)));

        View related = tab(activity, 3);
        RecyclerView relatedRows = related.findViewById(R.id.frag_post_vertical);
        assertTrue(relatedRows.getChildCount() > 0);
        // Related ids are read from the server's post JSON. The trailing comma in the match keeps
        // an id like 100 from matching inside 1001.
        String relatedIds = get("data-post/" + MOVIE, null).getAsJsonObject().get("related").toString();
        assertTrue(relatedIds.contains("\"id\":" + opens(activity, relatedRows.getChildAt(0)) + ","));

        View details = tab(activity, 4);
        assertTrue(texts(details).contains("نادر فرهمند"));
    }

    @Test
    public void aPostOutsideCollectionsHasFourTabs() {
        PostActivity activity = open(MOVIE_DUB_ONLY);
        // Without a collection tab every later tab moves down one place, so details sits at index
        // 3.
        assertEquals(List.of("آموزش ها", "نظرات", "همچنین تماشا کنید", "جزئیات"), tabTitles(activity));
        assertTrue(texts(tab(activity, 3)).contains("رضا کیانی"));
    }
}
