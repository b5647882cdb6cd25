/*
 * ViewPager laid out as a gallery. Its width is set to three fifths of the screen width, pages
 * overlap through a negative margin, and the gallery transformer scales and tilts them. Once
 * attached, it lets its parent draw the side pages and forwards the parent's touches, so swipes
 * beside the pager still move it.
 */
package com.talsavia.piping.home.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerGallery extends ViewPager {

    private Context context;
    private ViewGroup.LayoutParams layoutParams;

    private GalleryOnClickListener onClickListener;

    private boolean pagingEnabled = false;

    public ViewPagerGallery(Context context) {
        this(context, null);
    }

    public ViewPagerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupGallery();
    }

    private void setupGallery() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        float pageWidthPercent = 3f / 5f;

        // Example: a 1080-pixel-wide display gives a 648-pixel pager; the width is taken from the
        // whole display, not from the parent.
        int pageWidth = (int) (width * pageWidthPercent);

        // This runs from the constructor before the view has a parent, so getLayoutParams normally
        // returns null and new params with parent-matching height are made.
        layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(pageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = pageWidth;
        }
        setLayoutParams(layoutParams);

        // 页面间隙
        setPageMargin(-80);

        // 设置动画
        setPageTransformer(true, new GalleryTransformation());

        // 让中间页面以外的页面呈现
        setClipChildren(false);

        // 让ViewPager的父组件不会裁剪ViewPager超出的部分
        // The constructor runs before the pager has a parent, so this waits until it is attached.
        post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.setClipChildren(false);

                    // 手动转发触碰事件
                    parent.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // The parent's events are replayed through the pager unchanged, so
                            // their coordinates are still relative to the parent.
                            return dispatchTouchEvent(motionEvent);
                        }
                    });
                }
            }
        });
    }

    public void setOnClickListener(GalleryOnClickListener listener){
        this.onClickListener = listener;
    }

    public interface GalleryOnClickListener{

    }
}
