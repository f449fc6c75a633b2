/*
 * Text view that shows a grid of random numbers in white monospace text over a background image,
 * refreshed about every 30 ms once its scale-in animation finishes. startAnim makes the view
 * visible and plays the animation, and the animation's end listener starts a handler loop. Each
 * step fills nums with new values, formats them into the fixed ten-row layout and sets the text.
 * Detaching removes pending messages, which stops the loop.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brirotro.meiyi.skin.detect.R;

import java.util.Random;

public class NumGridView extends AppCompatTextView {
    private static final int LOOP = 1000;

    /**
     * Rows alternate between five left-aligned cells of width 5 and four right-aligned cells of
     * width 6 that follow a three-space indent. Some cells use argument 1, the empty string in
     * nums[0], so they print as padding only and leave gaps in the grid.
     */
    private String numFormat = "%1$-5s  %2$-5s  %3$-5s  %4$-5s  %5$-5s\n"
            + "   %6$6s   %7$6s   %1$6s  %9$6s\n"
            + "%10$-5s  %11$-5s  %12$-5s  %13$-5s  %14$-5s\n"
            + "   %15$6s   %16$6s   %17$6s   %1$6s\n"
            + "%19$-5s  %1$-5s  %21$-5s  %22$-5s  %23$-5s\n"
            + "   %24$6s   %25$6s   %1$6s   %27$6s\n"
            + "%28$-5s  %29$-5s  %30$-5s  %31$-5s  %32$-5s\n"
            + "   %1$6s   %34$6s   %35$6s   %36$6s\n"
            + "%37$-5s  %38$-5s  %1$-5s  %40$-5s  %41$-5s\n"
            + "   %42$6s   %43$6s   %44$6s   %45$6s\n";

    /**
     * Index 0 holds the blank, and indices 1 to 44 get new numbers on each step.
     */
    private Object[] nums = new String[45];

    /**
     * The seed is fixed, so the sequence of numbers is the same on every run.
     */
    private Random random = new Random(10);

    public NumGridView(Context context) {
        this(context, null);
    }

    public NumGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.mipmap.skin_detect_num_grid);
        setTextSize(8);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.MONOSPACE);
        nums[0] = "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            // Height follows width in the ratio 254:402; for example, width 804 gives height 508.
            // In the other width modes the parent's height spec is kept.
            int h = w * 254 / 402;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOOP) {
                updateNum();
                handler.sendEmptyMessageDelayed(LOOP, 30);
            }

        }
    };

    public void startAnim() {
        setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.face_detect_scale_0_100_300_0);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The number loop starts only after the scale-in animation has finished.
                handler.sendEmptyMessage(LOOP);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    private void updateNum() {
        for (int i = 1; i < nums.length; i++) {
            // nextInt(99999) yields 0 to 99998, at most five digits, which fits every cell width.
            nums[i] = String.valueOf(random.nextInt(99999));
        }
        String text = String.format(numFormat, nums);
        setText(text);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }
}
