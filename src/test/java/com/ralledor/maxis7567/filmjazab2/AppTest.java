package com.ralledor.maxis7567.filmjazab2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Context;
import java.time.Duration;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import androidx.recyclerview.widget.RecyclerView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the job tests: the app runs in Robolectric (PAUSED looper) against the stub server
 * (stubs/server), started once per JVM with a fresh state file; the api.address and api.scanner
 * system properties, which App.onCreate and Api.qrScan read, point the app at it. Any other host
 * is sent to a closed port on 127.0.0.1, so no test reaches outside this machine. Keep these
 * annotations in subclasses: another looper or graphics mode makes a second Robolectric sandbox,
 * and with it a second server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Static, so the test classes sharing one Robolectric sandbox share one server and its state.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startStubServer() throws IOException {
        if (server == null) {
            File dir = new File("target/stub-server");
            dir.mkdirs();
            // Only a unique name is wanted. The file is deleted again so the server starts from
            // the seed, and deleteOnExit removes what it writes.
            File state = File.createTempFile("state-", ".json", dir);
            state.delete();
            state.deleteOnExit();
            server = new StubServer(state, new File("stubs/server/seed.json")).start();
            // JVM-wide: every URL connection made after this goes through the selector.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                        return Collections.singletonList(Proxy.NO_PROXY);
                    // Port 1 on this machine is closed, so the connection fails at once instead of
                    // reaching another host.
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
                }

                // Nothing to do on failure; there is no other proxy to try.
                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
        }
        // Outside the check, so every test class sets the properties, also when the server already
        // runs.
        System.setProperty("api.address", server.url());
        System.setProperty("api.scanner", server.scannerUrl());
    }

    /** On a device the merged manifest's FirebaseInitProvider starts Firebase; Robolectric installs no providers. */
    @Before
    public void startFirebase() {
        // Only when no Firebase app exists, so the provider does not start Firebase a second time.
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ralledor.maxis7567.filmjazab2.firebaseinitprovider");
    }

    /** Until closed, the app's requests go to a closed port on this machine and fail as with no network. */
    protected static Offline offline() throws IOException {
        String base = Api.BASE_URL;
        // Port 0 picks a free port. The socket is closed at the end of the block, so requests to
        // that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            Api.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        // Closing restores the address saved before, whatever was set meanwhile.
        return () -> Api.BASE_URL = base;
    }

    /**
     * close() declares no exception, so try-with-resources needs no catch.
     */
    protected interface Offline extends AutoCloseable {
        @Override
        void close();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 10000, condition);
    }

    /**
     * The looper is idled and the condition checked before the deadline test, so it is checked at
     * least once. Real time passes between polls so work on other threads can finish.
     */
    protected static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lays the window out at its screen size, so what the app changed is placed before it is read. */
    protected static View layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY at the display size makes the decor view the full screen, whatever it asks for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        return decor;
    }

    /** The texts of the TextViews (buttons included) that are shown inside the screen. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(layout(activity), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Prunes the whole subtree: children of a hidden or off-screen parent are never read. The
        // texts come depth first, parents before children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Draws the window into target/screenshots/{name}.png. */
    protected static File screenshot(Activity activity, String name) throws IOException {
        View decor = layout(activity);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lets n frames run (layout, animations): 16 ms of the looper's clock each. */
    protected static void frames(int n) {
        // Example: frames(3) moves the looper clock on by 48 ms.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Views this activity's dialogs added straight to the window manager. */
    protected static List<View> dialogs(Activity activity) {
        // Only views added straight to the window manager count. Windows with a DecorView, the
        // activity's own and those of Dialog, are left out.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        List<View> views = new ArrayList<>();
        for (View view : windowManager.getViews())
            if (!view.getClass().getSimpleName().equals("DecorView") && activityOf(view.getContext()) == activity) views.add(view);
        return views;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null if none is one.
     */
    protected static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Returns the view from the first dialog that holds the id, or null.
     */
    protected static View dialogView(Activity activity, int id) {
        for (View view : dialogs(activity))
            if (view.findViewById(id) != null) return view.findViewById(id);
        return null;
    }

    protected static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /**
     * Short class name for an explicit intent, otherwise its action.
     */
    protected static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    /** The laid-out row at that position, scrolled to. */
    protected static RecyclerView.ViewHolder row(RecyclerView rec, int position) {
        rec.scrollToPosition(position);
        // Up to 50 frames, that is 800 ms of looper clock, for the row to be laid out.
        for (int i = 0; i < 50 && rec.findViewHolderForAdapterPosition(position) == null; i++) frames(1);
        assertNotNull("row " + position, rec.findViewHolderForAdapterPosition(position));
        return rec.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the view of the row that has the click listener, as a tap on the row does. */
    protected static void clickRow(RecyclerView rec, int position) {
        View view = clickable(row(rec, position).itemView);
        assertNotNull("row " + position + " has no click listener", view);
        click(view);
    }

    /**
     * Depth first: the view itself, then its children in order. Returns null if nothing has a
     * listener.
     */
    protected static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    protected static void click(View view) {
        // Runs what the click posted to the main looper.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
