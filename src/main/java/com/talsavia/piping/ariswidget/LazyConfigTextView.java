/*
 * A text view that draws a filled 5 dp square at its left edge, vertically centered, in the
 * current text color.
 */
package com.talsavia.piping.ariswidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talsavia.piping.utils.DisplayUtil;

public class LazyConfigTextView extends AppCompatTextView{
    private Paint paint = new Paint();
    /**
     * Field initializers run after the super constructor, so getContext is already available here.
     */
    private float markerSize = DisplayUtil.dpToPx(getContext(), 5);

    public LazyConfigTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The color is read on every draw, so the marker follows changes to the text color.
        paint.setColor(getCurrentTextColor());
        // small square marker, vertically centered at the left edge
        float top = (getHeight() - markerSize) / 2;
        canvas.drawRect(0f, top, markerSize,
                getHeight() / 2f + markerSize / 2 , paint);
    }
}
