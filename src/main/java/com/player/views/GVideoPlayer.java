/*
 * Plays a path with an IjkMediaPlayer that draws on this SurfaceView, and sizes the view to an
 * aspect mode. setVideoPath builds the player on first use or after mediaCodecChanged is set, and
 * otherwise resets it. It then prepares asynchronously. The prepared callback starts playback,
 * reapplies screenScale now that the video size can be read, and then calls preparedListener. The
 * prepared flag gates the duration and position reads, and the static scale method is shared with
 * IjkVideoView.
 */
package com.player.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import b.b.k.AppToast;

import app.epg.ui.Dimens;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频播放器：ijkplayer 画在 SurfaceView 上。
 */
public class GVideoPlayer extends SurfaceView {
    public IjkMediaPlayer mediaPlayer;
    // 解码方式已改：下次播放重建播放器
    public boolean mediaCodecChanged;
    // 开始播放回调
    public MediaPlayer.OnPreparedListener preparedListener;
    public int screenScale;
    // 已开始播放
    public boolean prepared;

    public GVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // The old player is released before it is replaced, and the flag is cleared so that later
        // paths reuse the new player.
        if (mediaPlayer == null || mediaCodecChanged) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new IjkMediaPlayer();
            mediaCodecChanged = false;
        } else {
            mediaPlayer.reset();
        }
        // Cleared first so the getters report 0 until this source is prepared.
        prepared = false;
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            setScreenScale(screenScale);
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(getHolder());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AppToast.instance.show("播放失败：" + path);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Reports a fixed 100 once prepared rather than a measured buffer level.
     */
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }

    /** 画面比例：0 全屏，1 原始，2 16:9，3 4:3 */
    public void setScreenScale(int scale) {
        screenScale = scale;
        scale(this, scale, mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth(), mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight());
    }

    public static void scale(View view, int scale, int videoWidth, int videoHeight) {
        // Modes 2 and 3 fit a fixed ratio inside the screen. For example, on 1920x1080 with mode
        // 3, 1920*3 > 1080*4, so the height is 1080 and the width is 1080*4/3 = 1440.
        int w = Dimens.screenSize.x, h = Dimens.screenSize.y;
        int ratioW = scale == 2 ? 16 : scale == 3 ? 4 : videoWidth;
        int ratioH = scale == 2 ? 9 : scale == 3 ? 3 : videoHeight;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Mode 0, or any mode with an unknown size (0 before preparation), fills the screen. Mode
        // 1 clamps width and height to the screen separately.
        if (scale == 0 || ratioW <= 0 || ratioH <= 0) {
            lp.width = w;
            lp.height = h;
        } else if (scale == 1) {
            lp.width = Math.min(w, ratioW);
            lp.height = Math.min(h, ratioH);
        } else if (w * ratioH > h * ratioW) {
            lp.height = h;
            lp.width = h * ratioW / ratioH;
        } else {
            lp.width = w;
            lp.height = w * ratioH / ratioW;
        }
        view.setLayoutParams(lp);
    }
}
