package com.talsavia.piping.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ss.aris.R;
import com.talsavia.piping.home.guide.ThemeChooseActivity;
import com.talsavia.piping.utils.Methods;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the application, then the launcher activity of the manifest),
 * follows the activities it starts, answers their dialogs as a user would with the negative button
 * (no storage permission for the first-run theme chooser, unless STORAGE=yes, then "direct
 * launch"), and types into the home screen's input line. For the start command it also touches
 * and swipes as a finger does, types into fields, presses Back, follows the activities the app
 * starts and tells what is on the screen.
 */
public class LauncherDriver {

    /**
     * Every driver of a test shares this one application, which Robolectric builds anew for each
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity launcher;
    /**
     * The activities as they stand on the back stack, the top one last.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * How many toasts follow() has already reported, so each call tells only of one shown since.
     */
    private int toastsShown;
    /** FileDownloader's service, one for the whole run as the library is. */
    private static IBinder downloader;

    public ArisLauncher start() {
        // the update address: only the one the run gives (UPDATE_URL), else none is asked
        String updateUrl = System.getenv("UPDATE_URL");
        // commit() rather than apply() writes the value before the activity below is launched and
        // reads it; with UPDATE_URL unset an empty address is stored.
        app.getSharedPreferences("piping", 0).edit()
                .putString("updateUrl", updateUrl == null ? "" : updateUrl).commit();
        // Done before the first activity is built, so a bind the app makes while starting finds
        // the service.
        bindDownloadService(app);
        // A second start on the same driver begins a fresh stack; homeStarted() stays false until
        // ArisLauncher is built again.
        activities.clear();
        launcher = null;
        // No component here, so launch() resolves the launcher activity through the package
        // manager.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        goOnToHome(launch(main));
        return (ArisLauncher) launcher;
    }

    /**
     * Starts the app and runs it until the console shows its version line, then the given time
     * more.
     */
    public ArisLauncher startAndWaitForVersion(long settleMillis) {
        start();
        // "ersion " without its first letter matches "Version" and "version" alike.
        if (!runUntilShown("ersion " + Methods.getVersionName(), 15000)) {
            throw new IllegalStateException("the home screen shows no version line");
        }
        run(settleMillis);
        return (ArisLauncher) launcher;
    }

    /**
     * Android binds the app's services; Robolectric does not by itself, so FileDownloader's
     * download service is built once for the whole run, as the library keeps it, and handed over.
     */
    public static void bindDownloadService(Application app) {
        if (downloader == null) {
            // Static, so the binder outlives each test's application and is created only on the
            // first call.
            downloader = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                    .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class));
        }
        // The binder is registered again on every call because each test's application is new.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloader);
    }

    /**
     * LaunchActivity opens the theme chooser on the very first start: its storage-permission
     * dialog is answered "no", which goes on to MainActivity, whose dialog is answered "direct
     * launch"; later starts go to MainActivity at once. With STORAGE=yes the chooser's question is
     * answered yes, the permission granted, and the run stays at the chooser until it goes on.
     */
    private void goOnToHome(Activity current) {
        // At most ten hops. If home is not reached by then, this returns without an error and
        // homeStarted() stays false.
        for (int i = 0; i < 10 && !(current instanceof ArisLauncher); i++) {
            // Gives the activity time to show its dialog or start the next one.
            run(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog may return a dialog already dismissed, so only one still showing is
            // answered.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                if (current instanceof ThemeChooseActivity && "yes".equals(System.getenv("STORAGE"))) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    run(100);
                    // the system's permission screen, answered "allow"
                    ShadowActivity.IntentForResult asked;
                    // Earlier requests started for a result are skipped until the permission
                    // request is found.
                    do {
                        asked = shadowOf(current).getNextStartedActivityForResult();
                    } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction()));
                    String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowOf(app).grantPermissions(names);
                    // A zero-filled array reports every permission as granted, because
                    // PERMISSION_GRANTED is 0.
                    current.onRequestPermissionsResult(asked.requestCode, names, new int[names.length]);
                    run(1000);
                    // The run stays at the chooser and launcher stays null; follow() does not call
                    // goOnToHome while the chooser is on top.
                    return;
                }
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                run(100);
            }
            // An activity the current one started comes first; one started through the application
            // context is the fallback.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException(current.getClass().getSimpleName() + " started nothing");
            }
            current = launch(next);
        }
        // Clears finished activities left under the new top, such as LaunchActivity.
        dropFinishedBelowTop();
    }

    /**
     * Builds the activity as Android does and drives it instead of the app's home screen.
     */
    public <T extends Activity> T start(Class<T> type) {
        // The given activity becomes the one input(), console() and pressBack() act on, even when
        // it is not ArisLauncher.
        launcher = launch(new Intent(app, type));
        return type.cast(launcher);
    }

    private Activity launch(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An explicit component wins. Otherwise the activity the package manager resolves is used.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // The old top is paused and stopped as it is covered, unless it is already finishing
            // or destroyed.
            if (!activities.isEmpty() && !top().isFinishing() && !top().isDestroyed()) {
                activities.get(activities.size() - 1).pause().stop();
            }
            // setup() takes the new activity through create, start and resume and makes it
            // visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            if (controller.get() instanceof ArisLauncher) {
                launcher = controller.get();
            }
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not built", e);
        }
    }

    /**
     * Whether the home screen has started (with STORAGE=yes the run stays at the theme chooser
     * first).
     */
    public boolean homeStarted() {
        return launcher != null;
    }

    /**
     * Throws when nothing has been launched yet.
     */
    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private void dropFinishedBelowTop() {
        // Walks from the second-from-top downward, so a removal never shifts an entry still to be
        // visited. The top stays even when it is finishing, because follow() handles that case.
        for (int i = activities.size() - 2; i >= 0; i--) {
            if (activities.get(i).get().isFinishing() && !activities.get(i).get().isDestroyed()) {
                activities.remove(i).destroy();
            }
        }
    }

    /**
     * Runs one action of the start command: ":tap X", ":longtap X" (X a view's id name, or the
     * text or description it shows; a finger's touch at its centre; or a point "X,Y" of the
     * screen in dp), ":swipe X1,Y1 X2,Y2", ":back", ":scroll", ":text X" (typed into a field of
     * the topmost window), ":wait MS", ":shot NAME"; anything else is typed with Enter. Then it
     * follows the activities the app started and returns what it saw.
     */
    public List<String> act(String line) throws IOException {
        // Splits only at the first space, so ":text a b" types "a b".
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        // Only lines starting with ':' are commands. An unknown ':' word falls to default and is
        // typed like any other line.
        switch (line.startsWith(":") ? parts[0] : "") {
            case ":tap":
            case ":longtap":
                // A long tap holds 300 ms past the long-press timeout, so the long press has fired
                // before the finger lifts.
                long hold = parts[0].equals(":tap") ? 50 : ViewConfiguration.getLongPressTimeout() + 300;
                // Only whole-number points count. The same point is given as start and end, so the
                // finger does not move.
                if (arg.matches("\\d+,\\d+")) {
                    touchAt(arg, arg, hold);
                    break;
                }
                View view = find(arg);
                if (view == null) {
                    return follow("no view shows " + arg);
                }
                int[] at = new int[2];
                view.getLocationInWindow(at);
                // The view's centre in window coordinates, which is why the touch goes to its root
                // view.
                float x = at[0] + view.getWidth() / 2f;
                float y = at[1] + view.getHeight() / 2f;
                swipe(view.getRootView(), x, y, x, y, hold);
                run(1000);
                break;
            case ":swipe":
                // Expects exactly two points separated by one space, and lifts at once.
                String[] ends = arg.split(" ");
                touchAt(ends[0], ends[1], 0);
                break;
            case ":scroll":
                if (!scroll()) {
                    return follow("nothing scrolls");
                }
                break;
            case ":text":
                View window = topWindow();
                View field = window.findFocus();
                field = field instanceof EditText ? field : first(window, shown -> shown instanceof EditText);
                if (field == null) {
                    return follow("no field to type into");
                }
                typeInto((EditText) field, arg);
                break;
            case ":back":
                back();
                break;
            case ":wait":
                // A non-number here throws NumberFormatException.
                run(Long.parseLong(arg.trim()));
                break;
            case ":shot":
                // The path is relative to the working directory.
                screenshot(new File("target/" + arg.trim() + ".png"));
                break;
            default:
                return follow("results before Enter: " + type(line));
        }
        return follow();
    }

    /**
     * What follow() sees, after a line on what the action met.
     */
    private List<String> follow(String met) {
        List<String> seen = follow();
        seen.add(0, met);
        return seen;
    }

    /**
     * A finger put down at the point "X,Y" (dp of the screen) on the topmost window there, moved
     * to the point "X,Y" given second and lifted after the given time.
     */
    private void touchAt(String from, String to, long holdMillis) {
        // Both points are in screen pixels. Each is made window-relative by subtracting the
        // window's origin.
        float[] start = pixels(from), end = pixels(to);
        List<View> windows = windows();
        // Tries the topmost window first. The bottom window (i == 0) takes the touch when no
        // window contains the point.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            float[] origin = origin(window);
            if (i == 0 || start[0] >= origin[0] && start[0] < origin[0] + window.getWidth()
                    && start[1] >= origin[1] && start[1] < origin[1] + window.getHeight()) {
                swipe(window, start[0] - origin[0], start[1] - origin[1], end[0] - origin[0], end[1] - origin[1],
                        holdMillis);
                run(1000);
                return;
            }
        }
    }

    /** The point "X,Y" given in dp, in pixels of the screen. */
    private float[] pixels(String point) {
        float density = app.getResources().getDisplayMetrics().density;
        String[] xy = point.split(",");
        // For example, with density 2 the point "100,50" becomes 200,100 pixels.
        return new float[] {Float.parseFloat(xy[0]) * density, Float.parseFloat(xy[1]) * density};
    }

    /**
     * A finger put down on the window at one point, moved to another in small steps over a third
     * of a second and lifted after the given time.
     */
    private void swipe(View window, float fromX, float fromY, float toX, float toY, long holdMillis) {
        // Every event of the gesture carries this same down time.
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Sixteen moves 20 ms apart take about 320 ms. From x 0 to 160, each step moves 10 px. A
        // tap gets no moves.
        for (int step = 1; step <= 16 && (fromX != toX || fromY != toY); step++) {
            run(20);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 16, fromY + (toY - fromY) * step / 16, 0));
        }
        // For a long tap, the long press fires during this wait.
        run(holdMillis);
        long up = SystemClock.uptimeMillis();
        // held still before it is lifted, so a list moves by the way the finger went, without a fling
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_MOVE, toX, toY, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Moves the topmost window's pager to its next page, or its scrolling list on by one screen.
     */
    private boolean scroll() {
        View window = topWindow();
        // Takes the first match in depth order: a pager with a next page, or any view that can
        // scroll down.
        View list = first(window, shown -> shown instanceof ViewPager && shown.canScrollHorizontally(1)
                || shown.canScrollVertically(1));
        if (list == null) {
            return false;
        }
        if (list instanceof ViewPager) {
            ((ViewPager) list).setCurrentItem(((ViewPager) list).getCurrentItem() + 1, false);
        } else {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f;
            // Drags from 1 px above the list's bottom to 1 px below its top, so the list moves
            // about its own height. The 300 ms hold keeps it from flinging.
            swipe(window, x, at[1] + list.getHeight() - 1, x, at[1] + 1, 300);
        }
        run(1000);
        return true;
    }

    /**
     * Presses Back in the topmost window: a dialog or popup, else the top activity.
     */
    private void back() {
        View window = topWindow();
        // Both halves of the key press are sent, since a window may act on either one.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(500);
    }

    /**
     * The activities the app started since the last call (each built one of this app is
     * launched), the top activity, and the texts of open dialogs, popups and toasts.
     */
    public List<String> follow() {
        List<String> seen = new ArrayList<>();
        Intent next;
        boolean changed = true;
        // Repeats while a finished top was popped, because resuming the activity below may start
        // or finish more.
        while (changed) {
            changed = false;
            // Drains every start the application recorded since the last call.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // info is null when nothing resolves the intent; that is reported as "no
                // activity".
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                ComponentName component = next.getComponent() != null ? next.getComponent()
                        : info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                String built;
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    try {
                        // An activity of this package can be declared but not on the test
                        // classpath; it is then only reported, not launched.
                        Class.forName(component.getClassName());
                        built = "launched";
                    } catch (ClassNotFoundException e) {
                        built = "not built";
                    }
                } else if (component == null) {
                    built = "no activity";
                } else {
                    built = "other app";
                }
                seen.add("started: action=" + next.getAction() + " component="
                        + (component == null ? null : component.getClassName()) + " data=" + next.getData()
                        + " extras=" + extras(next.getExtras()) + " (" + built + ")");
                if (built.equals("launched")) {
                    launch(next);
                    run(1000);
                }
            }
            dropFinishedBelowTop();
            // A finished top is destroyed and the one below restarted, as Back would. The last
            // remaining activity is never removed.
            if (activities.size() > 1 && top().isFinishing()) {
                activities.remove(activities.size() - 1).destroy();
                activities.get(activities.size() - 1).restart().resume();
                run(500);
                changed = true;
            }
        }
        // Goes on toward home once the start has left the theme chooser.
        if (launcher == null && !(top() instanceof ThemeChooseActivity)) {
            goOnToHome(top());
        }
        seen.add("activity: " + top().getClass().getName());
        seen.add("screen: " + shown(top().getWindow().getDecorView()));
        for (View window : windows()) {
            if (window != top().getWindow().getDecorView()) {
                seen.add("window: " + shown(window));
            }
        }
        // Only the latest toast is told, even when several were shown since the last call.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            seen.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return seen;
    }

    private static String extras(Bundle extras) {
        if (extras == null) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : extras.keySet()) {
            // A comma goes before every entry but the first. Once anything follows "{", the length
            // is more than 1.
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(extras.get(key));
        }
        return text.append('}').toString();
    }

    /**
     * The root views of the top activity's window and of the windows shown over it (dialogs,
     * popups), the topmost last.
     */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            // WindowManagerGlobal and its mViews field are hidden platform internals, reached
            // through reflection. They list the root views in the order they were added.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
                // Reaching the top activity's window drops everything added before it, including
                // the windows of covered activities and their dialogs.
                if (view == top().getWindow().getDecorView()) {
                    shown.clear();
                }
                if (view.isShown()) {
                    shown.add(view);
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View topWindow() {
        List<View> windows = windows();
        // Throws when no window is shown.
        return windows.get(windows.size() - 1);
    }

    /**
     * The shown view, in the topmost window first, whose id is named so, or else that shows the text.
     */
    public View find(String name) {
        // getIdentifier returns 0 when no id has this name, and the search then goes by text
        // alone.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id == 0 ? null : windows.get(i).findViewById(id);
            // An id that matches a view which is off screen falls back to the text search.
            if (view == null || !onScreen(view)) {
                view = find(windows.get(i), name);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        // Compares the whole content description or the whole text, not a part of it.
        return first(view, shown -> text.equals(String.valueOf(shown.getContentDescription()))
                || shown instanceof TextView && text.contentEquals(((TextView) shown).getText()));
    }

    /**
     * The first view on the screen, the view or one in it, that passes the test.
     */
    private static View first(View view, Predicate<View> test) {
        // A view off screen is skipped together with everything inside it. Otherwise the search is
        // depth-first, parent before children.
        if (!onScreen(view)) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whether some of the view is on the screen, not hidden, scrolled or slid away.
     */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect is false when clipping hides all of the view.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * The texts that the view's shown children show, but for the home screen's console and result
     * chips.
     */
    public static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // The console and chips are left out only in ArisLauncher's own window, and only those two
        // by id.
        if (!onScreen(view) || view.getContext() instanceof ArisLauncher
                && view.getRootView() == ((Activity) view.getContext()).getWindow().getDecorView()
                && (view.getId() == R.id.recyclerView || view.getId() == R.id.selections)) {
            return texts;
        }
        // Empty TextViews add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Lets the app run for about the given time: background threads (typing) go on, and the
     * main thread works off what they post.
     */
    public void run(long millis) {
        // Uses real time with real sleeps, so background threads progress alongside. Each 20 ms
        // sleep is matched by 20 ms of the main looper's clock, which is also what SystemClock
        // reports.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Runs the app until the console shows the text, or gives up after the timeout.
     */
    public boolean runUntilShown(String text, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            // Checked before running, so text already shown returns at once. After that it checks
            // about every 100 ms.
            for (String line : console()) {
                if (line.contains(text)) {
                    return true;
                }
            }
            run(100);
        }
        return false;
    }

    /**
     * Types a line into the input line, key by key, then presses Enter.
     */
    public List<String> type(String line) {
        typeOnly(line);
        // The chips are read before Enter is pressed. The returned list is what they showed for
        // the typed text.
        List<String> found = results();
        input().onEditorAction(EditorInfo.IME_ACTION_GO);
        run(1500);
        return found;
    }

    public void typeOnly(String line) {
        typeInto(input(), line);
    }

    private void typeInto(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // One character at a time, so the app sees a separate text change for each key, 30 ms
            // apart.
            field.append(String.valueOf(c));
            run(30);
        }
        run(300);
    }

    public void destroy() {
        // Ends only the top activity, which is the home screen when nothing is open over it.
        activities.remove(activities.size() - 1).pause().stop().destroy();
    }

    public void pressBack() {
        // Goes straight to the launcher's onKeyDown, not through the top window as back() does.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(200);
    }

    private EditText input() {
        return (EditText) launcher.findViewById(R.id.input);
    }

    public String inputLine() {
        return ((TextView) launcher.findViewById(R.id.inputDisplay)).getText().toString();
    }

    /**
     * The lines the console shows.
     */
    public List<String> console() {
        return texts(launcher.findViewById(R.id.recyclerView));
    }

    /**
     * The result chips.
     */
    public List<String> results() {
        return texts(launcher.findViewById(R.id.selections));
    }

    /**
     * Pauses the home screen as leaving it does, then resumes it.
     */
    public void pause() {
        // Acts on the top activity, which is the home screen only while nothing is over it.
        activities.get(activities.size() - 1).pause();
    }

    public void resume() {
        activities.get(activities.size() - 1).resume();
    }

    /**
     * The texts that a view and its children show.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike shown(), this keeps hidden views and empty texts.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Saves the top activity with its dialogs and popups drawn over it.
     */
    public void screenshot(File file) throws IOException {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : windows()) {
            // Only real windows are drawn over the activity, each moved to its place on the
            // screen.
            if (window != root && window.getLayoutParams() instanceof WindowManager.LayoutParams) {
                float[] origin = origin(window);
                canvas.save();
                canvas.translate(origin[0], origin[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Where the window stands on the screen: a dialog in the middle, a popup at its position, the
     * activity's own window at the top left.
     */
    private float[] origin(View window) {
        View root = top().getWindow().getDecorView();
        if (window == root || !(window.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return new float[] {0, 0};
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // CENTER combines both centring bits, so a window centred on one axis only takes params.x
        // and params.y. For example, root 1080 and dialog 800 wide give x = 140.
        boolean centered = (params.gravity & android.view.Gravity.CENTER) == android.view.Gravity.CENTER;
        return new float[] {centered ? (root.getWidth() - window.getWidth()) / 2f : params.x,
                centered ? (root.getHeight() - window.getHeight()) / 2f : params.y};
    }
}
