/*
 * Page transformer that shrinks and tilts pages by their offset from the centre. The centred page
 * stays full size, while neighbours scale down to a floor of 0.85 and rotate about the vertical
 * axis by 20 degrees per page width. Left pages turn one way and right pages the other.
 */
package com.talsavia.piping.home.guide;

import android.graphics.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;

public class GalleryTransformation implements ViewPager.PageTransformer {
    private Camera camera;

    public GalleryTransformation() {
        camera = new Camera();
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();

        // 设置旋转中心为页面中心
        page.setPivotX(width / 2);
        page.setPivotY(height / 2);

        float scale = 1 - Math.abs(position);

        // Example: position -0.1 gives scale 0.9 and rotation 2; position -0.5 gives 0.5, clamped
        // to 0.85, with rotation 10.
        scale = scale < 0.85f ? 0.85f : scale;
        float rotation = Math.abs(position) * 20;


        if (position < -1) { // [-Infinity,-1)：左侧开始完全离开屏幕的页面

        } else if (position < 0) { // [-1,0)：左侧正在移出屏幕的页面
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(rotation);
        } else if (position >= 0 && position < 1) { // 右侧正在要进入屏幕的页面
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-rotation);
        } else if (position >= 1) { // [+1,+Infinity]：右侧完全在屏幕外的页面
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotationY(-rotation);
        }
    }
}
