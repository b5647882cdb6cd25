// Stand-in for QuadFlask's colour picker (com.flask.colorpicker): the picker dialog's view, rings
// of `density` hues starting at the initial colour's hue; a tap selects the nearest swatch.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The library draws its wheel in ColorPickerView, with hue going round the centre and saturation
 * rising outwards, and sets lightness and alpha with separate sliders. The fixed rings of
 * saturation and value here, including the ring of greys, belong to this stub only.
 */
class ColorPaletteView extends View {
    // Saturation and value of each ring, inner to outer; a value below 0 makes the ring of greys,
    // black to white.
    private static final float[][] RINGS = {
            {0f, -1f}, {1f, 0.35f}, {1f, 0.7f}, {1f, 1f}, {0.6f, 1f}, {0.3f, 1f}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int density;
    private final boolean flower;
    private final int[] colors;
    private int selectedColor;

    ColorPaletteView(Context context, int initialColor, int density, boolean flower) {
        super(context);
        this.density = Math.max(2, density);
        this.flower = flower;
        selectedColor = initialColor;

        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        int alpha = Color.alpha(initialColor);
        colors = new int[RINGS.length * this.density];
        for (int ring = 0; ring < RINGS.length; ring++) {
            for (int i = 0; i < this.density; i++) {
                float hue = (hsv[0] + 360f * i / this.density) % 360f;
                float value = RINGS[ring][1] < 0 ? (float) i / (this.density - 1) : RINGS[ring][1];
                colors[ring * this.density + i] = Color.HSVToColor(alpha, new float[]{hue, RINGS[ring][0], value});
            }
        }
    }

    int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (280 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(fallback, widthMeasureSpec), resolveSize(fallback, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.92f;
    }

    private float ringWidth() {
        return outerRadius() * 0.75f / RINGS.length;
    }

    private float ringRadius(int ring) {
        return outerRadius() * 0.25f + ringWidth() * (ring + 0.5f);
    }

    private float swatchX(int ring, int i) {
        return getWidth() / 2f + ringRadius(ring) * (float) Math.cos(angle(i));
    }

    private float swatchY(int ring, int i) {
        return getHeight() / 2f + ringRadius(ring) * (float) Math.sin(angle(i));
    }

    private double angle(int i) {
        return 2 * Math.PI * i / density - Math.PI / 2;
    }

    private float swatchRadius(int ring) {
        float radius = Math.min(ringWidth() * 0.45f, (float) (Math.PI * ringRadius(ring) / density) * 0.9f);
        // The flower's petals grow from the middle outwards; the circle's swatches are all alike.
        return flower ? radius * (0.6f + 0.4f * (ring + 1) / RINGS.length) : radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = ringWidth() * 0.08f;
        for (int ring = 0; ring < RINGS.length; ring++) {
            for (int i = 0; i < density; i++) {
                int color = colors[ring * density + i];
                float x = swatchX(ring, i);
                float y = swatchY(ring, i);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(x, y, swatchRadius(ring), paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(stroke);
                    paint.setColor(Color.GRAY);
                    canvas.drawCircle(x, y, swatchRadius(ring) + stroke, paint);
                }
            }
        }

        // The middle shows the colour the positive button will hand on.
        float middle = outerRadius() * 0.2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, middle, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, middle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }

        int nearest = -1;
        float best = ringWidth() * ringWidth();
        for (int ring = 0; ring < RINGS.length; ring++) {
            for (int i = 0; i < density; i++) {
                float dx = event.getX() - swatchX(ring, i);
                float dy = event.getY() - swatchY(ring, i);
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    nearest = ring * density + i;
                }
            }
        }
        if (nearest >= 0 && colors[nearest] != selectedColor) {
            selectedColor = colors[nearest];
            invalidate();
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
