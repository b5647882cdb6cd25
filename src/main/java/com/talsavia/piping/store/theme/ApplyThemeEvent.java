/*
 * Event that carries the ThemeItem to be applied.
 */
package com.talsavia.piping.store.theme;

public class ApplyThemeEvent {
    public ThemeItem themeItem;

    public ApplyThemeEvent(ThemeItem themeItem) {
        this.themeItem = themeItem;
    }
}
