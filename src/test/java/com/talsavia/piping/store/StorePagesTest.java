/*
 * Follows the store from its main screen into the pages it opens: the theme and wallpaper
 * previews, the web page behind the banner with its pipe links and download dialog, a theme card
 * rebuilt by detaching it, and the theme upload form. Each test publishes rows, opens the store,
 * clicks through real views and dialogs, and then reads the outcome from the ActiveAndroid tables,
 * InternalConfigs, the recorded events and the backend's saved JSON.
 */
package com.talsavia.piping.store;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.ss.aris.R;
import com.talsavia.piping.store.theme.ApplyThemeEvent;
import com.talsavia.piping.store.theme.ThemeStoreFragment;
import com.talsavia.piping.store.web.DownloadableDialog;
import com.talsavia.piping.store.web.WebFragment;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.entity.PipesDAO;
import indi.shinado.piping.pipes.events.OnPipeAddEvent;
import indi.shinado.piping.settings.InternalConfigs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StorePagesTest extends StoreTestBase {

    /**
     * Clicks the given button of the newest support AlertDialog and idles 200 ms so its handler
     * runs; a framework dialog there would fail the cast.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(200);
    }

    private Activity open(FragmentActivity from) {
        // Takes the next intent that from's shadow recorded as started and builds that activity
        // through the base's follow.
        return follow(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void aThemePreviewGetsTheBundledItemsAndAppliesTheThemesSettings() throws Exception {
        // The theme row's url column carries the settings the theme applies: a of 20 becomes the
        // text size, and console_wallpaper names console row 8001, which the theme brings along.
        publish(row(5023, 5, "Neon", "", "{\"a\":\"20\",\"console_wallpaper\":\"8001\"}"),
                row(8001, 8, "Glass", "", url("/glass.csl", new byte[]{7})));
        FragmentActivity store = openStore();

        // Row 1 is clicked because the theme card lists two rows for a single published theme, as
        // aRecreatedThemeCardListsTheDefaultThemeOnce counts.
        row(card(store, R.string.themes), 1).findViewById(R.id.screenshot).performClick();
        FragmentActivity preview = (FragmentActivity) open(store);
        preview.findViewById(R.id.btn_apply).performClick();
        idle(300);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming downloads the bundled console, so three seconds are given for it to arrive.
        idle(3000);

        assertNotNull(new Select().from(ConsoleItem.class).where("cId = ?", 8001).executeSingle());
        assertEquals(20f, new InternalConfigs(app).getTextSize(), 0f);
        assertEquals(8001, new InternalConfigs(app).getConsoleWallpaper());
        assertTrue(events.get(events.size() - 1) instanceof ApplyThemeEvent);
        // Applying closes the dialog and finishes both the preview and the store beneath it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(preview.isFinishing());
        assertTrue(store.isFinishing());
    }

    @Test
    public void aWallpaperPreviewAppliesTheWallpaper() throws Exception {
        // The wallpaper row has an empty url, and applying it needs no confirming dialog, so 300
        // ms are enough.
        publish(row(3001, 3, "Sky", "", ""));
        FragmentActivity store = openStore();

        firstRow(card(store, R.string.wallpaper)).findViewById(R.id.screenshot).performClick();
        FragmentActivity preview = (FragmentActivity) open(store);
        preview.findViewById(R.id.btn_apply).performClick();
        idle(300);

        ApplyWallpaperEvent applied = (ApplyWallpaperEvent) events.get(events.size() - 1);
        assertEquals(LiveWallpaperItem.TYPE_WALLPAPER, applied.type);
        assertEquals("Sky", applied.item.name);
        assertNotNull(new Select().from(LiveWallpaperItem.class).where("cId = ?", 3001).executeSingle());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theBannerOpensItsPageWhoseLinkGetsItsPipe() throws Exception {
        String page = url("/promo.html", "<html></html>".getBytes());
        publish(row(10001, 10, "Promo", "", page), row(2001, 2, "Tip", "$0.99", url("/tip.dex", new byte[]{9})));
        FragmentActivity store = openStore();

        // Clicking the first child of the banner's first child starts the web activity for the
        // Promo row's page.
        ViewGroup banner = hosted(store).getView().findViewById(R.id.banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        FragmentActivity web = (FragmentActivity) open(store);
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // A download dialog built by hand for pipe 2001, with progress suppressed, still shows the
        // pipe's name.
        DownloadableDialog quiet = new DownloadableDialog(web, new PipeEntity(PipesDAO.findGeneralEntity(2001L)));
        quiet.setSuppressProgress(true);
        quiet.show(null);
        idle(300);
        assertEquals("Tip", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pipe_name)).getText().toString());

        WebFragment fragment = (WebFragment) hosted(web);
        assertTrue(fragment.handleAppUrl("aris://pipe?id=tip"));
        assertTrue(fragment.handleAppUrl("aris://pipe?id=2001"));
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_get).performClick();
        idle(1000);
        // The pipe is priced, so GET installs nothing until it is marked bought as pipe_tip_2001.
        assertEquals(null, PipesDAO.findPipeEntity(2001));

        billing.BillingManager.markBought("pipe_tip_2001");
        fragment.handleAppUrl("aris://pipe?id=2001");
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_get).performClick();
        idle(3000);
        // Once the pipe is bought, the same link's dialog installs it and posts OnPipeAddEvent.
        assertNotNull(PipesDAO.findPipeEntity(2001));
        assertTrue(events.get(events.size() - 1) instanceof OnPipeAddEvent);
    }

    @Test
    public void aRecreatedThemeCardListsTheDefaultThemeOnce() throws Exception {
        publish(row(5023, 5, "Neon", "", "{}"));
        FragmentActivity store = openStore();
        for (Fragment card : hosted(store).getChildFragmentManager().getFragments()) {
            if (card instanceof ThemeStoreFragment) {
                // Detaching and attaching the card rebuilds its view, and the list must still hold
                // two rows for the one published theme rather than a repeated default.
                card.getFragmentManager().beginTransaction().detach(card).commitNow();
                card.getFragmentManager().beginTransaction().attach(card).commitNow();
                RecyclerView list = card.getView().findViewById(R.id.recyclerView);
                assertEquals(2, list.getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void aThemeUploadSavesItsRecordAndScreenshotToTheBackend() throws Exception {
        publish(row(5023, 5, "Neon", "", "{}"));
        FragmentActivity store = openStore();
        File shot = new File(app.getCacheDir(), "shot.png");
        // A three-byte file in the cache serves as the picked screenshot and is compared after the
        // upload.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});

        // The card's sub-title starts the upload, and two dialogs are confirmed before the picker
        // result is handed over.
        card(store, R.string.themes).findViewById(R.id.sub_title).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        for (Fragment card : hosted(store).getChildFragmentManager().getFragments()) {
            if (card instanceof ThemeStoreFragment) {
                // The picker's result, carrying the file's URI, is delivered straight to the theme
                // card's onActivityResult.
                card.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
            }
        }
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.name)).setText("Mine");
        ((EditText) form.findViewById(R.id.author)).setText("me");
        ((EditText) form.findViewById(R.id.email)).setText("me@example.invalid");
        press(DialogInterface.BUTTON_POSITIVE);
        idle(1000);

        // The backend saves the record as the first object of the JSON array in
        // saas/ThemeLegacy.json, and its screenshot is a URI whose file holds the same three
        // bytes.
        JSONObject saved = new JSONArray(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "saas/ThemeLegacy.json").toPath()), StandardCharsets.UTF_8)).getJSONObject(0);
        assertEquals("Mine", saved.getString("name"));
        assertEquals("me", saved.getString("author"));
        String screenshot = saved.getString("screenshot");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(Uri.parse(screenshot).getPath()).toPath()));
    }
}
