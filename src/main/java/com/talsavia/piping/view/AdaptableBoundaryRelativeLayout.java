/*
 * Draws a rounded border around a RelativeLayout, colored like the first TextView found among its
 * descendants. The stroke is 1dp wide with a 2dp corner radius. Each layout pass re-reads that
 * text color and redraws. The border is drawn after the children, so it sits on top of them.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavia.piping.utils.DisplayUtil;

public class AdaptableBoundaryRelativeLayout extends RelativeLayout {

    private Paint borderPaint;
    private float radius;

    private RectF bounds = new RectF();

    public AdaptableBoundaryRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this the border would never be drawn.
        setWillNotDraw(false);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        radius = DisplayUtil.dpToPx(getContext(), 2);
        borderPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 1));
    }

    /**
     * Searches depth-first in child order and returns the first TextView met, or null if there is
     * none.
     */
    private TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        } else if (view instanceof ViewGroup){
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                TextView tv =  findFirstTextView(group.getChildAt(i));
                if (tv != null) return tv;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero stroke width draws nothing.
        if (Math.abs(borderPaint.getStrokeWidth()) < 0.01f) return;
        float edge = borderPaint.getStrokeWidth();
        // The rectangle is inset by the full stroke width on each side: at density 2 the stroke is
        // 2.5px, so a 100px-wide layout draws from 2.5 to 97.5.
        bounds.left = edge;
        bounds.top = edge;
        bounds.right = this.getWidth() - edge;
        bounds.bottom = this.getHeight() - edge;

        canvas.drawRoundRect(bounds, radius, radius, borderPaint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        TextView view = findFirstTextView(this);
        if (view != null){
            // With no TextView inside, the paint keeps its previous color, which starts as the
            // Paint default.
            borderPaint.setColor(view.getCurrentTextColor());
        }
        // Forces a redraw so a changed text color shows up after each layout.
        invalidate();
    }
}
