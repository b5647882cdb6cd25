/*
 * Sets up app-wide services when the process starts, then copies rows from three legacy tables
 * into their newer item types. The copy runs only when InternalConfigs reports the version string
 * as first-time. Library setup always runs before the copy.
 */
package com.talsavia.piping;

import android.os.StrictMode;

import com.activeandroid.query.Select;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.store.keyboard.KeyboardItemLegacy;
import com.talsavia.piping.store.theme.ThemeLegacy;
import com.ss.common.DefaultApplication;
import com.umeng.commonsdk.UMConfigure;

import general.Setting;

import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperLegacy;
import indi.shinado.piping.settings.InternalConfigs;

import java.util.List;

public class ArisApplication extends DefaultApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Setting.init(this);
        FileDownloader.setup(this);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        // Installs a VM policy built with no detections enabled, replacing whatever VM policy was
        // in effect.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        InternalConfigs configs = new InternalConfigs(this);
        String currentVersion = "v1232";
        if (configs.isFirstTime(currentVersion)){
            // The version is recorded before any row is copied. The legacy rows are read and
            // converted here but not deleted.
            configs.markFirstTimeDone(currentVersion);
            //old data sqlite data migration
            List<LiveWallpaperLegacy> wallpapers = new Select().from(LiveWallpaperLegacy.class).execute();
            for (LiveWallpaperLegacy wallpaper : wallpapers) {
                // Each legacy wallpaper is wrapped by the new item's constructor, while keyboards
                // and themes below use their own conversion methods.
                new LiveWallpaperItem(wallpaper).save();
            }

            List<KeyboardItemLegacy> keyboards = new Select().from(KeyboardItemLegacy.class).execute();
            for (KeyboardItemLegacy keyboard : keyboards) {
                keyboard.toKeyboardItem().save();
            }

            List<ThemeLegacy> themes = new Select().from(ThemeLegacy.class).execute();
            for (ThemeLegacy theme : themes) {
                theme.toThemeItem().save();
            }
        }
    }
}
