/*
 * Checks the store's main screen against a published table: which cards appear, how their rows
 * read, and what a row's GET button does for free, paid and unreachable items. Each test publishes
 * rows, opens the store and clicks through the real views. Results are read from the ActiveAndroid
 * tables, from InternalConfigs and from the events the base records. Downloads run on other
 * threads, so each click is followed by an idle of real time before anything is asserted.
 */
package com.talsavia.piping.store;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import billing.BillingManager;

import com.activeandroid.query.Select;
import com.ss.aris.R;
import com.talsavia.piping.home.LauncherDriver;
import com.talsavia.piping.home.RestartEvent;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleApplyEvent;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArisStoreFragmentTest extends StoreTestBase {

    @Test
    public void theStorePipeOpensTheStoreWithACardForEachKindOfItem() throws Exception {
        // Rows are published with the console before the widget, yet the cards come out as themes,
        // keyboard, widgets, console, so card order follows the kind of item, not the table. The
        // theme row's url column holds a JSON object rather than a link.
        publish(row(5023, 5, "Neon", "", "{}"), row(7001, 7, "Keys", "", url("/k", new byte[1])),
                row(8001, 8, "Glass", "", url("/c", new byte[1])), row(1001, 1, "Clock", "", url("/w", new byte[1])));
        LauncherDriver driver = new LauncherDriver();
        driver.start();
        driver.type("store");

        // Typing store only starts an intent, and follow builds the activity it names.
        FragmentActivity store = (FragmentActivity) follow(shadowOf(app).getNextStartedActivity());

        assertEquals(Arrays.asList(store.getString(R.string.themes), store.getString(R.string.keyboard),
                store.getString(R.string.widgets), store.getString(R.string.console)), cardTitles(store));
        // The row's label joins the item's name with the author that row gives every record, which
        // yields "Glass by someone".
        assertEquals("Glass by someone", ((TextView) firstRow(card(store, R.string.console)).findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void aFreeConsoleDownloadsIsSavedAndApplied() throws Exception {
        byte[] body = "console code".getBytes();
        publish(row(8001, 8, "Glass", "", url("/glass.csl", body)));
        FragmentActivity store = openStore();

        TextView get = firstRow(card(store, R.string.console)).findViewById(R.id.btn_get);
        assertEquals("GET", get.getText().toString());
        get.performClick();
        // Three seconds of idling lets the download from the local server finish and the item be
        // saved and applied.
        idle(3000);

        ConsoleItem saved = new Select().from(ConsoleItem.class).where("cId = ?", 8001).executeSingle();
        // The saved file, found under GlobalDefs.BASE_DIR by the record's file name, holds exactly
        // the bytes that were served.
        assertArrayEquals(body, Files.readAllBytes(new File(GlobalDefs.BASE_DIR + saved.getFileName()).toPath()));
        assertEquals(8001, new InternalConfigs(app).getConsoleWallpaper());
        // The first event since the bus was replaced in set-up is the console apply.
        assertTrue(events.get(0) instanceof ConsoleApplyEvent);
        assertEquals("APPLIED", get.getText().toString());
    }

    @Test
    public void aFreeWidgetIsAppliedAndAKeyboardAsksToRestartOnTheArisKeyboard() throws Exception {
        publish(row(1001, 1, "Clock", "", url("/clock.wgt", new byte[]{1, 2})),
                row(7001, 7, "Keys", "", url("/keys.kbd", new byte[]{3})));
        FragmentActivity store = openStore();

        firstRow(card(store, R.string.widgets)).findViewById(R.id.btn_get).performClick();
        idle(3000);
        assertEquals(1001, new InternalConfigs(app).getWidgetId());
        assertTrue(events.get(events.size() - 1) instanceof WidgetApplyEvent);
        assertEquals(1, new Select().from(WidgetItem.class).execute().size());

        firstRow(card(store, R.string.keyboard)).findViewById(R.id.btn_get).performClick();
        // A keyboard is not applied at once: a framework AlertDialog asks first, and only its
        // positive button sets the theme and input method and posts a restart.
        idle(3000);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The keyboard theme is stored under the item's name, Keys, not under its id 7001.
        assertEquals("Keys", new InternalConfigs(app).getKeyboardTheme());
        assertEquals(1, new InternalConfigs(app).getInputMethod());
        assertTrue(events.get(events.size() - 1) instanceof RestartEvent);
        assertEquals(1, new Select().from(KeyboardItem.class).execute().size());
    }

    @Test
    public void aPaidItemStaysLockedUntilATestMarksItBought() throws Exception {
        publish(row(1002, 1, "Gold", "$0.99", url("/gold.wgt", new byte[1])));
        FragmentActivity store = openStore();

        TextView button = firstRow(card(store, R.string.widgets)).findViewById(R.id.btn_get);
        // A priced item's button shows the price, and clicking it downloads nothing, saves no item
        // and posts no event.
        assertEquals("$0.99", button.getText().toString());
        button.performClick();
        idle(1000);
        assertEquals("$0.99", button.getText().toString());
        assertNull(new Select().from(WidgetItem.class).executeSingle());
        assertTrue(events.isEmpty());

        // After the purchase is marked, a fresh store is opened, and its button then offers GET.
        BillingManager.markBought("widget_gold_1002");
        store = openStore();
        assertEquals("GET", ((TextView) firstRow(card(store, R.string.widgets)).findViewById(R.id.btn_get)).getText().toString());
    }

    @Test
    public void aFailedDownloadLeavesTheItemToGetAgain() throws Exception {
        // Nothing is registered under /missing.csl, so the local server answers 404.
        publish(row(8002, 8, "Gone", "", "http://127.0.0.1:" + port() + "/missing.csl"));
        FragmentActivity store = openStore();

        TextView get = firstRow(card(store, R.string.console)).findViewById(R.id.btn_get);
        get.performClick();
        idle(3000);

        // The failed download shows a toast and restores GET, leaving no record and no event
        // behind.
        assertEquals("GET", get.getText().toString());
        assertNull(new Select().from(ConsoleItem.class).executeSingle());
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(events.isEmpty());
    }

    @Test
    public void anEmptyTableShowsNoCardAndAFailedQueryAsksToUpdate() throws Exception {
        publish();
        assertEquals(Collections.emptyList(), cardTitles(openStore()));

        // Text that is not a JSON array makes the query fail: no cards, a please-update dialog,
        // the store stays open and the refresh spinner stops.
        writeTable("not a table");
        FragmentActivity store = openStore();
        assertEquals(Collections.emptyList(), cardTitles(store));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(store.getString(R.string.please_update),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(store.isFinishing());
        assertFalse(((SwipeRefreshLayout) hosted(store).getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}
