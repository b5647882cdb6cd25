package com.ss.berris;

import android.widget.ImageView;

import com.ss.aris.open.widget.ArisWidget;

/**
 * What a single-terminal launcher tells of its home screen.
 */
public interface TerminalHost {

    String getBackgroundImageUri();

    /**
     * The view that shows the background picture named by the Uri above.
     */
    ImageView getBackgroundImage();

    int getInitialMode();

    boolean isPreloadDisabled();

    ArisWidget getCurrentWidget();

    int getConsoleVersion();
}
