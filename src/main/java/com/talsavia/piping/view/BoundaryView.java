/*
 * A view that draws a rounded rectangle outline over its full bounds. As an ILiveWallpaper.IText,
 * it follows the text color set by a live wallpaper, which becomes the border color at partial
 * opacity. The stroke width and corner radius are both 1.5dp.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.View;

import com.talsavia.piping.utils.DisplayUtil;
import com.ss.aris.open.wallpaper.ILiveWallpaper;

public class BoundaryView extends View implements ILiveWallpaper.IText{

    private Paint paint;
    private float radius;

    private RectF bounds = new RectF();

    public BoundaryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.parseColor("#DD5039"));
        paint.setStyle(Paint.Style.STROKE);
        // At density 2 this is 3.5px, and it serves as both the corner radius and the line width.
        radius = DisplayUtil.dpToPx(getContext(), 1.5f);
        paint.setStrokeWidth(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Math.abs(paint.getStrokeWidth()) < 0.01f) return;
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = this.getWidth();
        bounds.bottom = this.getHeight();

        canvas.drawRoundRect(bounds, radius, radius, paint);

    }

    public void setBoundaryColor(int color){
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        // The alpha is replaced with 170 of 255, so the border is drawn about two-thirds opaque,
        // whatever the alpha of the given color.
        setBoundaryColor(ColorUtils.setAlphaComponent(color, 170));
    }

    @Override
    public void setTextSize(float size) {

    }
}
