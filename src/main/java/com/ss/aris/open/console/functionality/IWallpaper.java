/*
 * Contract for the background: pick a still or live wallpaper, set or pick a solid color, or load
 * a wallpaper from a path, with listeners reporting the picked color and load completion.
 */
package com.ss.aris.open.console.functionality;

public interface IWallpaper {

    interface OnWallpaperLoadedListener {
        void onWallpaperLoadedListener();
    }

    interface OnBackgroundColorSelectListener {
        void onBackgroundColorSelected(int color);
    }

    void selectWallpaper();

    void selectLiveWallpaper();

    void setBackgroundColor(int color);

    void selectBackgroundColor(final OnBackgroundColorSelectListener listener);

    void loadWallpaper(String path, OnWallpaperLoadedListener listener);
}
