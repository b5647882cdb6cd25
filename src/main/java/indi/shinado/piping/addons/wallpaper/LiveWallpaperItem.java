package indi.shinado.piping.addons.wallpaper;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A wallpaper, shown behind the console (TYPE_CONSOLE) or behind the whole screen
 * (TYPE_WALLPAPER). A live one is a view loaded from its class; any other is a picture. The file
 * keeps the url's extension.
 */
@Table(name = "TLiveWallpaperEntity")
public class LiveWallpaperItem extends PayableDownloadable {

    public static final int TYPE_CONSOLE = 0;
    public static final int TYPE_WALLPAPER = 1;

    public LiveWallpaperItem() {
    }

    public LiveWallpaperItem(GeneralEntity entity) {
        super(entity);
    }

    public LiveWallpaperItem(BaseEntity entity) {
        super(entity);
    }

    /**
     * Copies each old column to its new field: screenshot becomes preview and sId becomes sid.
     */
    public LiveWallpaperItem(LiveWallpaperLegacy legacy) {
        sid = legacy.sId;
        name = legacy.name;
        author = legacy.author;
        preview = legacy.screenshot;
        url = legacy.url;
        className = legacy.className;
        pricing = legacy.pricing;
        versionCode = legacy.versionCode;
    }

    /**
     * @return true when the wallpaper has a class to run, false for a plain picture
     */
    public boolean isLive() {
        // An empty class name counts as none, so such a wallpaper is shown as a picture.
        return className != null && !className.isEmpty();
    }

    @Override
    protected String getPrefix() {
        return "wpp";
    }

    @Override
    protected String getSuffix() {
        // No default extension: a url without one gives a file name without one.
        return getUrlSuffix("");
    }
}
