package com.talsavia.piping.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the application, then the launcher activity of the manifest),
 * follows the activities it starts, answers their dialogs as a user would with the negative button
 * (no storage permission for the first-run theme chooser, then "direct launch"), and
 * types into the home screen's input line. For the start command it also taps views, presses Back,
 * follows the activities the app starts and tells what is on the screen.
 */
public class LauncherDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity launcher;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int toastsShown;

    public ArisLauncher start() {
        // the update address: only the one the run gives (UPDATE_URL), else none is asked
        String updateUrl = System.getenv("UPDATE_URL");
        app.getSharedPreferences("piping", 0).edit()
                .putString("updateUrl", updateUrl == null ? "" : updateUrl).commit();
        activities.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // LaunchActivity opens the theme chooser on the very first start: its storage-permission
        // dialog is answered "no", which goes on to MainActivity, whose dialog is answered "direct
        // launch"; later starts go to MainActivity at once
        Activity current = launch(main);
        for (int i = 0; i < 10 && !(current instanceof ArisLauncher); i++) {
            run(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                run(100);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException(current.getClass().getSimpleName() + " started nothing");
            }
            current = launch(next);
        }
        launcher = current;
        dropFinishedBelowTop();
        return (ArisLauncher) current;
    }

    /**
     * Builds the activity as Android does and drives it instead of the app's home screen.
     */
    public <T extends Activity> T start(Class<T> type) {
        launcher = launch(new Intent(app, type));
        return type.cast(launcher);
    }

    private Activity launch(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            if (!activities.isEmpty() && !top().isFinishing() && !top().isDestroyed()) {
                activities.get(activities.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not built", e);
        }
    }

    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private void dropFinishedBelowTop() {
        for (int i = activities.size() - 2; i >= 0; i--) {
            if (activities.get(i).get().isFinishing() && !activities.get(i).get().isDestroyed()) {
                activities.remove(i).destroy();
            }
        }
    }

    /**
     * Runs one action of the start command: ":tap X", ":longtap X" (X a view's id name, or the
     * text or description it shows), ":back", ":wait MS", ":shot NAME"; anything else is typed
     * with Enter. Then it follows the activities the app started and returns what it saw.
     */
    public List<String> act(String line) throws IOException {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (line.startsWith(":") ? parts[0] : "") {
            case ":tap":
            case ":longtap":
                View view = find(arg);
                if (view == null) {
                    List<String> seen = follow();
                    seen.add(0, "no view shows " + arg);
                    return seen;
                } else if (parts[0].equals(":tap")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
                run(1000);
                break;
            case ":back":
                back();
                break;
            case ":wait":
                run(Long.parseLong(arg.trim()));
                break;
            case ":shot":
                screenshot(new File("target/" + arg.trim() + ".png"));
                break;
            default:
                type(line);
        }
        return follow();
    }

    /**
     * Presses Back in the topmost window: a dialog or popup, else the top activity.
     */
    private void back() {
        List<View> windows = windows();
        View window = windows.get(windows.size() - 1);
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
        while (changed) {
            changed = false;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                ComponentName component = next.getComponent() != null ? next.getComponent()
                        : info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                String built;
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    try {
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
            if (activities.size() > 1 && top().isFinishing()) {
                activities.remove(activities.size() - 1).destroy();
                activities.get(activities.size() - 1).restart().resume();
                run(500);
                changed = true;
            }
        }
        seen.add("activity: " + top().getClass().getName());
        seen.add("screen: " + shown(top().getWindow().getDecorView()));
        for (View window : windows()) {
            if (window != top().getWindow().getDecorView()) {
                seen.add("window: " + shown(window));
            }
        }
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
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> shown = new ArrayList<>();
            for (View view : (List<View>) views.get(instance)) {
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

    /**
     * The shown view, in the topmost window first, whose id is named so, or else that shows the text.
     */
    public View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id == 0 ? null : windows.get(i).findViewById(id);
            if (view == null || !view.isShown()) {
                view = find(windows.get(i), name);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts that the view's shown children show, but for the home screen's console and result
     * chips.
     */
    public static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || view.getContext() instanceof ArisLauncher
                && (view.getId() == R.id.recyclerView || view.getId() == R.id.selections)) {
            return texts;
        }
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
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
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
        List<String> found = results();
        input().onEditorAction(EditorInfo.IME_ACTION_GO);
        run(1500);
        return found;
    }

    public void typeOnly(String line) {
        for (char c : line.toCharArray()) {
            input().append(String.valueOf(c));
            run(30);
        }
        run(300);
    }

    public void destroy() {
        activities.remove(activities.size() - 1).pause().stop().destroy();
    }

    public void pressBack() {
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
            if (window != root && window.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                boolean centered = (params.gravity & android.view.Gravity.CENTER) == android.view.Gravity.CENTER;
                canvas.save();
                canvas.translate(centered ? (root.getWidth() - window.getWidth()) / 2f : params.x,
                        centered ? (root.getHeight() - window.getHeight()) / 2f : params.y);
                window.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
