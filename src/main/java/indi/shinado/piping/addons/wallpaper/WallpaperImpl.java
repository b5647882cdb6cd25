/*
 * Keeps the window background in step with InternalConfigs: the system wallpaper while the
 * wallpaper flag is set, else the stored colour. A colour picked in the dialog is stored and then
 * reapplied. A picked image comes back through the console's activity-result request, is loaded
 * with WrapImageLoader and set as the system wallpaper; then the flag is turned on and the
 * background reapplied. Failures are written to the console as input lines.
 */
package indi.shinado.piping.addons.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.IWallpaper;
import com.ss.aris.open.console.impl.ResultCallback;

import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.utils.WrapImageLoader;

import java.io.IOException;

/**
 * The home screen's background: a colour, or the system wallpaper shown through the window; a
 * picked image becomes the system wallpaper.
 */
public class WallpaperImpl {

    private final Activity activity;
    private final Console console;
    private final InternalConfigs configs;

    public WallpaperImpl(Activity activity, Console console, InternalConfigs configs) {
        this.activity = activity;
        this.console = console;
        this.configs = configs;
    }

    public void applyBackground() {
        if (configs.isWallpaperSet()) {
            activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
        } else {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(configs.getBackgroundColor()));
        }
    }

    /**
     * The colour is stored before reapplying, but it only shows while the wallpaper flag is off,
     * because applyBackground prefers the wallpaper.
     */
    public void setBackgroundColor(int color) {
        configs.setBackgroundColor(color);
        applyBackground();
    }

    public void selectBackgroundColor(final IWallpaper.OnBackgroundColorSelectListener listener) {
        // The picker opens at the stored colour. On OK the colour is applied first and only then
        // is the listener told, if there is one.
        ColorPickerDialogBuilder.with(activity)
                .initialColor(configs.getBackgroundColor())
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(12)
                .setPositiveButton(activity.getString(R.string.ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] allColors) {
                        setBackgroundColor(color);
                        if (listener != null) {
                            listener.onBackgroundColorSelected(color);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Lets the user pick an image, which becomes the wallpaper.
     */
    public void selectWallpaper() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        console.requestResult(intent, new ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // A cancelled pick, or one without a uri, does nothing; the content uri's string
                // is what gets loaded.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    loadWallpaper(data.getData().toString(), null);
                }
            }
        });
    }

    public void loadWallpaper(String path, final IWallpaper.OnWallpaperLoadedListener listener) {
        WrapImageLoader.getInstance().loadImage(path, new WrapImageLoader.OnImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                try {
                    // If setBitmap throws IOException, the flag stays as it was and an error line
                    // is shown, but the listener below is still called.
                    WallpaperManager.getInstance(activity).setBitmap(bitmap);
                    configs.setWallpaperEnabled(true);
                    applyBackground();
                } catch (IOException e) {
                    console.input("IO Error. " + e.getMessage());
                }
                if (listener != null) {
                    listener.onWallpaperLoadedListener();
                }
            }

            @Override
            public void onLoadFailed() {
                // On a failed load the listener is never called.
                console.input("Failed to load the wallpaper.");
            }
        });
    }
}
