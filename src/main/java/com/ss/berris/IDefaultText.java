package com.ss.berris;

/**
 * Default text colour and size of a launcher.
 */
public interface IDefaultText {

    int getDefaultTextColor();

    /**
     * Returned as a plain int; the unit is left to the implementer.
     */
    int getDefaultTextSize();
}
