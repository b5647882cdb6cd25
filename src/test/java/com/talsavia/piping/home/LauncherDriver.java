package com.talsavia.piping.home;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the application, then the launcher activity of the manifest),
 * follows the activities it starts, answers their dialogs as a user would with the negative button
 * (no storage permission for the first-run theme chooser, then "direct launch"), and
 * types into the home screen's input line.
 */
public class LauncherDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity launcher;

    public ArisLauncher start() {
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
        return (ArisLauncher) current;
    }

    /**
     * Builds the activity as Android does and drives it instead of the app's home screen.
     */
    public <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
        launcher = activity;
        return activity;
    }

    private Activity launch(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not built", e);
        }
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

    private static List<String> texts(View view) {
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

    public void screenshot(File file) throws IOException {
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
