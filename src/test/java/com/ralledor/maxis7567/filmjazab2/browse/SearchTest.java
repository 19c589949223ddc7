/*
 * Drives MainActivity's search page: opens it from the toolbar, types text, switches tabs, opens
 * the history tab, pulls to refresh and works the filter dialog, then checks row titles and the
 * exact get-posts URLs sent to the test server. The activity, page and rec fields are set by each
 * test through start and openSearch and shared by the helpers, so openSearch must run before
 * waitFor, type or openFilter. waitFor counts a page as loaded only once the row count matches and
 * the loading view is gone. pick and menu drive the filter's multi-choice dialogs and popup menus
 * the way a user taps them.
 */
package com.ralledor.maxis7567.filmjazab2.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.slider.RangeSlider;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.main.search.FilterStatics;
import com.ralledor.maxis7567.filmjazab2.post.PostActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Job 1: the search page from the toolbar: typed text, the tabs, the history tab, paging, the
 * filter dialog, and the empty state; the filter's query and the next-page rule.
 */
public class SearchTest extends BrowseTest {
    /**
     * View id of the title text in a search result row.
     */
    private static final int TITLE = R.id.item_mediapost_series_title;

    /**
     * Set by each test before openSearch; page and rec belong to the SEARCH fragment and stay null
     * until openSearch runs.
     */
    private MainActivity activity;
    private View page;
    private RecyclerView rec;

    /** Taps the toolbar's search and waits for the first page. */
    private void openSearch(int rows) {
        click(activity.findViewById(R.id.main_toolbar_search));
        assertEquals("SEARCH", top(activity));
        page = activity.fragmentManager.findFragmentByTag("SEARCH").getView();
        rec = page.findViewById(R.id.frag_search_rec);
        waitFor(rows);
    }

    private void waitFor(int rows) {
        // Both must hold together, because the count alone can already match while a new load
        // runs, as when the all tab is tapped with one row shown and one row expected.
        waitUntil(rows + " rows", () -> rec.getAdapter().getItemCount() == rows
                && page.findViewById(R.id.frag_search_loading).getVisibility() == View.GONE);
    }

    /**
     * Replaces the whole query text; the page searches on the text change alone, as the waits
     * after each call show.
     */
    private void type(String text) {
        ((EditText) page.findViewById(R.id.frag_search_q)).setText(text);
    }

    @Test
    public void textAndTabsNarrowTheResults() {
        activity = start();
        openSearch(11);
        // The history tab is invisible with no user logged in; the logged-in test finds it
        // visible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.frag_search_history).getVisibility());
        assertEquals(Arrays.asList("شهر سایه‌ها", "خانه‌ی کنار دریا", "رقص باران"), rowTexts(rec, TITLE).subList(0, 3));

        type("شب");
        waitFor(1);
        assertEquals(Arrays.asList("شب‌های تهران"), rowTexts(rec, TITLE));
        // The clear button is checked with the field focused; clearing the field brings back all
        // 11 results.
        page.findViewById(R.id.frag_search_q).requestFocus();
        assertEquals(View.VISIBLE, page.findViewById(R.id.frag_search_q_clear).getVisibility());
        click(page.findViewById(R.id.frag_search_q_clear));
        waitFor(11);

        // Of the 11 results, the movies tab keeps 8 and the series tab 3.
        click(page.findViewById(R.id.frag_search_movies));
        waitFor(8);
        click(page.findViewById(R.id.frag_search_series));
        waitFor(3);
        assertEquals(Arrays.asList("شهر سایه‌ها", "خانه‌ی کنار دریا", "ماجراهای پینو"), rowTexts(rec, TITLE));
        // the search key of the keyboard searches again
        EditText q = page.findViewById(R.id.frag_search_q);
        // append keeps the series tab and adds to the text; the change alone searches, and the
        // keyboard action must then leave the same single row.
        q.getText().append("پینو");
        waitFor(1);
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(1);
        assertEquals("ماجراهای پینو", rowText(rec, 0, TITLE));
        // The all tab with the text still set keeps the one match.
        click(page.findViewById(R.id.frag_search_all));
        waitFor(1);

        // Text with no match gives zero rows and the not-found message on screen.
        type("هیچ فیلمی با این نام");
        waitUntil("empty state", () -> page.findViewById(R.id.frag_search_notfound).getVisibility() == View.VISIBLE);
        assertEquals(0, rec.getAdapter().getItemCount());
        assertTrue(visibleTexts(activity).contains("نتیجه ای یافت نشد"));

        // the text goes whole, as one parameter
        type("Tom & Jerry #2");
        waitUntil("the query", () -> !requestsTo("search=Tom").isEmpty());
        // Spaces, & and # are percent-encoded inside the one search value, so & does not start a
        // new parameter and # does not start a fragment.
        assertTrue(requestsTo("search=Tom").get(0).endsWith("&search=Tom%20%26%20Jerry%20%232"));
    }

    @Test
    public void historyTabShowsTheUsersRecentViews() throws Exception {
        // A fresh user's token; starting logged in makes the history tab visible.
        String token = newUserToken();
        activity = startLoggedIn(token);
        openSearch(11);
        View history = page.findViewById(R.id.frag_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        // the user opens two titles from the results; their pages report the visits
        for (int position : new int[]{4, 0}) {
            clickRow(rec, position);
            Intent intent = next(activity);
            // visits is read before the page opens, so the wait below needs exactly one more
            // recent view, the one this post page reports.
            int visits = recentViews(token);
            PostActivity post = open(PostActivity.class, intent);
            waitUntil("visit", () -> recentViews(token) == visits + 1);
            // Finishes the post page before the next row is tapped.
            post.finish();
        }
        click(history);
        waitFor(2);
        // Row 0 was opened last and its title comes first, so the history lists the latest visit
        // first.
        assertEquals(Arrays.asList("شهر سایه‌ها", "سفر به ستاره‌ها"), rowTexts(rec, TITLE));
        assertTrue(requestsTo("recent_view=true").get(0).contains("page=1&per_page=30&recent_view=true"));
    }

    /** How many titles the server lists among the user's recent views. */
    private static int recentViews(String token) {
        try {
            // Asks the test server directly, outside the app, with the user's bearer token; the
            // body is a JSON array whose size is the count.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "get-posts?recent_view=true").openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray().size();
        } catch (Exception e) {
            // Wrapped as AssertionError because the wait's lambda cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Paging: binding the last row asks for the next page; an empty page ends it; a restart asks for page 1. */
    @Test
    public void nextPageRule() {
        activity = start();
        openSearch(11);
        assertEquals(1, requestsTo("get-posts?page=1&").size());
        assertTrue(requestsTo("get-posts?page=2&").isEmpty());
        // Binding row 10, the last of 11, asks for page 2; that page adds no rows, so the count
        // stays 11.
        row(rec, 10);
        waitUntil("page 2", () -> requestsTo("get-posts?page=2&").size() == 1);
        frames(20);
        // Binding row 0 again must not ask for page 3, since an empty page ends paging.
        row(rec, 0);
        assertEquals(11, rec.getAdapter().getItemCount());
        assertTrue(requestsTo("get-posts?page=3&").isEmpty());

        SwipeRefreshLayout refresh = page.findViewById(R.id.frag_search_refresh);
        refresh.setRefreshing(true);
        // Cleared so that pagesAsked sees only the refresh and what follows it.
        requests.clear();
        // SwipeRefreshLayout calls its listener when the user's pull is released
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        waitFor(11);
        // The refresh starts over at page 1 rather than going on to page 3.
        assertEquals(Arrays.asList("page=1"), pagesAsked());
        // the three series fit on the screen: their last row is bound at once
        click(page.findViewById(R.id.frag_search_series));
        waitFor(3);
        // Three requests: the refresh's page 1, the series tab's page 1 and, since all 3 rows are
        // bound at once, its page 2.
        waitUntil("series page 2", () -> pagesAsked().size() == 3);
        assertEquals(Arrays.asList("page=1", "page=1", "page=2"), pagesAsked());
    }

    private List<String> pagesAsked() {
        List<String> pages = new java.util.ArrayList<>();
        // Takes the text between ? and the first &, so get-posts?page=2&per_page=30 gives page=2;
        // page must be the first parameter, and a URL with no & makes substring throw.
        for (String url : requestsTo("get-posts?")) pages.add(url.substring(url.indexOf('?') + 1, url.indexOf('&')));
        return pages;
    }

    @Test
    public void filterNarrowsAndResetClears() {
        activity = start();
        openSearch(11);
        // without the lists (start-up had not loaded them) the filter fetches them first
        FilterStatics.genres = null;
        requests.clear();
        View dialog = openFilter();
        // Countries are fetched before genres, each with per_page=1000.
        assertEquals(Arrays.asList(server.url() + "get-all-categories/countries?per_page=1000",
                server.url() + "get-all-categories/genres?per_page=1000"), requestsTo("get-all-categories"));
        pick(dialog, R.id.dialog_filter_genres, "درام");
        // The button shows each chosen name after a leading space.
        assertEquals(" درام", text(dialog, R.id.dialog_filter_genres));
        pick(dialog, R.id.dialog_filter_country, "آمریکا", "ایران");
        assertEquals(" آمریکا ایران", text(dialog, R.id.dialog_filter_country));
        menu(dialog, R.id.dialog_filter_sub, "دوبله فارسی");
        menu(dialog, R.id.dialog_filter_order, "به ترتیب سال (صعودی)");
        requests.clear();
        click(dialog.findViewById(R.id.dialog_filter_apply));
        // Apply must close the filter dialog; if it does not, the message lists the dialogs still
        // open.
        assertTrue(dialogs(activity).toString(), dialogs(activity).isEmpty());
        waitFor(2);
        assertEquals(Arrays.asList("شب‌های تهران", "سفر به ستاره‌ها"), rowTexts(rec, TITLE));
        // Lists use indexed brackets, so two countries become countries[0] and countries[1]; the
        // chosen sub item adds dubble[0]=dub and the order item adds order=yearold.
        assertEquals(server.url() + "get-posts?page=1&per_page=30&genres[0]=15&countries[0]=21&countries[1]=22"
                + "&dubble[0]=dub&order=yearold", requests.get(0));

        // the dialog opens again on the chosen filter
        dialog = openFilter();
        assertEquals(" درام", text(dialog, R.id.dialog_filter_genres));
        assertEquals("دوبله فارسی", text(dialog, R.id.dialog_filter_sub));
        assertEquals("به ترتیب سال (صعودی)", text(dialog, R.id.dialog_filter_order));
        requests.clear();
        // Reset sends the bare page-1 query and brings back all 11 rows; reopening the dialog then
        // shows no genres.
        click(dialog.findViewById(R.id.dialog_filter_reset));
        waitFor(11);
        assertEquals(server.url() + "get-posts?page=1&per_page=30", requests.get(0));
        dialog = openFilter();
        assertEquals("", text(dialog, R.id.dialog_filter_genres));
        click(dialog.findViewById(R.id.dialog_filter_close));
        assertTrue(dialogs(activity).isEmpty());
    }

    /** The filter's query: each choice adds its own parameter after the tab's and the text's; defaults add none. */
    @Test
    public void filterQueryRule() {
        activity = start();
        openSearch(11);
        // Movies tab, then text a: 8 rows narrow to 7, and both stay in the query ahead of the
        // filter's parameters.
        click(page.findViewById(R.id.frag_search_movies));
        waitFor(8);
        type("a");
        waitFor(7);
        View dialog = openFilter();
        pick(dialog, R.id.dialog_filter_genres, "اکشن", "کمدی");
        menu(dialog, R.id.dialog_filter_sub, "زیرنویس فارسی");
        menu(dialog, R.id.dialog_filter_order, "IMDB");
        requests.clear();
        click(dialog.findViewById(R.id.dialog_filter_apply));
        waitUntil("query", () -> !requests.isEmpty());
        assertEquals(server.url() + "get-posts?page=1&per_page=30&post_type=movies&search=a&genres[0]=11&genres[1]=12"
                + "&dubble[0]=sub&order=imdb", requests.get(0));

        // choosing the defaults again sends none of them
        dialog = openFilter();
        // pick with no names unticks every genre.
        pick(dialog, R.id.dialog_filter_genres);
        menu(dialog, R.id.dialog_filter_sub, "همه");
        menu(dialog, R.id.dialog_filter_order, "جدید ترین ها");
        requests.clear();
        click(dialog.findViewById(R.id.dialog_filter_apply));
        waitUntil("query", () -> !requests.isEmpty());
        assertEquals(server.url() + "get-posts?page=1&per_page=30&post_type=movies&search=a", requests.get(0));

        // the year range sends both ends
        dialog = openFilter();
        RangeSlider years = dialog.findViewById(R.id.dialog_filter_range_slider);
        // The range ends at next year by the device's clock; Robolectric's clock stands in 1970.
        assertEquals(1971f, years.getValueTo(), 0f);
        // valueTo is raised first so that 2022 and 2023 lie within the slider's range.
        years.setValueTo(2026f);
        years.setValues(2022f, 2023f);
        requests.clear();
        click(dialog.findViewById(R.id.dialog_filter_apply));
        // 2 of the 7 rows fall between 2022 and 2023.
        waitFor(2);
        assertEquals(server.url() + "get-posts?page=1&per_page=30&post_type=movies&search=a&minyear=2022&maxyear=2023", requests.get(0));
        assertEquals(Arrays.asList("رقص باران", "نگهبان کوهستان"), rowTexts(rec, TITLE));
    }

    /**
     * Taps the filter button, waits for the dialog's apply button and returns its root view, so
     * later lookups search the whole dialog.
     */
    private View openFilter() {
        click(page.findViewById(R.id.frag_search_filter));
        waitUntil("filter dialog", () -> dialogView(activity, R.id.dialog_filter_apply) != null);
        return dialogView(activity, R.id.dialog_filter_apply).getRootView();
    }

    /** Opens a multi-choice list, leaves exactly these names ticked and presses OK. */
    private static void pick(View dialog, int button, String... names) {
        click(dialog.findViewById(button));
        // Takes the latest shown dialog to be the chooser that the button opened.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the adapter item's string, so a name missing from the list is never
            // ticked.
            boolean want = wanted.contains(list.getAdapter().getItem(i).toString());
            // Clicks only rows whose checked state differs from the wanted one, toggling them to
            // match and leaving the rest alone.
            if (list.isItemChecked(i) != want) list.performItemClick(null, i, i);
        }
        click(chooser.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Opens a popup menu and taps the item with that title. */
    private void menu(View dialog, int button, String title) {
        click(dialog.findViewById(button));
        ListView list = null;
        // The popup's window is found among the activity's open windows by its class's simple
        // name; the last match wins.
        for (View window : dialogs(activity))
            if (window.getClass().getSimpleName().equals("PopupDecorView")) list = findList(window);
        // If no popup window was found, list is still null and this loop throws
        // NullPointerException.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(null, i, i);
                // 30 frames let the popup close and the choice reach the button text before the
                // next step.
                frames(30);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only in the object's own class, so name must be declared
            // there and not in a superclass.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
