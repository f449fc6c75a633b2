/*
 * Plays looping prompt clips from the app's assets through one MediaPlayer and fades the volume in
 * on the first request. playAsset uses the remembered source path and the last completion time to
 * decide whether to keep, restart or replace the current clip. After a new clip loads, the
 * prepared listener set in the constructor starts it. The volume animator drives setVolume, which
 * honours the mute flag. release tears everything down and nulls the player, after which the
 * null-checked methods do nothing.
 */
package com.brirotro.face.detect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    /**
     * Empty at start, so the first playAsset with a real path takes the loading branch.
     */
    private String playSource = "";
    /**
     * Zero until a completion is recorded, so any same-source replay before then passes the
     * two-second check.
     */
    private long completeTime = 0L;
    private final Context mContext;
    private MediaPlayer mPlayer;
    private boolean mIsMute = false;
    private boolean isFirst = true;
    /**
     * ObjectAnimator resolves the "volume" property to setVolume(float), so each frame sets both
     * channels to a level between 0.2 and 1.0.
     */
    private ValueAnimator mAnimator = ObjectAnimator.ofFloat(this, "volume", 0.2f, 1.0f);

    AudioPlayer(Context context) {
        mContext = context;
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                completeTime = System.currentTimeMillis();
            }
        });
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }

    public void playAsset(String assetPath) {
        if (mPlayer == null) {
            return;
        }
        // The fade runs once per instance; later clips keep whatever level the animator left.
        if (isFirst) {
            animator();
            isFirst = false;
        }
        if (playSource.equals(assetPath)) {
            if (mPlayer.isPlaying()) {
                return;
            }
            // Example: completion at 10,000 ms and a call at 11,500 gives 1,500, so nothing
            // happens; a call at 12,100 gives 2,100 and the clip restarts.
            if (System.currentTimeMillis() - completeTime > 2000) {
                mPlayer.start();
            }
        } else if ((playSource.equals("skin_detect_tip/light_not_enough.m4a")
                || playSource.equals("skin_detect_tip/light_enough.m4a"))
                && !assetPath.equals("skin_detect_tip/light_not_enough.m4a")
                && !assetPath.equals("skin_detect_tip/light_enough.m4a")
                && mPlayer.isPlaying()) {
            // Reached when a light-level clip is still playing and a different, non-light clip is
            // requested; the request is dropped so the light clip is not cut off.
            return;
        } else {
            // reset returns the player to idle, which setDataSource needs before a new source can
            // be given.
            mPlayer.reset();
            try {
                AssetFileDescriptor afd = mContext.getAssets().openFd(assetPath);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player keeps its own copy of the descriptor, so this one is closed at once.
                afd.close();
                // Recorded only after setDataSource succeeds; if openFd throws, the old path stays
                // while the player is left reset.
                playSource = assetPath;
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // Cancelling first stops animator frames from calling setVolume after the player is
        // released.
        if (mAnimator.isRunning()) mAnimator.cancel();
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.release();
        mPlayer = null;
    }

    void pause() {
        if (null != mPlayer && mPlayer.isPlaying()) { mPlayer.pause(); }
    }

    void setMute(boolean isMute) {
        this.mIsMute = isMute;
        // Muting zeroes both channels and unmuting sets both to 1, overriding any fade level;
        // start is called either way.
        mPlayer.setVolume(mIsMute ? 0 : 1, !mIsMute ? 1 : 0);
        mPlayer.start();
    }

    public void setVolume(float volume) {
        // The mute flag wins over the requested level, including levels set by animator frames.
        mPlayer.setVolume(mIsMute ? 0 : volume, mIsMute ? 0 : volume);
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    void start() {
        if (null != mPlayer) { mPlayer.start(); }
    }

    /**
     * 实现音量的渐变
     */
    private void animator() {
        // Set before start so the clip is quiet even before the animator's first frame.
        setVolume(0.2f);
        mAnimator.setDuration(3000);
        mAnimator.start();
    }
}
