/*
 * Plays looping audio clips from app assets through one MediaPlayer that is reused for each clip.
 * playAsset loads a clip synchronously, and the prepared listener starts it. Asking for the clip
 * already loaded only resumes it, with a 2000 ms guard after completion. A playing light tip is
 * not interrupted by other clips. stop() sets a flag that blocks playAsset until start() clears
 * it. The first play fades the volume in through an animator that calls setVolume. release() frees
 * the player, after which the null checks turn most calls into no-ops.
 */
package com.brirotro.meiyi.skin.detect.Detect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音乐播放
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    /**
     * 正在播放的声音资源
     */
    private String playSource = "";//asset 路径
    /**
     * Time of the last completion callback; playAsset waits 2000 ms after it before restarting the
     * same clip.
     */
    private long completeTime = 0;
    private MediaPlayer mPlayer;
    private final Context mContext;
    private boolean mIsMute = false;
    /**
     * While true, the next playAsset runs the fade-in; the two-argument constructor lets a caller
     * skip it.
     */
    private boolean isFirst = true;
    /**
     * Set by stop() and cleared by start(); while set, playAsset returns without loading or
     * playing.
     */
    private boolean isStop = false; // 是否停止播放音乐

    /**
     * ObjectAnimator drives the property named volume, so it calls setVolume(float) on this object
     * with values from 0.2 to 1.
     */
    private ValueAnimator mAnimator = ObjectAnimator.ofFloat(this, "volume", 0.2f, 1f);

    public AudioPlayer(Context ctx) {
        mContext = ctx;
        mPlayer = new MediaPlayer();
        // The listeners registered here serve every clip this player later loads.
        mPlayer.setLooping(true);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completeTime = System.currentTimeMillis();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // 异常播放
                return false;
            }
        });
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback begins as soon as the player reports it is prepared.
                mp.start();

            }
        });
    }

    public AudioPlayer(Context ctx, boolean isFirst) {
        this(ctx);
        this.isFirst = isFirst;
    }

    /**
     * @param source 播放资源
     */
    public void playAsset(String source) {
        if (mPlayer == null) {
            return;
        } else if (isStop) { // 是否已经停止;
            return;
        }
        // 初始化音乐
        if (isFirst) {
            animator();
            isFirst = false;
        }
        // For the same clip nothing is reloaded; a stopped or paused clip resumes only after more
        // than 2000 ms since the last completion, so a call 1500 ms after completion is ignored.
        if (playSource.equals(source)) {
            if (!mPlayer.isPlaying()) {
                //  防止在可播放过程中一直触发
                if (System.currentTimeMillis() - completeTime > 2000) {
                    mPlayer.start();
                }
            }
            return;
        }
        // 光线提示播放中时，不被其他提示打断
        if (playSource.equals("skin_detect_tip/light_not_enough.m4a") || playSource.equals("skin_detect_tip/light_enough.m4a")) {
            if (!source.equals("skin_detect_tip/light_not_enough.m4a") && !source.equals("skin_detect_tip/light_enough.m4a")) {
                if (mPlayer.isPlaying()) {
                    return;
                }
            }
        }

        // reset() returns the player to idle so that a new data source can be set.
        mPlayer.reset();
        try {
            AssetFileDescriptor afd = mContext.getAssets().openFd(source);
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The player keeps its own copy of the descriptor.
            afd.close();
            // If openFd fails, playSource keeps the previous path.
            playSource = source;
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 释放播放音乐的资源
     */
    public void release() {
        // Cancelling the fade first keeps it from calling setVolume after the player is released.
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            // With the player null, playAsset, pause, stop, start and isPlaying do nothing
            // afterwards.
            mPlayer = null;
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }
    }

    /**
     * 停止播放--正常的
     */
    public void stop() {
        isStop = true;
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
                // playSource is cleared only when a clip was playing, so the next playAsset of
                // that clip reloads it instead of resuming.
                playSource = "";
            }
        }
    }

    /**
     * 设置静音并继续播放
     */
    public void setMute(boolean mute) {
        mIsMute = mute;
        // Volume is 0 or 1 on both channels, and playback is started whether or not it was paused.
        mPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        mPlayer.start();
    }

    public void setVolume(float volume) {
        // While muted, any volume, including each fade-in step, is forced to 0.
        mPlayer.setVolume(mIsMute ? 0 : volume, mIsMute ? 0 : volume);
    }

    public int getVoiceValue() {
        return 0;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    // 音乐播放
    public void start() {
        isStop = false;
        // A player that stop() stopped (playSource cleared) or that never loaded a source cannot
        // start; the next playAsset prepares it again.
        if (mPlayer != null && !playSource.isEmpty()) {
            mPlayer.start();
        }
    }

    //动画效果 设置音乐 渐强
    private void animator() {
        setVolume(0.2f);
        // The fade rises from 0.2 to full volume over 3000 ms.
        mAnimator.setDuration(3000);
        mAnimator.start();
    }

    /**
     * 设置音量
     */
    public void setVoice(Activity context) {
        // 获取音频管理器
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // 设置当前音量为最大音量的一半
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Integer division halves the maximum, so 15 becomes 7; flag 0 changes the music
            // stream without showing volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        }
    }
}
