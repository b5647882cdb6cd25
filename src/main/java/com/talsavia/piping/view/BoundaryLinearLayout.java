/*
 * Draws a closed four-sided outline over a LinearLayout. The outline is red by default, 1dp wide,
 * and its color can be changed with setBoundaryColor. The top-left and bottom-left corners lie on
 * the view's top and bottom edges. The top-right and bottom-right corners are inset by the stroke
 * width, so the top and bottom lines are slightly slanted.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talsavia.piping.utils.DisplayUtil;

public class BoundaryLinearLayout extends LinearLayout {

    private Paint paint;
    private Path path = new Path();

    public BoundaryLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 1.f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Math.abs(paint.getStrokeWidth()) < 0.01f) return;
        float edge = paint.getStrokeWidth();
        // The path is reused across draws, so it must be cleared before the new corners are added.
        path.reset();
        // Corners in order: (edge, 0), (width − edge, edge), (width − edge, height − edge), (edge,
        // height); with edge 2.5 and a 100×50 view, these are (2.5, 0), (97.5, 2.5), (97.5, 47.5)
        // and (2.5, 50).
        path.moveTo(edge, 0);
        path.lineTo(getWidth() - edge, edge);
        path.lineTo(getWidth() - edge, getHeight() - edge);
        path.lineTo(edge, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setBoundaryColor(int color){
        paint.setColor(color);
        invalidate();
    }

}
