/*
 * Cycles through the skin_detect_tip string array in a TextSwitcher, fading each tip in and out.
 * startAnim posts the first step after 300 ms. Each handled step shows the next tip, reports the
 * running count to the listener and schedules the next step 2 s later. This repeats until
 * detaching drops all pending messages.
 */
package com.brirotro.meiyi.skin.detect.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.brirotro.meiyi.skin.detect.R;
import com.brirotro.meiyi.utils.DensityUtils;

/**
 * 检测中界面的检测提示
 */

public class DetectTipView extends TextSwitcher {

    private String[] tips;

    private static final int NEXT = 1000;
    /**
     * Count of tips shown so far. It keeps growing and is wrapped by the tip count only when a tip
     * is picked.
     */
    private int index = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == NEXT) {
                // With three tips, index 4 shows tips[1], while the listener receives 4.
                final int i = index % tips.length;
                if (listener != null) listener.onChange(index);
                setText(tips[i]);
                index++;
                // Removing pending steps before posting keeps a single chain running even if
                // startAnim was called more than once.
                handler.removeMessages(NEXT);
                handler.sendEmptyMessageDelayed(NEXT, 2000);
            }
        }
    };
    private ChangeListener listener;

    public DetectTipView(Context context) {
        this(context, null);
    }

    public DetectTipView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        setInAnimation(context, R.anim.face_detect_fade_0_100_200);
        setOutAnimation(context, R.anim.face_detect_fade_100_0_200);
        tips = getResources().getStringArray(R.array.skin_detect_tip);

        // The factory supplies the two TextViews the switcher alternates between: white 15sp text
        // with a shadow 1dp below it.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(context);
                t.setTextColor(Color.WHITE);
                t.setTextSize(15);
                t.setShadowLayer(1, 0, DensityUtils.dip2px(getContext(), 1), Color.parseColor("#66000000"));
                return t;
            }
        });
    }

    public void startAnim() {
        handler.sendEmptyMessageDelayed(NEXT, 300);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }


    public interface ChangeListener {
        void onChange(int now);
    }
}
