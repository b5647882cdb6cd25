/*
 * Frames a TextView's text with a rounded rectangle plus, depending on Type, a connector on its
 * left: applyStyle stores the color, fill or outline, and the Type, and onDraw paints the
 * connector, then the rectangle, then the text. INPUT runs the connector from mid-height down,
 * OUTPUT from the top to mid-height, BOTH the full height, and NONE draws no connector.
 */
package com.talsavia.piping.results.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ss.aris.open.results.IResultTextView;

public class FutureTextView extends AppCompatTextView {

    private Paint paint = new Paint();
    private RectF rect = new RectF();
    private float radius = 10;
    private IResultTextView.Type type = IResultTextView.Type.NONE;

    private float strokeWidth;
    private float arrowStrokeWidth;
    private float leftInset;
    private float topInset;


    public FutureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#5F8B98"));
        paint.setStyle(Paint.Style.FILL);

        strokeWidth = dpToPx(1);
        arrowStrokeWidth = dpToPx(2);
        leftInset = topInset = dpToPx(4);
    }

    /**
     * The 0.5 is added but the float is never rounded, so at density 2 dpToPx(1) is 2.5 and
     * dpToPx(4) is 8.5.
     */
    private float dpToPx(float  dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    public void applyStyle(int color, boolean fill, IResultTextView.Type type){
        paint.setColor(color);
        this.type = type;

        if (fill){
            paint.setStyle(Paint.Style.FILL);
            // Fill mode always sets black text, whatever the fill color is.
            setTextColor(Color.BLACK);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int startX = (int) (leftInset + strokeWidth);
        int startY = (int) (topInset + strokeWidth);
        // The rect ends two stroke widths short of the view's right side.
        int right = (int) (getWidth() - 2* strokeWidth);
        // The casts truncate, so at density 2 a 300 by 60 view gets the rect (11, 11, 295, 57).
        int bottom = (int) (getHeight() - strokeWidth);

        rect.left = startX;
        rect.top = startY;
        rect.right = right;
        rect.bottom = bottom;

        switch (type) {
            case INPUT: {
                // The paint is shared, so the connector width is set here and must be reset before
                // the rectangle is drawn.
                paint.setStrokeWidth(arrowStrokeWidth);
                // Mid-height stub starting at x = arrowStrokeWidth and crossing the left inset; in
                // the example above it spans 4.5 to 13, past the rect's left edge at 11.
                canvas.drawLine(arrowStrokeWidth, getHeight() / 2, arrowStrokeWidth + leftInset, getHeight()/2, paint);
                canvas.drawLine(arrowStrokeWidth, getHeight() / 2, arrowStrokeWidth, getHeight(), paint);
                break;
            }

            case OUTPUT:{
                paint.setStrokeWidth(arrowStrokeWidth);
                canvas.drawLine(arrowStrokeWidth, getHeight() / 2, arrowStrokeWidth + leftInset, getHeight()/2, paint);
                canvas.drawLine(arrowStrokeWidth, 0, arrowStrokeWidth, getHeight()/2, paint);
                break;
            }

            case BOTH: {
                paint.setStrokeWidth(arrowStrokeWidth);
                canvas.drawLine(arrowStrokeWidth, getHeight() / 2, arrowStrokeWidth + leftInset, getHeight()/2, paint);
                canvas.drawLine(arrowStrokeWidth, 0, arrowStrokeWidth, getHeight(), paint);
                break;
            }
        }

        // Without this reset, an outlined view with a connector would draw its rect with the
        // thicker stroke; the corner radii use this width too.
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, strokeWidth, strokeWidth, paint);

        super.onDraw(canvas);
    }
}
