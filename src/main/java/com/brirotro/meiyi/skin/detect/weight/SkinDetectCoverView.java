/*
 * Hosts an inflated cover layout and exposes its outline child: it records that child's bounds
 * after the first layout pass, forwards fit and notFit to it, and widens or narrows its side
 * margins to suit the screen's proportions.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.utils.DensityUtils;

/**
 * 皮肤检测CoverView
 */
public class SkinDetectCoverView extends RelativeLayout {
    private OutlineView ivOutline;
    private Rect mRectOutline = new Rect();

    public SkinDetectCoverView(Context context) {
        this(context, null);
    }

    public SkinDetectCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinDetectCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.skin_detect_view_cover, this);
        ivOutline = findViewById(R.id.ivOutline);
        // The listener removes itself after one call, so mRectOutline keeps the bounds from the
        // first layout; later layouts, including those after updateOutline, leave it unchanged.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRectOutline.top = ivOutline.getTop();
                mRectOutline.bottom = ivOutline.getBottom();
                mRectOutline.left = ivOutline.getLeft();
                mRectOutline.right = ivOutline.getRight();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Returns the live field, holding zeros until that first layout, in coordinates relative to
     * the outline's parent.
     */
    public Rect getOutline() {
        return mRectOutline;
    }

    public void fit() {
        ivOutline.fit();
    }

    public void notFit() {
        ivOutline.notFit();
    }

    public void updateOutline(int width, int height) {
        // Integer cross-multiplication avoids division. Example: 1080x2340 gives 2340 > 2160, so
        // 8dp margins; 1080x1800 gives 16200 < 17280, so 36dp; ratios from 16:9 to 2:1 keep the
        // layout's own margins.
        if(height > width * 2) {//高宽比大于2:1
            LayoutParams layoutParams = (LayoutParams)ivOutline.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dip2px(getContext(), 8);
            layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 8);
            ivOutline.setLayoutParams(layoutParams);
        } else if(height * 9 < width * 16) {//高宽比小于16:9
            LayoutParams layoutParams = (LayoutParams)ivOutline.getLayoutParams();
            layoutParams.leftMargin = DensityUtils.dip2px(getContext(), 36);
            layoutParams.rightMargin = DensityUtils.dip2px(getContext(), 36);
            ivOutline.setLayoutParams(layoutParams);
        }
    }
}
