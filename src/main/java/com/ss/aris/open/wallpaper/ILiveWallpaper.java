package com.ss.aris.open.wallpaper;

import com.ss.aris.open.console.Console;

/**
 * A moving wallpaper or console background; the nested interfaces are what such a view may take
 * from the console.
 */
public interface ILiveWallpaper {

    /**
     * start and stop are called in pairs, as the view is shown and hidden.
     */
    void start();

    void stop();

    interface IText {
        void setTextColor(int color);

        void setTextSize(float size);
    }

    interface IBackground {
        void setColor(int color);
    }

    interface IConsole {
        void setConsole(Console console);
    }
}
