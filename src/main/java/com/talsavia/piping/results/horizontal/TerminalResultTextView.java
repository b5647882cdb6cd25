/*
 * Paints a colored shape behind a TextView's text: applyStyle stores the color, fill or outline,
 * and a Type, and onDraw turns that Type into a path. INPUT gives a box with a pointed right end,
 * OUTPUT and BOTH also notch the left edge, and NONE gives a plain inset rectangle.
 */
package com.talsavia.piping.results.horizontal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.talsavia.piping.utils.DisplayUtil;
import com.ss.aris.open.results.IResultTextView;

public class TerminalResultTextView extends AppCompatTextView {

    private Paint paint = new Paint();
    private Path path = new Path();
    private float arrowWidth = 10;
    private float strokeWidth = 1;
    private IResultTextView.Type type = IResultTextView.Type.NONE;

    private int inset;
    private int plainPadding;
    private int arrowPadding;


    public TerminalResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#5F8B98"));
        paint.setStyle(Paint.Style.FILL);

        arrowWidth = DisplayUtil.dpToPx(context, 6);
        strokeWidth = DisplayUtil.dpToPx(getContext(), 1);
        inset = (int) DisplayUtil.dpToPx(context, 4);
        plainPadding = (int) DisplayUtil.dpToPx(context, 10);
        arrowPadding = (int) DisplayUtil.dpToPx(context, 12);
    }

    public void applyStyle(int color, boolean fill, IResultTextView.Type type){
        paint.setColor(color);
        this.type = type;

        if (fill){
            paint.setStyle(Paint.Style.FILL);

            // Fill mode changes the text color only for a pure white fill, making it black; any
            // other fill leaves the text color as it was.
            if (color == Color.WHITE) {
                setTextColor(Color.BLACK);
            }
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(color);
        }

        // Right padding is 10 dp with no arrow and 12 dp with one, keeping the text off the point;
        // the other three sides are kept.
        setPadding(getPaddingLeft(), getPaddingTop(), type == IResultTextView.Type.NONE ? plainPadding: arrowPadding, getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        path.reset();

        switch (type) {
            case INPUT: {
                path.moveTo(0, 0);
                path.lineTo(width - arrowWidth - inset, 0);
                // The tip sits at half height, using integer division. For example, width 200,
                // height 40, arrowWidth 12 and inset 8 give the points (0,0), (180,0), (192,20),
                // (180,40), (0,40).
                path.lineTo(width - inset, height / 2);
                path.lineTo(width - arrowWidth - inset, height);
                path.lineTo(0, height);
                path.close();

                break;
            }

            case OUTPUT:
            case BOTH: {
                path.moveTo(0, 0);
                path.lineTo(width - arrowWidth - inset, 0);
                path.lineTo(width - inset, height / 2);
                path.lineTo(width - arrowWidth - inset, height);
                path.lineTo(0, height);
                // Returning through this point cuts a notch into the left edge as deep as the
                // arrow.
                path.lineTo(arrowWidth, height / 2);
                path.close();

                break;
            }

            case NONE: {
                path.moveTo(inset, 0);
                path.lineTo(width - inset - strokeWidth, 0);
                path.lineTo(width - inset - strokeWidth, height);
                path.lineTo(inset, height);
                path.close();

                break;
            }
        }

        // Drawn before super.onDraw so the text lands on top of the shape.
        canvas.drawPath(path, paint);

        super.onDraw(canvas);
    }
}
