/*
 * Draws a text view whose text is framed by a rounded-rectangle outline stroked in the view's
 * current text colour. The constructor fixes a 1 dp stroke and a 2 dp corner radius, onLayout
 * sizes the frame to the view, and onDraw paints the frame after the text.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talsavia.piping.utils.DisplayUtil;

public class RectTextView extends AppCompatTextView {
    /**
     * Left and top stay at 0 from the constructor; only right and bottom are updated, in onLayout.
     */
    private RectF bounds;
    private Paint strokePaint;
    private float strokeWidth;
    private float cornerRadius;

    public RectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF(0, 0, 0, 0);
        strokePaint = new Paint();
        strokeWidth = DisplayUtil.dpToPx(getContext(), 1.0F);
        cornerRadius = DisplayUtil.dpToPx(getContext(), 2.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the outline is painted over it.
        super.onDraw(canvas);
        strokePaint.setStrokeWidth(strokeWidth);
        // The colour is read on each draw, so the frame follows any change to the text colour.
        strokePaint.setColor(getCurrentTextColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // With a width of 100 px and a 3 px stroke, right becomes 97.
        bounds.right = getWidth() - strokeWidth;
        bounds.bottom = getHeight();
    }
}
