/*
 * Draws five thin vertical bars whose heights pulse one after another, giving a travelling wave.
 * createSprites builds the bars, each with a start delay 100 ms later than the one before.
 * onBoundsChange lays them out across the largest square in the bounds. Each bar's own animator
 * scales it vertically.
 */
package com.ss.common.view.spin.style;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Build;

import com.ss.common.view.spin.animation.SpriteAnimatorBuilder;
import com.ss.common.view.spin.sprite.RectSprite;
import com.ss.common.view.spin.sprite.Sprite;
import com.ss.common.view.spin.sprite.SpriteContainer;

public class Wave extends SpriteContainer {

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect rect = clipSquare(bounds);

        // Each child gets an equal horizontal slot. With a 100 px square and five children:
        // translateX = 20, padding = 100 / 5 * 3 = 60, itemWidth = 12, so each bar is 12 px wide
        // and starts 4 px into its 20 px slot.
        int translateX = rect.width() / getChildCount();
        int padding = rect.width() / 5 * 3;
        int itemWidth = padding / 5;

        for (int i = 0; i < getChildCount(); i++) {
            Sprite lightSprite = getChildAt(i);
            // The bar is inset by a fifth of its slot and spans the full height of the square, so
            // the scaleY animation alone sets how tall it looks.
            int left = rect.left + translateX * i + translateX / 5;
            lightSprite.setDrawBounds(left, rect.top, left + itemWidth, rect.bottom);
        }
    }

    @Override
    public Sprite[] createSprites() {
        Sprite[] lights = new WaveItem[5];
        for (int i = 0; i < lights.length; i++) {
            lights[i] = new WaveItem();
            // The delays step by 100 ms per bar in both branches, which sets the wave order. Only
            // the base differs: 600..1000 ms from API 24 on, and -1200..-800 ms below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                lights[i].setAnimationDelay(i * 100 + 600);
            }else{
                lights[i].setAnimationDelay(i * 100 - 1200);
            }

        }
        return lights;
    }

    private class WaveItem extends RectSprite {
        {
            // Starts at 0.4, the animator's first keyframe value, so a bar does not jump when its
            // animation begins.
            setScaleY(0.4f);
        }

        @Override
        public ValueAnimator createAnimator() {
            // Over 1200 ms a bar grows from 0.4 to full height by 20 %, shrinks back to 0.4 by 40
            // %, then holds there for the rest of the cycle.
            float[] fractions = new float[]{0f, 0.2f, 0.4f, 1f};
            return new SpriteAnimatorBuilder(this).scaleY(fractions, new Float[]{0.4f, 1f, 0.4f, 0.4f}).duration(1200).easeInOut(fractions).build();
        }
    }
}
