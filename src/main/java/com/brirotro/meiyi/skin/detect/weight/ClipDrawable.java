/*
 * Wraps another drawable and draws only a vertical strip of it, between two horizontal positions
 * given as levels from 0 to MAX_LEVEL, so a caller can reveal the image from left to right by
 * raising the end level. Each setter stores its level and calls invalidateSelf so the owner
 * redraws, and draw turns the levels into a clip rectangle across the bounds' width.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可以自己设置 LEVEL 大小进行显示图片的裁剪，实现从左到右的显示
 */
public class ClipDrawable extends DrawableWrapper {

    /**
     * Level scale: a level equal to MAX_LEVEL stands for the full width of the bounds.
     */
    private static final int MAX_LEVEL = 10000;
    private int startLevel = 0;
    private int endLevel = 0;


    /**
     * Creates a new wrapper around {@code drawable}.
     *
     * @param drawable the drawable to wrap
     */
    public ClipDrawable(@Nullable Drawable drawable) {
        super(drawable);
    }

    /**
     * 范围：0-{@value ClipDrawable#MAX_LEVEL}
     *
     * @param startLevel 裁剪的开始点
     * @param endLevel   结束点
     */
    public void setLevel(int startLevel, int endLevel) {
        this.startLevel = startLevel;
        this.endLevel = endLevel;
        invalidateSelf();
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
        invalidateSelf();
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
        invalidateSelf();
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        Rect bounds = getBounds();

        final int width = bounds.width();
        // Levels map linearly onto pixels. With width 500, startLevel 2000 and endLevel 6000 give
        // left 100 and right 300. Start is clamped at 0 and end at MAX_LEVEL.
        int left = Math.max(startLevel, 0) * width / MAX_LEVEL;
        int right = Math.min(endLevel, MAX_LEVEL) * width / MAX_LEVEL;

        final int height = bounds.height();
        Rect clipRect = new Rect(left, 0, right, height);

        // An empty area has nothing to show, so the wrapped drawable is not drawn at all.
        if (width <= 0 || height <= 0) return;
        canvas.save();
        canvas.clipRect(clipRect);
        drawable.draw(canvas);
        canvas.restore();
    }
}
