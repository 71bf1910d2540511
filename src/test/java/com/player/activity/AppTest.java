/*
 * Base class for the Robolectric UI tests. Before each test it makes sure a stub source server
 * exists, makes the shadow MediaPlayer accept any source as live with no duration, leaves touch
 * mode, zeroes the settings popup's selection, and points the channel and EPG URLs at the server.
 * start() builds and sets up PlayerActivity, then waits for its EPG panel; tearDown destroys the
 * activity. The helpers send keys, touches, dialog answers and popup choices, then run the main
 * looper so that queued work finishes before assertions.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import app.epg.ui.SettingsListAdapter;
import app.epg.ui.SettingsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import setting.MySettings;
import stubs.SourceServer;

/**
 * 测试基类：启动 stubs/ 的节目源与EPG服务器，把设置指向它，再启动 PlayerActivity。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so one server is shared by every test in the run; it is created lazily.
     */
    public static SourceServer server;
    public ActivityController<PlayerActivity> controller;
    public PlayerActivity activity;
    public MySettings settings;

    @Before
    public void setUpServer() throws Exception {
        if (server == null) {
            server = new SourceServer();
        }
        // 系统播放器（宿主模拟）：任何地址即刻开播；直播无时长
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, 0));
        // 电视盒子用遥控器，不在触摸模式
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The popup's static selection would otherwise carry over from the previous test.
        SettingsPopup.selectedGroup = 0;
        SettingsPopup.selectedIndex = 0;
        settings = MySettings.get();
        // Written before start() so the activity reads the stub URLs when it loads.
        settings.saveChannelUrl(server.url("/source.txt"));
        settings.saveEpgLine(server.url("/epg"));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity through its remaining lifecycle so the next test starts with a
            // fresh one.
            controller.pause().stop().destroy();
        }
    }

    public PlayerActivity start() {
        controller = Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        // Polls until the activity has created its EPG panel.
        waitFor(() -> activity.epgPanel != null);
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Up to 400 tries with a real 25 ms sleep each, about ten seconds in total. The looper
        // runs after every try so posted results arrive, and the final assert fails the test on
        // timeout.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** 走过 ms 毫秒（界面随之布局） */
    public static void later(long ms) {
        // Advances the main looper's clock and runs every task due within ms, so timeouts fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public SettingsListAdapter.SettingsViewHolder option(int position) {
        // Returns null when that row is not laid out.
        return (SettingsListAdapter.SettingsViewHolder) activity.settingsPopup.channelListView.findViewHolderForAdapterPosition(position);
    }

    /** 点分类，再点选项 */
    public void choose(String category, String item) {
        SettingsPopup popup = activity.settingsPopup;
        // The menu key is pressed only if the popup is not already showing, since another press
        // could close it.
        if (popup.mainPopup == null || !popup.mainPopup.isShowing()) {
            pressOnPlayer(KeyEvent.KEYCODE_MENU);
        }
        later(100);
        int group = 0;
        // Finds the category by title; an unknown title runs past the end of the list and throws.
        while (!popup.categories.get(group).title.equals(category)) {
            group++;
        }
        popup.groupListView.findViewHolderForAdapterPosition(group).itemView.performClick();
        later(100);
        // The option's position comes from the item's index in that category's item list.
        option(popup.categories.get(group).items.indexOf(item)).itemView.performClick();
        later(100);
    }

    /** 手指从 (x1,y1) 滑到 (x2,y2) */
    public void swipe(float x1, float y1, float x2, float y2) {
        // All events share one down time and are spaced 50 ms apart, with one move at the midpoint
        // between the start and end points.
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x2, y2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** 对话框中输入文字并确定 */
    public static void answerDialog(String text) {
        // Assumes the latest dialog's custom view is an EditText.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** 播放器正在播放的地址 */
    public void assertPlaying(String url) {
        // Compares with the data source recorded by the shadow MediaPlayer, converting the
        // expected URL the same way.
        assertEquals(DataSource.toDataSource(url), shadowOf(activity.playerView.mediaPlayer).getDataSource());
    }

    /** 按一次键（按下、松开） */
    public static void press(View view, int keyCode) {
        // Sends a down and an up to the given view, then runs the looper.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    public void pressOnPlayer(int keyCode) {
        // Same as press, but the keys go through the activity, as the player receives them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }
}
