package com.ss.aris.open.console.functionality;

/**
 * Default text colour of each kind of console text.
 */
public interface ITextureAris {

    enum ColorType {PIPE, APP, CONTACT, THEME}

    /**
     * Gives one colour for each ColorType, so each kind of text can be told apart.
     */
    int getDefaultTextColor(ColorType type);
}
