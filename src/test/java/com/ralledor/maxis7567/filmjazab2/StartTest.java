package com.ralledor.maxis7567.filmjazab2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the app launched through its manifest (App, then the launcher
 * MainActivity) against the stub server; prints what the first screen shows and saves it to
 * target/screenshots/start.png.
 */
public class StartTest extends AppTest {

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void homeShowsTheSeedSections() throws Exception {
        // The expected titles come from the seed the server starts from, so editing the seed does
        // not break the test.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> sectionTitles = homeSectionTitles(seed);
        List<String> postTitles = new ArrayList<>();
        for (JsonElement post : seed.getAsJsonArray("posts")) postTitles.add(post.getAsJsonObject().get("title").getAsString());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only for a section title. Post titles are checked after the images have had time
        // to load.
        waitUntil("the home sections", () -> !shown(visibleTexts(activity), sectionTitles).isEmpty());
        // Picasso hands its images over in batches 200 ms apart: let the paused clock run that long.
        for (int i = 0; i < 20; i++) {
            // Twenty steps: 1000 ms of looper clock and about a second of real time for loads on
            // other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        List<String> texts = visibleTexts(activity);
        System.out.println("Server: " + server.url());
        System.out.println("On screen:");
        for (String text : texts) System.out.println("  " + text.replace('\n', ' '));
        System.out.println("Screenshot: " + screenshot(activity, "start").getAbsolutePath());

        assertFalse("titles of the seed on screen: " + texts, shown(texts, postTitles).isEmpty());

        // The next screen of the home list holds the following sections.
        RecyclerView sections = activity.findViewById(R.id.frag_dynamic_ui_rec);
        // Scrolls by the list's own height: one screen down.
        sections.scrollBy(0, sections.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        List<String> next = visibleTexts(activity);
        System.out.println("One screen further down:");
        for (String text : next) System.out.println("  " + text.replace('\n', ' '));
        // Both screens count together. At least two section titles must appear across them.
        texts.addAll(next);
        assertTrue("home section titles of the seed on screen: " + texts, shown(texts, sectionTitles).size() >= 2);
    }

    private static List<String> shown(List<String> texts, List<String> titles) {
        List<String> shown = new ArrayList<>();
        for (String title : titles) if (texts.contains(title)) shown.add(title);
        return shown;
    }

    /** Titles of the home sections in the seed, without the element the app drops (index 1). */
    private static List<String> homeSectionTitles(JsonObject seed) {
        // Example: a home of four elements titled A, B, C, D gives A, C, D. Elements without a
        // title are skipped.
        JsonArray home = seed.getAsJsonObject("pages").getAsJsonArray("home");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.size(); i++) {
            JsonElement title = home.get(i).getAsJsonObject().get("title");
            if (i != 1 && title != null) titles.add(title.getAsString());
        }
        return titles;
    }
}
