// Stand-in for the Android 16 class android.app.wallpaper.WallpaperDescription, which the SDK 35
// runtime lacks and Robolectric 4.18's ShadowWallpaperManager names in its methods: without it
// WallpaperManager cannot load in tests. Nothing uses it.
package android.app.wallpaper;

/**
 * Only the class name has to resolve, so the body stays empty.
 */
public final class WallpaperDescription {
}
