package com.talsavia.piping.keyboard.theme;

/**
 * A shadow drawn under the key labels: blur radius, offset and colour, as Paint.setShadowLayer
 * takes them.
 */
public class ShadowLayer {

    private final float radius;
    private final float dx;
    private final float dy;
    private final int color;

    /**
     * Passed straight to TextView.setShadowLayer, where a radius of 0 removes the shadow.
     */
    public ShadowLayer(float radius, float dx, float dy, int color) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        this.color = color;
    }

    public float getRadius() {
        return radius;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public int getColor() {
        return color;
    }
}
