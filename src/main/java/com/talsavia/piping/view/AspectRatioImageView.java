/*
 * An image view whose height is always set from its measured width and a width-to-height ratio.
 * The default ratio is 2:1. Ratios must be positive; the setters reject anything else.
 */
package com.talsavia.piping.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Together with widthRatio, these defaults make the height half the width.
     */
    private int heightRatio = 1;
    private int widthRatio = 2;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs, 0, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs, defStyle, 0);
    }

    private void checkRatio(int ratio) {

        if (ratio <= 0) {

            // Zero or negative ratios would give a zero, negative or infinite height in onMeasure,
            // so they are rejected.
            throw new IllegalArgumentException("ratio > 0");
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Only the current field values are checked; nothing is read from attrs.
        if (attrs != null) {
            checkRatio(this.widthRatio);
            checkRatio(this.heightRatio);
        }
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The height is width / widthRatio * heightRatio, rounded: a width of 301 with the
        // defaults gives 150.5, which rounds to 151. The height spec from the parent is ignored.
        int height = Math.round((float) width / (float) widthRatio * (float) heightRatio);

        setMeasuredDimension(width, height);
    }

    public void setHeightRatio(int ratio) {
        checkRatio(ratio);
        // The new ratio applies from the next measure pass; no relayout is requested here.
        this.heightRatio = ratio;
    }

    public void setWidthRatio(int ratio) {
        checkRatio(ratio);
        this.widthRatio = ratio;
    }
}
