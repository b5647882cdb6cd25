/*
 * Draws a bracket at each of the view's four corners, as two short lines along the edges, with a
 * blurred, shadowed stroke. It also takes a color from the live wallpaper text interface and
 * ignores the text size.
 */
package com.talsavia.piping.console;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ss.aris.open.wallpaper.ILiveWallpaper;

public class CornerView extends View implements ILiveWallpaper.IText {
    private Paint paint;
    private float mCornerSize;

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int halfColor = Color.parseColor("#6998BA");
        Color.parseColor("#00000000");
        paint = new Paint();
        paint.setColor(halfColor);
        paint.setStyle(Paint.Style.STROKE);

        float shadowSize = toPixels(context, 10);
        paint.setShadowLayer(toPixels(context, 3), shadowSize, shadowSize, Color.parseColor("#886998BA"));
        paint.setStrokeWidth(toPixels(context, 3));

        paint.setMaskFilter(new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL));

        // Arm length of each bracket. With density 2: 2 × 30 + 0.5 = 60.5 px.
        mCornerSize = toPixels(context, 30);
    }

    private float toPixels(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts dp to pixels by screen density. The +0.5 is kept because the result stays a
        // float.
        return metrics.density * dp + 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each pair starts at a corner and runs one line along each adjoining edge.
        canvas.drawLine(0,0, mCornerSize, 0, paint);
        canvas.drawLine(0,0, 0, mCornerSize, paint);

        canvas.drawLine(getWidth(),0, getWidth() - mCornerSize, 0, paint);
        canvas.drawLine(getWidth(),0, getWidth(), mCornerSize, paint);

        canvas.drawLine(0,getHeight(), 0, getHeight() - mCornerSize, paint);
        canvas.drawLine(0,getHeight(), mCornerSize, getHeight(), paint);

        canvas.drawLine(getWidth(),getHeight(), getWidth() - mCornerSize, getHeight(), paint);
        canvas.drawLine(getWidth(),getHeight(), getWidth(), getHeight() - mCornerSize, paint);
    }

    @Override
    public void setTextColor(int color) {
        // Alpha is forced to 0xAA (170 of 255) whatever the incoming color's alpha.
        paint.setColor(ColorUtils.setAlphaComponent(color, 0xAA));
    }

    @Override
    public void setTextSize(float size) {

    }
}
