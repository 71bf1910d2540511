package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

/**
 * 替身（stub）：ijkplayer 的原生播放器在此不可得。
 * 这里只留 GVideoPlayer 调用的成员，交给系统 MediaPlayer 播放。
 */
public class IjkMediaPlayer extends MediaPlayer {
    public void seekTo(long msec) {
        // This stub narrows the position to int, so times past Integer.MAX_VALUE ms come out
        // wrong, unlike ijkplayer, whose seekTo keeps the long.
        seekTo((int) msec);
    }
}
