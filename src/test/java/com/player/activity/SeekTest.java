/*
 * Drives the seek bar with key presses, touches and direct calls, then checks its range, the URL
 * being played and the player state. A media info provider gives replay and .mp4 URLs a duration,
 * so they count as seekable, while live URLs get none. The timeshift and replay tests compare
 * against tvod(), which rebuilds the expected TVOD playseek URL from the first real channel. The
 * touch test sends swipes and raw MotionEvents to the activity. The last test writes a local
 * source folder, then submits a source URL to the console on port 2020 and waits for the reload.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import app.epg.model.PlaybackState;
import app.epg.ui.PlaybackControls;
import app.epg.util.ParentalControl;

import com.xigua.live.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 进度条（时移、回看、可拖动的流）、触摸手势、自定义源控制台。
 */
public class SeekTest extends AppTest {
    /**
     * Assigned in each test before key() is used, because key() presses on its controlView.
     */
    public PlaybackControls bar;

    /**
     * Robolectric's DataSource keeps the URL in a private field named dataSource, so it is read by
     * reflection. Any failure is rethrown unchecked so the provider lambda can call this.
     */
    public static String urlOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Formats epoch seconds as yyyyMMddHHmmss in the default time zone, the form playseek uses for
     * both ends of its window.
     */
    public static String seconds(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time * 1000));
    }

    /**
     * Durations are in milliseconds: 10,800,000 for any URL containing playseek, 60,000 for .mp4,
     * and -1 (no duration) for everything else.
     */
    @Before
    public void vodHasDuration() {
        // 回看地址与 .mp4 有时长（3小时/60秒），直播没有
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                urlOf(source).contains("playseek") ? 3 * 3600 * 1000 : urlOf(source).endsWith(".mp4") ? 60000 : -1, 0));
    }

    public void key(int keyCode) {
        press(bar.controlView, keyCode);
    }

    public String tvod(long from, long to) {
        // Group 0 is the favourites group, so group 1 channel 0 is the first source channel. The
        // expected URL appends ?playseek directly, which matches only while that source has no
        // query string.
        return PlayerActivity.playbackState.get(1).channels.get(0).sources.get(0).replace("/PLTV/", "/TVOD/")
                + "?playseek=" + seconds(from) + "-" + seconds(to);
    }

    @Test
    public void timeshiftBar() {
        settings.toggleShowSeekBack();
        start();
        bar = activity.playbackControls;
        long now = System.currentTimeMillis() / 1000;
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(bar.popup.isShowing());
        assertTrue(PlaybackState.timeshiftMode);
        assertEquals("时移", PlaybackState.playMode);
        // 按住左键：步长渐长；松开播放该时刻的时移地址
        for (int i = 0; i < 3; i++) {
            bar.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // Three held presses move back 30, 37 and 46 seconds, so the step grows with each repeat.
        // The one-second tolerance covers the clock ticking after now was read.
        long position = bar.seekBar.getProgress();
        assertTrue(Math.abs(now - 30 - 37 - 46 - position) <= 1);
        bar.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        // On release, the timeshift window runs three hours from the chosen position.
        assertPlaying(tvod(position, position + 3 * 3600));
        assertTrue(PlaybackState.timeshiftPlaying);
        // 右键往回；上键早一天
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // After release the step is back to 30, so one right press moves exactly 30 s forward.
        assertEquals(position + 30, bar.seekBar.getProgress());
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Up moves the position one day (86400 s) earlier and starts playing at once.
        assertEquals(position + 30 - 86400, PlaybackState.timeshiftPosition);
        assertPlaying(tvod(position + 30 - 86400, position + 30 - 86400 + 3 * 3600));
        // The date label updates only after a delay, so 1.1 s passes before it is read.
        later(1100);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 EE").format(new Date((position + 30 - 86400) * 1000)), bar.dateText.getText().toString());
        // 确定：暂停，按钮显示播放；再确定继续
        waitFor(() -> activity.playerView.isPlaying());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(activity.playerView.isPlaying());
        assertEquals(R.drawable.draw007c, shadowOf(bar.playPauseButton.getDrawable()).getCreatedFromResId());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.playerView.isPlaying());
        assertEquals(R.drawable.draw007b, shadowOf(bar.playPauseButton.getDrawable()).getCreatedFromResId());
        // With no input, the popup hides itself within 10.5 s.
        later(10500);
        assertFalse(bar.popup.isShowing());
    }

    @Test
    public void replayBarAndSeekableStream() {
        settings.toggleShowSeekBack();
        start();
        bar = activity.playbackControls;
        // Waits until the first channel has nine days of EPG loaded before picking a program to
        // play back.
        waitFor(() -> PlayerActivity.playbackState.get(1).channels.get(0).epgDays.size() == 9);
        // 回看昨天 06:00-09:00：进度条从节目开始到结束，拖动后从新位置回看
        activity.navigator.playBack(1, 0, 5, 1);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_RIGHT);
        // In replay the bar spans exactly the program, from startTime to startTime + 3 h, in epoch
        // seconds.
        assertEquals(PlaybackState.startTime, bar.seekBar.min);
        assertEquals(PlaybackState.startTime + 3 * 3600, bar.seekBar.max);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // One right press from the start plays from startTime + 30 to the program end, rather than
        // for a fixed three hours.
        assertPlaying(tvod(PlaybackState.startTime + 30, PlaybackState.endTime));
        // 可拖动的流（时长已知）：进度条直接拖动播放器
        activity.onSourceLoaded("点播,#genre#\n电影,http://127.0.0.1/vod/movie.mp4\n");
        waitFor(() -> PlaybackState.seekable);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(PlaybackState.timeshiftMode);
        // Here the bar counts seconds of media (max 60), and a right press seeks the player itself
        // by 30 s.
        assertEquals(60, bar.seekBar.max);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(30, activity.playerView.mediaPlayer.getCurrentPosition() / 1000);
    }

    @Test
    public void touchGestures() {
        start();
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        // 左半屏上滑：音量从当前音量起调，显示两秒
        swipe(50, 300, 50, 200);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(volume > 7);
        // The percentage uses integer division over a maximum of 15; for example, volume 8 shows
        // 53%.
        assertEquals("音量  " + volume * 100 / 15 + "%", activity.volumeText.getText().toString());
        assertEquals(View.VISIBLE, activity.volumeText.getVisibility());
        later(2100);
        assertEquals(View.GONE, activity.volumeText.getVisibility());
        // 音量不越过 [0, 最大]
        swipe(50, 450, 50, 50);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("音量  100%", activity.volumeText.getText().toString());
        swipe(50, 50, 50, 450);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("音量  0%", activity.volumeText.getText().toString());
        // 直播时横滑换线路；时移时横滑打开进度条
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        swipe(250, 200, 50, 200);
        assertEquals(1, PlaybackState.lineIndex);
        PlaybackState.timeshiftMode = true;
        swipe(250, 200, 50, 200);
        assertTrue(activity.playbackControls.popup.isShowing());
        activity.playbackControls.popup.dismiss();
        // 轻点：EPG面板
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one spot count as a tap; the panel appears after the 400
        // ms wait.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        later(400);
        assertTrue(activity.epgPanel.isPopupShowing());
    }

    @Test
    public void customSourceConsoleAndLocalFolder() throws Exception {
        // 本地文件夹中的TXT优先
        File local = new File(Environment.getExternalStorageDirectory(), "西瓜直播");
        // mkdirs must succeed, so the folder must not exist yet. A TXT file placed there wins over
        // the configured source.
        assertTrue(local.mkdirs());
        Files.write(new File(local, "a.txt").toPath(), "本地,#genre#\n本地台,http://127.0.0.1/local.m3u8\n".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("本地", PlayerActivity.playbackState.get(1).name);
        // Deleting the file keeps it from affecting the source loaded later in this test.
        new File(local, "a.txt").delete();
        // 自定义源：地址与二维码；按钮打开控制台说明
        choose("显示设置", "自定义源");
        // The console listens on port 2020 at the device's own IP address.
        String address = "http://" + ParentalControl.getIpAddress() + ":2020";
        assertTrue(activity.settingsPopup.hintText.getText().toString().contains(address));
        assertTrue(activity.settingsPopup.sourcePopup.isShowing());
        activity.settingsPopup.infoButton.performClick();
        assertTrue(activity.settingsPopup.controlAddressText.getText().toString().contains("“西瓜直播”"));
        // 控制台：提交节目源地址，应用加载它
        String source = server.url("/source.txt");
        // The source address goes in the url query parameter, URL-encoded because it holds its own
        // colon and slashes.
        URL console = new URL("http://127.0.0.1:2020/?url=" + java.net.URLEncoder.encode(source, "UTF-8"));
        assertTrue(new String(console.openStream().readAllBytes(), StandardCharsets.UTF_8).contains("已提交"));
        // After the console replies, the app loads that source in the background and saves it as
        // the channel URL.
        waitFor(() -> PlayerActivity.playbackState.get(1).name.equals("央视频道"));
        assertEquals(source, settings.getChannelUrl());
    }
}
