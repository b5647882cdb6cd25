/*
 * On the first start, writes the launcher's default base text colour, text size and per-type text
 * colours into the config, then continues with the usual initialization. Writing happens before
 * super.initialize, so that step already sees the defaults.
 */
package com.ss.arison;

import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.berris.IDefaultText;

/**
 * On its first start the launcher loads its default text colours and size into the settings.
 */
public abstract class BaseLoadingTerminalLauncher extends BaseStartingTerminalLauncher implements IDefaultText, ITextureAris {

    @Override
    protected boolean initialize() {
        if (config.isFirstTimeWith("terminal_defaults")) {
            config.setBaseTextColor(getDefaultTextColor());
            config.setTextSize(getDefaultTextSize());
            for (IText.ColorType type : IText.ColorType.values()) {
                for (ITextureAris.ColorType own : ITextureAris.ColorType.values()) {
                    // Types are paired by enum constant name; a type found in only one of the two
                    // enums gets no default.
                    if (own.name().equals(type.name())) {
                        config.setTextColor(type, getDefaultTextColor(own));
                    }
                }
            }
        }
        return super.initialize();
    }
}
