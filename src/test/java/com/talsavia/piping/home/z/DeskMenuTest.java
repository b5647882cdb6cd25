/*
 * Tests the desk menus that list the folder's pipes. setUp installs two fake apps, saves one
 * ordered folder script row for each, builds a PipeManager, and hosts the menu in a bare Activity
 * whose whole content is one FrameLayout. Each test starts a menu and lays the frame out so the
 * RecyclerView has rows. It then taps rows with synthetic touches, calls the adapter's remove and
 * drag methods, or presses back, and checks started activities and the stored ScriptEntity rows.
 */
package com.talsavia.piping.home.z;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.ss.aris.R;
import com.talsavia.piping.application.ApplicationBaseAdapter;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import net.simonvt.menudrawer.MenuDrawer;

import indi.shinado.piping.InstalledApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeskMenuTest {

    /**
     * Package and activity joined by a comma: split apart for install, and stored whole as the
     * script's executable that the remove and drag tests compare against.
     */
    private static final String MAPS = "com.example.maps,com.example.maps.Main";
    private static final String MAIL = "com.example.mail,com.example.mail.Inbox";

    /**
     * One shared instance is handed to the package manager as the Maps icon, and the first test
     * expects this very object in the row's icon view.
     */
    private static final ColorDrawable MAPS_ICON = new ColorDrawable(Color.GREEN);

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private FrameLayout frame;
    private PipeManager pipeManager;

    @Before
    public void setUp() throws Exception {
        InstalledApps.install(MAPS.split(",")[0], MAPS.split(",")[1], "Maps");
        InstalledApps.install(MAIL.split(",")[0], MAIL.split(",")[1], "Mail");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.maps", MAPS_ICON);
        // The last argument orders the rows, Maps 0 before Mail 1; the drag test later reads them
        // back by cIndex.
        new ScriptEntity("Maps", MAPS, ScriptConvertor.convert(2, MAPS), 0).save();
        new ScriptEntity("Mail", MAIL, ScriptConvertor.convert(2, MAIL), 1).save();
        pipeManager = new PipeManager(app, null, new DefaultPipesLoader());

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The frame carries R.id.drawer and is the whole content view; the last test shows each
        // started menu leaves exactly one child in it.
        frame = new FrameLayout(activity);
        frame.setId(R.id.drawer);
        activity.setContentView(frame);
    }

    /**
     * Both rows appear in saved order, with Maps's label and icon. A tap on the Mail row starts
     * com.example.mail/.Inbox, and after setUnlocked(false) a tap starts nothing.
     */
    @Test
    public void theMenuListsTheFolderAndATapRunsAPipe() {
        AbsDeskMenu menu = start(new StaticFolderMenu(activity, pipeManager));
        RecyclerView list = activity.findViewById(R.id.menus);

        assertEquals(2, list.getChildCount());
        assertEquals("Maps", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("Mail", menu.getPipes().get(1).getDisplayName());
        ImageView icon = (ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.icon_group)).getChildAt(0);
        assertEquals(MAPS_ICON, icon.getDrawable());

        tap(list, list.getChildAt(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Inbox"), started.getComponent());

        menu.setUnlocked(false);
        tap(list, list.getChildAt(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Remove mode stops taps from launching. The row's remove button takes Maps off the list,
     * deletes its stored row leaving only Mail, and shows a dialog.
     */
    @Test
    public void inRemoveModeTheRemoveButtonTakesThePipeOffTheDesk() {
        start(new StaticFolderMenu(activity, pipeManager));
        RecyclerView list = activity.findViewById(R.id.menus);
        ((ApplicationBaseAdapter) list.getAdapter()).enableRemoveMode();
        idle();

        tap(list, list.getChildAt(0));
        assertNull(shadowOf(app).getNextStartedActivity());

        list.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        idle();

        assertEquals(1, list.getChildCount());
        List<ScriptEntity> rows = new Select().from(ScriptEntity.class).execute();
        assertEquals(1, rows.size());
        assertEquals(MAIL, rows.get(0).executable);
        assertNotNull(ShadowDialog.getLatestDialog());

        // a removal from elsewhere (upgrades, guides) leaves the list too
        pipeManager.removePipe(pipeManager.getFolderPipes().get(0));
        idle();
        assertEquals(0, list.getChildCount());
    }

    /**
     * Dragging Maps onto position 1 and ending the drag turns on remove mode and saves Mail before
     * Maps by cIndex. A fresh PipeManager also lists Mail first, so the order is stored and not
     * only held by the adapter.
     */
    @Test
    public void aDragEndStoresTheNewOrderAndTurnsOnRemoveMode() {
        start(new StaticFolderMenu(activity, pipeManager));
        RecyclerView list = activity.findViewById(R.id.menus);
        ApplicationBaseAdapter adapter = (ApplicationBaseAdapter) list.getAdapter();

        RecyclerView.ViewHolder maps = list.findViewHolderForAdapterPosition(0);
        adapter.onItemDragMoving(maps, list.findViewHolderForAdapterPosition(1));
        adapter.onItemDragEnd(maps);

        assertTrue(adapter.getRemoveMode());
        List<ScriptEntity> rows = new Select().from(ScriptEntity.class).orderBy("cIndex ASC").execute();
        assertEquals(MAIL, rows.get(0).executable);
        assertEquals(MAPS, rows.get(1).executable);
        assertEquals("Mail", new PipeManager(app, null, new DefaultPipesLoader()).getFolderPipes().get(0).getDisplayName());
    }

    /**
     * handleBack returns true only when it acts. First it leaves remove mode with the drawer still
     * open, next it closes the drawer, and with the drawer closed it returns false.
     */
    @Test
    public void backLeavesRemoveModeThenClosesTheDrawer() {
        DrawerFolderMenu menu = (DrawerFolderMenu) start(new DrawerFolderMenu(activity, pipeManager));
        MenuDrawer drawer = (MenuDrawer) frame.getChildAt(0);
        ApplicationBaseAdapter adapter = (ApplicationBaseAdapter) ((RecyclerView) activity.findViewById(R.id.menus)).getAdapter();
        assertFalse(menu.handleBack());

        drawer.openMenu(false);
        adapter.enableRemoveMode();
        assertTrue(menu.handleBack());
        assertFalse(adapter.getRemoveMode());
        assertEquals(MenuDrawer.STATE_OPEN, drawer.getDrawerState());

        assertTrue(menu.handleBack());
        // Two seconds of looper time let the drawer's close run until it reports STATE_CLOSED.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(MenuDrawer.STATE_CLOSED, drawer.getDrawerState());
        assertFalse(menu.handleBack());
    }

    /**
     * All three menu kinds, started in turn in one activity, must supply a ViewGroup widget
     * container, an editor holding editable_edit and editable_close, and widgetLayout. The frame
     * keeping one child means each start replaces what the previous menu put there.
     */
    @Test
    public void everyMenuGivesTheLauncherItsWidgetContainerAndEditor() {
        for (int i = 0; i < 3; i++) {
            AbsDeskMenu menu = i == 0 ? new DrawerFolderMenu(activity, pipeManager)
                    : i == 1 ? new StaticFolderMenu(activity, pipeManager) : new NoDrawerMenu(activity, pipeManager);
            menu.onStarted();
            assertTrue(activity.findViewById(menu.getWidgetContainerId()) instanceof ViewGroup);
            View editor = activity.findViewById(menu.getWidgetEditorId());
            assertNotNull(editor.findViewById(R.id.editable_edit));
            assertNotNull(editor.findViewById(R.id.editable_close));
            assertNotNull(activity.findViewById(R.id.widgetLayout));
            assertEquals(1, frame.getChildCount());
        }
    }

    /**
     * Starts the menu and lays it out, so its rows exist before the test reads them.
     */
    private AbsDeskMenu start(AbsDeskMenu menu) {
        menu.onStarted();
        idle();
        return menu;
    }

    /**
     * Measures and lays out the frame at exactly 480×800 by hand. RecyclerView creates its child
     * rows only during layout, so without this getChildCount stays 0; idle then runs what was
     * posted.
     */
    private void idle() {
        frame.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down and an up at the row's centre, in the list's coordinates, 50 ms apart with the
     * same down time. For example, a row at left 0, top 0, 480 wide and 100 high is tapped at
     * (240, 50).
     */
    private void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

}
