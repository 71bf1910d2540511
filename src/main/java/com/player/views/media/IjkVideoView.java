/*
 * System VideoView that keeps the video size read at preparation and passes it to
 * GVideoPlayer.scale, so both players share one aspect rule.
 */
package com.player.views.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.player.views.GVideoPlayer;

/**
 * 系统解码（"原生"）播放器。
 */
public class IjkVideoView extends VideoView {
    /**
     * Both sizes stay 0 until onPrepared is called, which nothing in this class registers; until
     * then mode 1 fills the screen.
     */
    public int videoWidth;
    public int videoHeight;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 开始播放时记下视频尺寸
    public void onPrepared(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
    }

    public void setScreenScale(int scale) {
        GVideoPlayer.scale(this, scale, videoWidth, videoHeight);
    }
}
