package com.talsavia.piping.store;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.ss.aris.R;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.settings.InternalConfigs;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ArisStoreFragmentTest extends StoreTestBase {

    @Test
    public void theStoreListsEachKindOfItemOnItsOwnCard() throws Exception {
        publish(row(5023, 5, "Neon", "", "{}"), row(7001, 7, "Keys", "", "http://127.0.0.1:1/k"),
                row(8001, 8, "Glass", "", "http://127.0.0.1:1/c"), row(1001, 1, "Clock", "", "http://127.0.0.1:1/w"));

        FragmentActivity store = openStore();

        assertEquals(Arrays.asList(store.getString(R.string.themes), store.getString(R.string.keyboard),
                store.getString(R.string.widgets), store.getString(R.string.console)), cardTitles(store));
    }

    @Test
    public void aFreeConsoleDownloadsIsSavedAndApplied() throws Exception {
        byte[] body = "console code".getBytes();
        publish(row(8001, 8, "Glass", "", url("/glass.csl", body)));
        FragmentActivity store = openStore();

        View row = firstRow(card(store, R.string.console));
        TextView get = row.findViewById(R.id.btn_get);
        assertEquals("GET", get.getText().toString());
        get.performClick();
        idle(3000);

        ConsoleItem saved = new Select().from(ConsoleItem.class).where("cId = ?", 8001).executeSingle();
        assertArrayEquals(body, Files.readAllBytes(new File(GlobalDefs.BASE_DIR + saved.getFileName()).toPath()));
        assertEquals(8001, new InternalConfigs(app).getConsoleWallpaper());
        assertEquals("APPLIED", get.getText().toString());
    }
}
