/*
 * Checks the theme picker that leads on to the main screen. publish writes rows into
 * files/saas/Pipe.json as the cloud table, and start builds ThemeChooseActivity and runs its
 * looper. The tests read the ViewPager's themes, press apply on a page, and look at
 * InternalConfigs, the activity started, whether the picker finishes, ThemeAppliedEvent posts and
 * the storage permission dialog. All tests but the last grant WRITE_EXTERNAL_STORAGE first.
 */
package com.talsavia.piping.home.guide;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import billing.BillingManager;

import com.ss.aris.R;
import com.talsavia.piping.home.MainActivity;
import com.talsavia.piping.store.theme.ThemeItem;

import indi.shinado.piping.settings.InternalConfigs;

import indi.shinado.piping.pipes.impl.action.configuration.ThemeAppliedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeChooseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A row of the cloud table "Pipe" as the store publishes it. */
    private static JSONObject pipe(int sid, int type, String name, String pricing, String url) throws Exception {
        // objectId and updatedAt both come from sid, so sid 5023 gives "o5023" and 1700000005023.
        // A null pricing puts no pricing_en key at all, since JSONObject.put removes a key given
        // null. url carries the theme's settings as JSON text.
        return new JSONObject().put("objectId", "o" + sid).put("pId", sid).put("type", type)
                .put("name", name).put("author", "someone").put("url", url)
                .put("pricing_en", pricing).put("preview", "drawable://" + R.drawable.placeholder_theme)
                .put("lang", 3).put("enabled", true).put("targetVersion", 0)
                .put("updatedAt", 1700000000000L + sid);
    }

    /**
     * Overwrites the table with exactly the given rows as one UTF-8 JSON array, making the saas
     * folder first if needed. The tests call it before start().
     */
    private void publish(JSONObject... rows) throws Exception {
        File table = new File(app.getFilesDir(), "saas/Pipe.json");
        table.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(table)) {
            out.write(new JSONArray(java.util.Arrays.asList(rows)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private ThemeChooseActivity start() {
        // setup() runs create, start and resume, and idleFor then advances the main looper one
        // second so posted tasks, including ones delayed up to that second, run before the test
        // looks.
        ThemeChooseActivity activity = Robolectric.buildActivity(ThemeChooseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Theme names in the adapter's order; index n is the page applyPage(activity, n) applies.
     */
    private static List<String> themeNames(ThemeChooseActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        List<String> names = new ArrayList<>();
        for (ThemeItem theme : ((ThemeChooseActivity.ThemesAdapter) pager.getAdapter()).getThemes()) {
            names.add(theme.name);
        }
        return names;
    }

    /**
     * Jumps to the page without the scroll animation, presses apply, then runs a second of looper
     * time for what the click posts.
     */
    private static void applyPage(ThemeChooseActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page, false);
        activity.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Of the three rows only Neon joins the built-in Default. The type-1 row Clock and the type-5
     * row Old with the lower sid 5001 are left out, and a free theme's button reads apply.
     */
    @Test
    public void showsTheDefaultThemeAndTheNewerPublishedThemes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        publish(pipe(5023, 5, "Neon", null, "{}"), pipe(5001, 5, "Old", null, "{}"),
                pipe(6000, 1, "Clock", null, ""));

        ThemeChooseActivity activity = start();

        assertEquals(java.util.Arrays.asList("Default", "Neon"), themeNames(activity));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Default", ((TextView) pager.getChildAt(0).findViewById(R.id.intro)).getText().toString());
        assertEquals(activity.getString(R.string.apply), ((TextView) activity.findViewById(R.id.btn_apply)).getText().toString());
    }

    @Test
    public void applyingTheFreeDefaultThemeAppliesItAndGoesOnToTheMainScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InternalConfigs configs = new InternalConfigs(app);
        configs.setTextSize(20);

        ThemeChooseActivity activity = start();
        applyPage(activity, 0);

        assertEquals(11f, new InternalConfigs(app).getTextSize(), 0f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Gold costs $0.99 and is not marked bought, so apply changes nothing: the button shows the
     * price, the text size stays, no activity starts and the picker stays open.
     */
    @Test
    public void aPaidThemeThatIsNotBoughtIsNotApplied() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        publish(pipe(5024, 5, "Gold", "$0.99", "{\"a\":\"20\"}"));
        float size = new InternalConfigs(app).getTextSize();

        ThemeChooseActivity activity = start();
        applyPage(activity, 1);

        assertEquals("$0.99", ((TextView) activity.findViewById(R.id.btn_apply)).getText().toString());
        assertEquals(size, new InternalConfigs(app).getTextSize(), 0f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * EventBus subscriber counting ThemeAppliedEvent posts; EventBus needs the subscribing method
     * public.
     */
    public static class Applied {
        public int themes;

        @Subscribe
        public void on(ThemeAppliedEvent event) {
            themes++;
        }
    }

    @Test
    public void aBoughtThemeIsApplied() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // In url, "a" becomes the text size and "d" the font path, as the asserts below check. The
        // purchase is recorded before the activity starts.
        publish(pipe(5025, 5, "Ruby", "$0.99", "{\"a\":\"20\",\"d\":\"/f.ttf\",\"g\":\"true\"}"));
        BillingManager.markBought("theme_ruby_5025");

        ThemeChooseActivity activity = start();
        Applied applied = new Applied();
        // Registered only around the apply, so the count holds exactly the events from this press.
        EventBus.getDefault().register(applied);
        applyPage(activity, 1);
        EventBus.getDefault().unregister(applied);

        assertEquals(20f, new InternalConfigs(app).getTextSize(), 0f);
        assertEquals("/f.ttf", new InternalConfigs(app).getFontPath());
        assertEquals(1, applied.themes);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks a button of the most recent dialog, which must be an AlertDialog, and runs what the
     * click posted.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No permission is granted here, so start shows a dialog. The negative button goes on to
     * MainActivity and finishes; the positive one requests the permission with code 101, and a
     * denial only shows the denied toast and keeps the picker open.
     */
    @Test
    public void withoutStoragePermission_noGoesOnToTheMainScreen_aDenialOnlyTells() {
        ThemeChooseActivity declined = start();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(),
                shadowOf(declined).getNextStartedActivity().getComponent().getClassName());
        assertTrue(declined.isFinishing());

        ThemeChooseActivity asked = start();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, shadowOf(asked).getLastRequestedPermission().requestCode);
        // The denial is delivered by calling the result callback directly with PERMISSION_DENIED.
        asked.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(asked.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(asked.isFinishing());
    }
}
