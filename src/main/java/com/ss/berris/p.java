package com.ss.berris;

/**
 * Default text colour and size of a launcher.
 */
public interface p {

    int getDefaultTextColor();

    int getDefaultTextSize();
}
