/*
 * Paints a shape behind the text: a plain rectangle, a rectangle with an arrow tip on the right,
 * or that arrow plus a notch cut into the left edge. The constructor defaults to a filled
 * rectangle in a fixed colour. setup, from IResultTextView, switches the colour, the fill or
 * stroke style and the shape. Each onDraw rebuilds the path from the current size and shape type
 * before drawing the text.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talsavia.piping.utils.DisplayUtil;
import com.ss.aris.open.results.IResultTextView;

public class ResultTextView extends android.support.v7.widget.AppCompatTextView implements IResultTextView {
    private Paint fillPaint;
    private Path outlinePath;
    /**
     * Picks which outline onDraw builds: NONE, INPUT or BOTH.
     */
    private IResultTextView.Type shapeType;
    /**
     * How far the arrow tip and the left notch reach into the view, in pixels.
     */
    private float arrowOffset;

    public ResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        fillPaint.setColor(Color.parseColor("#5F8B98"));
        fillPaint.setStyle(Paint.Style.FILL);
        outlinePath = new Path();
        arrowOffset = 10;
        shapeType = Type.NONE;
        arrowOffset = DisplayUtil.dpToPx(context, 6.0F);
    }

    @Override
    public View getView() {
        // Hands the view itself to callers that deal in IResultTextView.
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0, top = 0;
        int right = getWidth();
        int bottom = getHeight();
        // The path is reused across draws, so without this reset each frame's outline would be
        // added to the previous ones.
        outlinePath.reset();
        switch (shapeType) {
            case NONE:
                outlinePath.moveTo(left, top);
                outlinePath.lineTo(right, top);
                outlinePath.lineTo(right, bottom);
                outlinePath.lineTo(left, bottom);
                outlinePath.close();
                break;
            case INPUT:
                // rectangle with an arrow tip on the right edge
                outlinePath.moveTo(left, top);
                // With width 200 and arrowOffset 12 px, the top edge stops at x = 188 and then
                // slopes to the tip.
                outlinePath.lineTo(right - arrowOffset, top);
                // The tip sits at mid-height: with bottom = 40, (40 - 0) / 2 + 0 = 20.
                outlinePath.lineTo(right, (bottom - top) / 2 + top);
                outlinePath.lineTo(right - arrowOffset, bottom);
                outlinePath.lineTo(left, bottom);
                outlinePath.close();
                break;
            case BOTH:
                // arrow tip on the right edge and a notch on the left edge
                Log.d("ResultTextView", "Both:" + this.getText().toString());
                outlinePath.moveTo(left, top);
                outlinePath.lineTo(right - arrowOffset, top);
                // For an odd height such as 41, integer division puts the tip at y = 20.
                outlinePath.lineTo(right, (bottom - top) / 2 + top);
                outlinePath.lineTo(right - arrowOffset, bottom);
                outlinePath.lineTo(left, bottom);
                // The left edge is pushed in to x = arrowOffset at mid-height, which makes the
                // notch.
                outlinePath.lineTo(left + arrowOffset, (bottom - top) / 2 + top);
                outlinePath.close();
                break;
            // Any other type leaves the path empty, so nothing is painted behind the text.
            default:
                break;
        }
        // The shape is painted before super.onDraw, so the text lies on top of it.
        canvas.drawPath(outlinePath, fillPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    public void setup(int outlineColor, boolean filled, IResultTextView.Type type) {
        fillPaint.setColor(outlineColor);
        shapeType = type;
        if (filled) {
            fillPaint.setStyle(Paint.Style.FILL);
            // A white fill would hide light text, so the text is switched to black; any other fill
            // colour leaves the text colour unchanged.
            if (outlineColor == Color.WHITE) {
                setTextColor(Color.BLACK);
            }
        } else {
            // Unfilled shapes are drawn only as a 2 dp outline in outlineColor.
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 2.0F));
        }
    }
}
