/*
 * Draws a rounded rectangle outline over the full bounds of the view. It starts in a fixed color,
 * which setBoundaryColor can replace. Both the corner radius and the stroke width are 3dp.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talsavia.piping.utils.DisplayUtil;

public class AwesomeConsoleView extends View {

    private Paint paint;
    private float radius;

    private RectF bounds = new RectF();

    public AwesomeConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.parseColor("#63cee1"));
        paint.setStyle(Paint.Style.STROKE);
        radius = DisplayUtil.dpToPx(getContext(), 3);
        // The stroke width reuses the radius, so the corner radius and line thickness always
        // match.
        paint.setStrokeWidth(radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (Math.abs(paint.getStrokeWidth()) < 0.01f) return;
        // Unlike the inset border layout, the rectangle uses the view's full edges, so the stroke
        // is centered on them.
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = this.getWidth();
        bounds.bottom = this.getHeight();

        canvas.drawRoundRect(bounds, radius, radius, paint);

    }

    public void setBoundaryColor(int color){
        paint.setColor(color);
        // Redraws at once with the new color.
        invalidate();
    }
}
