package com.talsavia.piping.keyboard.theme;

/**
 * How the keys of the in-app keyboard look: key colour, label colour, colour while pressed, an
 * optional label shadow, and the space (dp) around each key.
 */
public class KeyStyle {

    private final int keyBackground;
    private final int textColor;
    private final int pressedColor;
    /**
     * Null means no shadow under the labels.
     */
    private final ShadowLayer shadowLayer;
    /**
     * In dp; KeyboardManage converts them to pixels with the screen density and adds them to the
     * key margins on both sides.
     */
    private final int paddingH;
    private final int paddingV;

    public KeyStyle(int keyBackground, int textColor, int pressedColor, ShadowLayer shadowLayer,
                    int paddingH, int paddingV) {
        this.keyBackground = keyBackground;
        this.textColor = textColor;
        this.pressedColor = pressedColor;
        this.shadowLayer = shadowLayer;
        this.paddingH = paddingH;
        this.paddingV = paddingV;
    }

    public int getKeyBackground() {
        return keyBackground;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    public ShadowLayer getShadowLayer() {
        return shadowLayer;
    }

    public int getPaddingH() {
        return paddingH;
    }

    public int getPaddingV() {
        return paddingV;
    }
}
