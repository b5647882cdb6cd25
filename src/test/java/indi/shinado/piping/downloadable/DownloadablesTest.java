/*
 * Robolectric tests of the store item model. GeneralEntity turns a record type into a concrete
 * item, and items save and load by server id. File names come from the item's kind, its server id
 * and the suffix of its URL. Pricing and purchase decide isFree, and a wallpaper counts as live
 * only when it has a class to run. Robolectric supplies the Android environment that save and
 * getById run in.
 */
package indi.shinado.piping.downloadable;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.FontItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.widgets.WidgetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadablesTest {

    @Test
    public void aStoreRecordBecomesTheItemOfItsType() {
        GeneralEntity entity = new GeneralEntity();
        // Type 8 gives a ConsoleItem. Trace of the sku: kind "console", lower-cased name "amber"
        // and server id 7 give "console_amber_7".
        entity.type = 8;
        entity.sid = 7;
        entity.name = "Amber";
        entity.url = "http://store/amber.csl";
        entity.className = "skin.Amber";
        entity.pricing = "$0.99";

        PayableDownloadable item = entity.createDownloadable();
        assertTrue(item instanceof ConsoleItem);
        assertEquals(7, item.getServerId());
        assertEquals("skin.Amber", item.getClassName());
        assertEquals("console_amber_7", item.getSku());

        // Type 4 has no item class, so no item is created.
        entity.type = 4;
        assertNull(entity.createDownloadable());
    }

    @Test
    public void aSavedWidgetIsFoundByItsServerId() {
        WidgetItem basic = new WidgetItem(12, "BASIC", "com.ss.basic.widget");
        // The preview string is stored and read back exactly as set.
        basic.preview = "drawable://2130837683";
        basic.save();

        WidgetItem found = new WidgetItem().getById(12);
        assertEquals("BASIC", found.name);
        assertEquals("com.ss.basic.widget", found.pkg);
        assertEquals("drawable://2130837683", found.getPreview());

        // A server id with no saved row gives null rather than an empty item.
        assertNull(new WidgetItem().getById(13));
        // rows of other kinds are not found by a widget's look-up
        assertNull(new ConsoleItem().getById(12));
    }

    @Test
    public void savingTheSameServerIdAgainReplacesTheRow() {
        ConsoleItem first = new ConsoleItem();
        first.sid = 3;
        first.versionCode = 1;
        first.save();
        ConsoleItem second = new ConsoleItem();
        second.sid = 3;
        second.versionCode = 2;
        // Saving a second item with server id 3 overwrites the first, so the stored row has
        // versionCode 2.
        second.save();

        ConsoleItem stored = new ConsoleItem().getById(3);
        assertEquals(2, stored.versionCode);
    }

    @Test
    public void fileNamesAreTheKindTheServerIdAndTheSuffixTheLoaderExpects() {
        // A widget's suffix is fixed at ".wgt", with no URL set.
        WidgetItem widget = new WidgetItem(5, "Clock", "com.clock");
        assertEquals("widget_5.wgt", widget.getFileName());

        ConsoleItem console = new ConsoleItem();
        console.sid = 9;
        // A console item takes its suffix from the URL: ".csl" here and ".png" below.
        console.url = "http://store/c9.csl";
        assertEquals("console_9.csl", console.getFileName());
        console.url = "http://store/frame.png";
        assertEquals("console_9.png", console.getFileName());

        LiveWallpaperItem wallpaper = new LiveWallpaperItem();
        wallpaper.sid = 4;
        // The dot in the "v1.2" folder does not leak into the suffix; only the file's own
        // extension counts.
        wallpaper.url = "http://store/v1.2/sea.jpg";
        assertEquals("wpp_4.jpg", wallpaper.getFileName());

        FontItem font = new FontItem();
        // Without an extension a font defaults to ".ttf"; the server id is unset, so it shows as
        // 0.
        font.url = "http://store/fonts/mono";
        assertEquals("font_0.ttf", font.getFileName());
        font.url = "http://store/fonts/mono.otf";
        assertEquals("font_0.otf", font.getFileName());

        KeyboardItem keyboard = new KeyboardItem();
        keyboard.sid = 2;
        // A keyboard's suffix is fixed at ".akb".
        assertEquals("keyboard_2.akb", keyboard.getFileName());
    }

    @Test
    public void anItemIsFreeOnlyWithoutAPriceAndAPurchaseMakesItFree() {
        WidgetItem widget = new WidgetItem(5, "Clock", "com.clock");
        // A new widget has no price, so it is free, and so is a null price. A price makes it paid,
        // pricing() returns that price, and purchase() makes the item free while the price stays
        // set.
        assertTrue(widget.isFree());
        widget.pricing = null;
        assertTrue(widget.isFree());

        widget.pricing = "$1.99";
        assertFalse(widget.isFree());
        assertEquals("$1.99", widget.pricing());

        widget.purchase();
        assertTrue(widget.isFree());
    }

    @Test
    public void aWallpaperIsLiveOnlyWithAClassToRun() {
        LiveWallpaperItem picture = new LiveWallpaperItem();
        picture.url = "http://store/sea.png";
        // An image URL alone does not make a wallpaper live; setting a class name does.
        assertFalse(picture.isLive());

        picture.className = "wpp.Rain";
        assertTrue(picture.isLive());
    }
}
