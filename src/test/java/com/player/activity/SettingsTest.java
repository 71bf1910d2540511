/*
 * Opens the settings popup through the menu key, a long press or the exit menu, and checks that
 * each option changes both the stored setting and what is shown. Most tests pick options with
 * choose() by category and item title and fill input dialogs with answerDialog(). They then read
 * back settings, PlaybackState or the activity's views. Boot handling is checked by calling
 * BootReceiver directly, and the back key is checked under both exit styles, with a fresh activity
 * for each.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import app.epg.model.PlaybackState;
import app.epg.ui.ChannelListAdapter;
import app.epg.ui.SettingsListAdapter;
import app.epg.ui.SettingsPopup;

import com.xigua.live.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import p2p.P2pEngine;
import setting.MySettings;

/**
 * 设置弹窗：每个选项起作用；退出菜单；开机自启。
 */
public class SettingsTest extends AppTest {
    /**
     * Assigned in the key-navigation test before key() is first called.
     */
    public SettingsPopup popup;

    /**
     * Each press is followed by 100 ms of simulated time, so focus and highlight changes take
     * effect before the next assertion.
     */
    public void key(int keyCode) {
        press(popup.listsView, keyCode);
        later(100);
    }

    @Test
    public void openMoveApplyAndClose() {
        start();
        pressOnPlayer(KeyEvent.KEYCODE_MENU);
        popup = activity.settingsPopup;
        assertTrue(popup.mainPopup.isShowing());
        // From the first category, down moves to 画面比例. Left enters its options, down picks the
        // second one and centre applies it, which stores scale 1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("画面比例", popup.categories.get(SettingsPopup.selectedGroup).title);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, settings.getScreenScale());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // After focus moves down, the row just applied is drawn in color006b.
        assertEquals(activity.getColor(R.color.color006b), option(1).titleText.getCurrentTextColor());
        // Right returns to the category list, where up goes back to 线路选择.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("线路选择", popup.categories.get(SettingsPopup.selectedGroup).title);
        // Left alone, the popup closes within 10.5 s.
        later(10500);
        assertFalse(popup.mainPopup.isShowing());
        // 长按屏幕、退出菜单的"设置"按钮也打开设置
        long t = android.os.SystemClock.uptimeMillis();
        // Only a down event is sent; holding it for 1 s counts as a long press and opens settings.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        later(1000);
        assertTrue(popup.mainPopup.isShowing());
        popup.mainPopup.dismiss();
        pressOnPlayer(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.settingsMenuPopup.popupWindow.isShowing());
        activity.settingsMenuPopup.settingsButton.performClick();
        assertTrue(popup.mainPopup.isShowing());
    }

    @Test
    public void pictureDecoderTimeoutGroupsAndEpgLine() {
        start();
        choose("画面比例", "16:9");
        // With 16:9, the 320 px width gives 320 * 9 / 16 = 180 px height, and the second player
        // view gets the same height.
        assertEquals(320, activity.playerView.getLayoutParams().width);
        assertEquals(180, activity.playerView.getLayoutParams().height);
        assertEquals(180, activity.secondPlayerView.getLayoutParams().height);
        // 原生：第二个播放器播放当前地址
        choose("解码方式", "原生");
        // 原生 is stored as decoder value 2, and 20秒 as timeout value 3.
        assertEquals(2, settings.getMediaCodec());
        assertEquals(View.VISIBLE, activity.secondPlayerView.getVisibility());
        // The native decoder shows the second player view and gives it the current playUrl.
        assertEquals(PlaybackState.playUrl, shadowOf(activity.secondPlayerView).getVideoPath());
        choose("解码方式", "软解");
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        choose("超时换源", "20秒");
        assertEquals(3, settings.getTimeOut());
        // 频道管理：隐藏后划线，列表重建时没有它
        choose("频道管理", "卫视频道");
        // Hiding 卫视频道 strikes its row through and rebuilds the groups without it, so 加密频道 moves up
        // to index 2. The EPG panel then holds the same PlaybackState instance.
        assertTrue((option(1).titleText.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("加密频道", PlayerActivity.playbackState.get(2).name);
        assertEquals(PlayerActivity.playbackState, activity.epgPanel.groups);
        // Choosing the item again brings the group back at index 2.
        choose("频道管理", "卫视频道");
        assertEquals("卫视频道", PlayerActivity.playbackState.get(2).name);
        choose("EPG设置", "二线EPG");
        // 二线EPG stores the second-line prompt text as the EPG URL.
        assertEquals("请输入EPG线路二地址", settings.getEpgLineUrl());
    }

    @Test
    public void interfaceDialogs() {
        start();
        PlaybackState before = PlayerActivity.playbackState;
        choose("接口设置", "UserAgent");
        // The answer becomes the user agent sent with later source requests, which
        // server.lastUserAgent confirms.
        answerDialog("TestAgent/1.0");
        assertEquals("TestAgent/1.0", settings.getUserAgent());
        // The item with an empty title sets the source URL, and the test treats a new
        // PlaybackState instance as proof of the reload.
        choose("接口设置", "");
        answerDialog(server.url("/source.txt?v=2"));
        waitFor(() -> PlayerActivity.playbackState != before);
        assertEquals("TestAgent/1.0", server.lastUserAgent);
        choose("接口设置", "EPG接口");
        answerDialog("http://127.0.0.1/epg2");
        assertEquals("http://127.0.0.1/epg2", settings.getEpgLineUrl());
        choose("接口设置", "背景接口");
        answerDialog(server.url("/data/background.png"));
        // The background image loads asynchronously, so the test waits for a drawable.
        waitFor(() -> activity.backgroundView.getDrawable() != null);
        // 请勿点此：节目接口依次换成 channelUrls 中的下一个
        settings.saveChannelUrl(MySettings.channelUrls.get(2));
        choose("接口设置", "请勿点此");
        assertEquals(MySettings.channelUrls.get(0), settings.getChannelUrl());
        choose("接口设置", "请勿点此");
        assertEquals(MySettings.channelUrls.get(1), settings.getChannelUrl());
    }

    @Test
    public void displayOptions() {
        start();
        choose("显示设置", "显示时间");
        choose("显示设置", "显示网速");
        choose("显示设置", "护眼模式");
        later(1000);
        // After one second, the time and the speed appear together in infoText as HH:mm:ss
        // followed by a KB/s figure.
        assertTrue(activity.infoText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d \\d+KB/s"));
        assertEquals(View.VISIBLE, activity.eyeView.getVisibility());
        choose("显示设置", "隐藏序号");
        choose("显示设置", "节目信息");
        choose("显示设置", "列表EPG");
        activity.settingsPopup.mainPopup.dismiss();
        // Centre on the player opens the EPG panel. After the toggles above, the EPG list, row
        // info and program text are gone, and hiddenNumIndicator shows.
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_CENTER);
        later(100);
        assertEquals(View.GONE, activity.epgPanel.epgListContainer.getVisibility());
        ChannelListAdapter.ChannelViewHolder row = (ChannelListAdapter.ChannelViewHolder) activity.epgPanel.channelList.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, row.infoLayout.getVisibility());
        assertTrue(row.hiddenNumIndicator.isShown());
        assertEquals(View.GONE, row.programText.getVisibility());
        activity.epgPanel.popupWindow.dismiss();
        // With 传统列表, centre opens channelListPopup instead of the EPG panel.
        choose("显示设置", "传统列表");
        activity.settingsPopup.mainPopup.dismiss();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.channelListPopup.isShowing());
        choose("显示设置", "窗口播放");
        assertTrue(activity.isInPictureInPictureMode());
    }

    @Test
    public void preferences() {
        start();
        choose("偏好设置", "跨选分类");
        assertTrue(settings.isSwitchChannelInAll());
        // Each toggle reports its new state in a toast.
        assertEquals("跨选分类已开启", ShadowToast.getTextOfLatestToast());
        choose("偏好设置", "玩转原力");
        assertTrue(P2pEngine.started);
        // 开机自启：开启时收到开机广播启动播放界面，关闭时不启动
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Start-at-boot is off by default, so the broadcast starts nothing. getNextStartedActivity
        // also takes entries off the queue, so the later check sees only the new start.
        new BootReceiver().onReceive(activity.getApplication(), boot);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        choose("偏好设置", "开机自启");
        new BootReceiver().onReceive(activity.getApplication(), boot);
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // 清除数据：密码错误提示；520 清空设置与缓存并重新加载节目源
        choose("偏好设置", "清除数据");
        // A wrong password only shows a toast and leaves the settings unchanged, including
        // start-at-boot.
        answerDialog("111");
        assertEquals("密码输入有误", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isStartAtPowerOn());
        // A cache file and a local source folder are prepared, so the right password can be seen
        // deleting the first and reloading from the second.
        File cached = new File(PlaybackState.dataDir, "cache.txt");
        assertTrue(new File(PlaybackState.dataDir).exists() || new File(PlaybackState.dataDir).mkdirs());
        assertTrue(writeFile(cached, "1"));
        File local = new File(Environment.getExternalStorageDirectory(), "西瓜直播");
        assertTrue(local.mkdirs());
        assertTrue(writeFile(new File(local, "local.txt"), "本地,#genre#\n本地台,http://127.0.0.1/local.m3u8\n"));
        // 520 clears the settings and the cache, then reloads. The local folder wins, so group 1
        // is 本地.
        choose("偏好设置", "清除数据");
        answerDialog("520");
        assertTrue(ShadowToast.showedToast("所有数据已经清空"));
        assertFalse(settings.isStartAtPowerOn());
        assertFalse(cached.exists());
        assertEquals("本地", PlayerActivity.playbackState.get(1).name);
    }

    /**
     * Returns false instead of throwing, so callers can wrap it in assertTrue.
     */
    public static boolean writeFile(File file, String text) {
        try {
            java.nio.file.Files.write(file.toPath(), text.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void backOpensExitMenuOrQuitsAtOnce() {
        start();
        // By default back only opens the exit menu; the activity finishes when the menu's exit
        // button is clicked.
        pressOnPlayer(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.settingsMenuPopup.popupWindow.isShowing());
        assertFalse(activity.isFinishing());
        activity.settingsMenuPopup.exitButton.performClick();
        assertTrue(activity.isFinishing());
        // The first activity is torn down before the exit style is toggled and a fresh one is
        // started.
        controller.pause().stop().destroy();
        settings.toggleExitStyle();
        start();
        pressOnPlayer(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // The other style finishes on the first back press, yet the exit menu object still exists.
        assertNotNull(activity.settingsMenuPopup);
    }
}
