/*
 * A text view that draws a vertical line down its left edge, 5dp wide, in its current text color.
 * The line is drawn after the text, so it sits on top of it.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talsavia.piping.utils.DisplayUtil;

public class FeedTextView extends AppCompatTextView {

    private RectF bounds = new RectF(0, 0, 0, 0);
    private Paint paint = new Paint();
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context here.
     */
    private float strokeWidth = DisplayUtil.dpToPx(getContext(), 5);

    public FeedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(strokeWidth);
        // The color is read at every draw, so the line follows any change of text color.
        paint.setColor(getCurrentTextColor());
        paint.setStyle(Paint.Style.STROKE);
        // The line is centered on x = 0, so the stroke extends to both sides of the left edge.
        canvas.drawLine(0, 0, 0, getHeight(), paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The rectangle is recomputed on every layout, stopping one stroke width short of the
        // right edge.
        bounds.right = getWidth() - strokeWidth;
        bounds.bottom = getHeight();
    }
}
