package indi.shinado.piping.addons.wallpaper;

/**
 * Asks the home screen to show a wallpaper as the given type (LiveWallpaperItem.TYPE_CONSOLE or
 * TYPE_WALLPAPER); a null item shows the one stored for that type.
 */
public class ApplyWallpaperEvent {

    public final LiveWallpaperItem item;
    /**
     * Says where to show the wallpaper even when item is null.
     */
    public final int type;

    public ApplyWallpaperEvent(LiveWallpaperItem item, int type) {
        this.item = item;
        this.type = type;
    }
}
