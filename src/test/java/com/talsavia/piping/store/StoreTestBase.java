/*
 * Gives each store test a fresh, process-like start and small tools to drive the store. Before
 * each test a local HTTP server starts, the default EventBus is replaced with this object
 * registered on it, and the download service is bound; after the test the server stops and the
 * object unregisters. Tests register bodies with url and write the backend's Pipe table with
 * publish or writeTable. They then open the store and find its cards and rows through the views it
 * builds.
 */
package com.talsavia.piping.store;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.ss.aris.R;
import com.talsavia.piping.home.LauncherDriver;

import indi.shinado.piping.abstraction.TerminalHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the store tests: a local HTTP server with the files the store's rows point at,
 * the backend's "Pipe" table, FileDownloader's service, and the store opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bodies the local server sends, keyed by request path; url fills this map.
     */
    protected final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    /** What the app posts on its event bus while a test runs. */
    protected final List<Object> events = new ArrayList<>();

    /**
     * Because it subscribes to Object, this method gets every posted event, since EventBus by
     * default delivers an event to subscribers of its supertypes.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A path that is not in files gets 404 with length -1, which sends no body; any other
            // path gets 200 with the body's exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        // one event bus per start of the app, as in a new process: home screens of earlier
        // tests no longer listen
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
        LauncherDriver.bindDownloadService(app);
    }

    @After
    public void stop() {
        server.stop(0);
        EventBus.getDefault().unregister(this);
    }

    protected String url(String path, byte[] body) {
        files.put(path, body);
        return "http://127.0.0.1:" + port() + path;
    }

    protected int port() {
        return server.getAddress().getPort();
    }

    /**
     * One backend record: objectId is o plus sid, the author is always someone, and updatedAt adds
     * sid to a fixed time so each row's value differs.
     */
    protected static JSONObject row(int sid, int type, String name, String pricing, String url) throws Exception {
        return new JSONObject().put("objectId", "o" + sid).put("pId", sid).put("type", type)
                .put("name", name).put("author", "someone").put("url", url).put("className", "")
                .put("pricing_en", pricing).put("preview", "drawable://" + R.drawable.placeholder_theme)
                .put("lang", 3).put("enabled", true).put("targetVersion", 0).put("versionCode", 1)
                .put("updatedAt", 1700000000000L + sid);
    }

    protected void publish(JSONObject... rows) throws Exception {
        // With no rows this writes an empty JSON array, which the store shows as no cards.
        writeTable(new JSONArray(Arrays.asList(rows)).toString());
    }

    protected void writeTable(String text) throws Exception {
        File table = new File(app.getFilesDir(), "saas/Pipe.json");
        // The saas folder may not exist yet in a fresh app files directory.
        table.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(table)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opens the store as the store pipe and the pickers do, and returns the host activity. */
    protected FragmentActivity openStore() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The store is reached through an intent started from a plain activity, and that intent is
        // then followed.
        TerminalHelper.launch(home, 2, 0);
        return (FragmentActivity) follow(shadowOf(home).getNextStartedActivity());
    }

    protected Activity follow(Intent intent) {
        try {
            // An explicit intent names its class, while an implicit one is resolved through the
            // package manager.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // setup runs create, start and resume, and the 500 ms idle lets views and fragments
            // settle; a class that cannot be found becomes an IllegalStateException.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main thread and the download threads run for about the given time. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each round advances the main looper 20 ms and sleeps 20 ms of real time, so idle(100) is
        // about five rounds and even idle(0) runs one; an interrupt ends the wait early.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    protected static Fragment hosted(FragmentActivity activity) {
        // The fragment the store activity hosts in its terminal placeholder, whose child fragments
        // are the cards.
        return activity.getSupportFragmentManager().findFragmentById(R.id.terminal_placeholder);
    }

    /** The card of the store with this title. */
    protected static View card(FragmentActivity store, int title) {
        for (Fragment card : hosted(store).getChildFragmentManager().getFragments()) {
            View view = card.getView();
            // Cards without a view or title are skipped, and null comes back when no title
            // matches.
            TextView titleView = view == null ? null : view.findViewById(R.id.title);
            if (titleView != null && titleView.getText().toString().equals(store.getString(title))) {
                return view;
            }
        }
        return null;
    }

    protected static List<String> cardTitles(FragmentActivity store) {
        List<String> titles = new ArrayList<>();
        ViewGroup container = hosted(store).getView().findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // Titles are read in the container's child order, so they follow the order in which
            // the cards are shown.
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    protected static View firstRow(View card) {
        return row(card, 0);
    }

    /** A row of a card's list, laid out. */
    protected static View row(View card, int index) {
        RecyclerView list = card.findViewById(R.id.recyclerView);
        // Measuring 1080 px wide and up to 1920 px tall, then laying out, makes the RecyclerView
        // create its row views; a row that does not fit gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(index);
    }
}
