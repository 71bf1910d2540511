/*
 * Turns touch gestures on the player into player actions. A single tap opens either the channel
 * list or the EPG panel depending on a setting, and a long press opens the settings popup.
 * Vertical scrolls on the left half adjust volume, and while seekEnabled is set, other scrolls
 * switch channel or seek. Player actions reach the activity by casting callback to
 * PlayerActivity.GestureCallbackHolder, and they are skipped while callback is null. Volume is
 * written to the music stream, and a percentage label stays visible for two seconds after the last
 * change.
 */
package app.epg.ui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.epg.model.PlaybackState;

import com.player.activity.MyApplication;
import com.player.activity.PlayerActivity;

import setting.MySettings;

public class PlayerGestureListener implements GestureDetector.OnGestureListener {

    public EpgPanel controller;

    public ChannelListPopup channelPopup;

    public SettingsPopup panel;

    public AudioManager audioManager;

    /**
     * Last level written to the music stream. It starts at 0 and is clamped to [0, maxVolume].
     */
    public static int currentVolume = 0;

    public TextView volumeText;

    public Handler handler = new Handler();

    public int maxVolume;

    public Runnable hideVolumeRunnable;

    // 尚未满一级音量的滑动距离
    public float volumeDistance;

    /**
     * Acts as a one-shot gate: onScroll clears it at the end of every call, so seeking and channel
     * switching act only on the first scroll event after it is set.
     */
    public static boolean seekEnabled = false;

    public interface PlaybackCallback {}

    /**
     * Must be a PlayerActivity.GestureCallbackHolder when it is set, because every use casts it to
     * that type.
     */
    public PlaybackCallback callback;

    public PlayerGestureListener(EpgPanel controller, ChannelListPopup channelPopup, SettingsPopup panel, PlaybackControls controls, TextView textView) {
        this.controller = controller;
        this.channelPopup = channelPopup;
        this.panel = panel;
        this.volumeText = textView;

        // 获取音频管理器
        audioManager = (AudioManager) MyApplication.instance.getSystemService(Context.AUDIO_SERVICE);

        // 获取最大音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public boolean onDown(MotionEvent event) {
        return false;
    }

    public boolean onFling(MotionEvent event, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent event) {
        // forward is cleared before show, so the panel always opens with it false.
        panel.forward = false;
        panel.show();
    }

    public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
        if (seekEnabled) {
            // A scroll counts as horizontal when its X distance exceeds its Y distance.
            // GestureDetector distances are the previous position minus the current one, so a
            // positive distanceX means the finger moved left.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // 水平滑动：时移时快进/快退
                if (distanceX > 0.0) {
                    if (callback != null) {
                        // In timeshift mode, a left swipe seeks back only if the stream is
                        // seekable and the show-seek-back setting is off; otherwise showSeekBack
                        // is called. Outside timeshift mode it is passed on as a left swipe.
                        if (PlaybackState.timeshiftMode) {
                            PlayerActivity.GestureCallbackHolder holder = (PlayerActivity.GestureCallbackHolder) callback;
                            if (PlaybackState.seekable && !holder.activity.settings.isShowSeekBack()) {
                                holder.activity.seekBackward();
                            } else {
                                holder.activity.showSeekBack();
                            }
                        } else {
                            PlayerActivity.onSwipeLeft(((PlayerActivity.GestureCallbackHolder) callback).activity);
                        }
                    }
                } else if (callback != null) {
                    // Right swipes mirror the left case, using seekForward and onSwipeRight.
                    if (PlaybackState.timeshiftMode) {
                        PlayerActivity.GestureCallbackHolder holder = (PlayerActivity.GestureCallbackHolder) callback;
                        if (PlaybackState.seekable && !holder.activity.settings.isShowSeekBack()) {
                            holder.activity.seekForward();
                        } else {
                            holder.activity.showSeekBack();
                        }
                    } else {
                        PlayerActivity.onSwipeRight(((PlayerActivity.GestureCallbackHolder) callback).activity);
                    }
                }
            } else if (event.getX() > Dimens.screenSize.x / 2) {
                // 垂直滑动（屏幕右半部）：切换频道
                if (distanceY > 0.0) {
                    // A positive distanceY is an upward swipe, which means channel up unless the
                    // reverse-switch setting swaps the directions.
                    if (MySettings.get().isReverseSwitchStyle()) {
                        if (callback != null) {
                            PlayerActivity.channelDown(((PlayerActivity.GestureCallbackHolder) callback).activity);
                        }
                    } else if (callback != null) {
                        PlayerActivity.channelUp(((PlayerActivity.GestureCallbackHolder) callback).activity);
                    }
                } else if (!MySettings.get().isReverseSwitchStyle()) {
                    if (callback != null) {
                        PlayerActivity.channelDown(((PlayerActivity.GestureCallbackHolder) callback).activity);
                    }
                } else if (callback != null) {
                    PlayerActivity.channelUp(((PlayerActivity.GestureCallbackHolder) callback).activity);
                }
            }
        }

        // 屏幕左半部垂直滑动：调节音量
        if (Math.abs(distanceX) < Math.abs(distanceY) && event.getX() < Dimens.screenSize.x / 2) {
            // Distance builds up until it spans whole steps of screenHeight / (3 * maxVolume).
            // With maxVolume 15 on a 1080 px screen a step is 24 px, so 50 px gives 2 steps and
            // leaves 2 px for the next event. The int cast truncates toward zero, so downward
            // swipes keep a negative remainder.
            volumeDistance += distanceY;
            int steps = (int) (volumeDistance * 3 * maxVolume / Dimens.screenSize.y);
            volumeDistance -= (float) steps * Dimens.screenSize.y / (3 * maxVolume);

            // 计算新音量并限制范围 [0, maxVolume]
            currentVolume += steps;
            currentVolume = Math.min(maxVolume, currentVolume);
            currentVolume = Math.max(0, currentVolume);

            // 设置系统音频音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

            // 显示音量百分比
            volumeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 3 / 2);
            // Uses integer division, e.g. level 7 of 15 shows 46%.
            volumeText.setText("音量  " + currentVolume * 100 / maxVolume + "%");
            volumeText.setVisibility(View.VISIBLE);

            // 设置或重置2秒后自动隐藏
            if (hideVolumeRunnable != null) {
                // Reposting the single runnable keeps the label visible until 2 s after the last
                // volume change.
                handler.removeCallbacks(hideVolumeRunnable);
            } else {
                hideVolumeRunnable = () -> volumeText.setVisibility(View.GONE);
            }
            handler.postDelayed(hideVolumeRunnable, 2000L);
        }

        seekEnabled = false;
        return false;
    }

    public void onShowPress(MotionEvent event) {}

    public boolean onSingleTapUp(MotionEvent event) {
        // The list-style setting picks the channel list popup. Otherwise the EPG panel opens, with
        // showEpgOnOpen cleared first.
        if (MySettings.get().isShiJiListStyle()) {
            // 使用频道列表弹窗
            channelPopup.show();
        } else {
            // 使用EPG面板弹窗
            controller.showEpgOnOpen = false;
            controller.showPopup();
        }

        if (callback != null) {
            // The activity is told of the tap in both cases, whenever callback is set.
            PlayerActivity.onSingleTap(((PlayerActivity.GestureCallbackHolder) callback).activity);
        }

        return false;
    }
}
