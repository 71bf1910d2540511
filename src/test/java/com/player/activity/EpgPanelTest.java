/*
 * Exercises the EPG panel that the centre key opens. openPanel waits until channel 0 of group 1
 * has its EPG days. The tests then move focus with D-pad keys and assert on the static EpgPanel
 * and PlaybackState indices. In epgDays, index 6 is today, 5 yesterday and 7 tomorrow. Group 0
 * collects favourites and group 3 is the password group. The cases cover browsing, live, replay
 * and booked playback, favourites surviving a restart, a long press, the password dialog, and the
 * ten-second auto close.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.epg.model.Channel;
import app.epg.model.PlaybackState;
import app.epg.ui.ChannelListAdapter;
import app.epg.ui.EpgPanel;
import app.epg.ui.ProgramAdapter;

import com.xigua.live.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * EPG面板：浏览、加载节目、播放、回看、预约、收藏、密码、自动关闭。
 */
public class EpgPanelTest extends AppTest {
    public EpgPanel panel;

    /**
     * EPG days arrive asynchronously, so the panel is not usable until they are loaded.
     */
    public EpgPanel openPanel() {
        start();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_CENTER);
        panel = activity.epgPanel;
        assertTrue(panel.isPopupShowing());
        waitFor(() -> !channel(1, 0).epgDays.isEmpty());
        return panel;
    }

    /**
     * Reads PlayerActivity's static playback state; group 0 holds the favourites.
     */
    public static Channel channel(int group, int index) {
        return PlayerActivity.playbackState.get(group).channels.get(index);
    }

    public void key(int keyCode) {
        // Keys go to the popup content view, and 100 ms is then run so focus changes settle.
        press(panel.popupContentView, keyCode);
        later(100);
    }

    public ProgramAdapter.ProgramViewHolder program(int position) {
        return (ProgramAdapter.ProgramViewHolder) panel.programList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void browseChannelsAndPrograms() {
        openPanel();
        assertEquals(1, EpgPanel.groupIndex);
        assertEquals(0, EpgPanel.channelIndex);
        // 右：节目列表，今天正在播出的标"直播"
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, panel.programList.getVisibility());
        // Day 6 is today, and currentIndex picks the entry marked as airing now.
        int live = channel(1, 0).epgDays.get(6).currentIndex();
        assertEquals("直播", program(live).statusView.getText().toString());
        assertEquals(channel(1, 0).epgDays.get(6).get(live).title, program(live).titleView.getText().toString());
        // 下：第二个频道，加载它的节目；再下回到第一个
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, EpgPanel.channelIndex);
        // Moving to a channel starts loading its programs, so the test waits for them.
        waitFor(() -> !channel(1, 1).epgDays.isEmpty());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, EpgPanel.channelIndex);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, EpgPanel.channelIndex);
        // 左：回到分组；下到卫视频道，右进入频道；EPG服务器不知道的频道显示"暂无节目信息"
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Two LEFT presses bring focus back to the group column, level 0.
        assertEquals(0, EpgPanel.focusLevel);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, EpgPanel.groupIndex);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("东方卫视", channel(2, EpgPanel.channelIndex).name);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, panel.emptyView.getVisibility());
        assertEquals("暂无节目信息", panel.emptyView.getText().toString());
    }

    @Test
    public void playReplayAndBook() {
        openPanel();
        // 频道上确定：播放该频道
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // CENTER on channel row 1 of group 1 plays that channel's first source.
        assertEquals(1, PlaybackState.playingChannel);
        assertPlaying(channel(1, 1).sources.get(0));
        key(KeyEvent.KEYCODE_DPAD_UP);
        // 今天正在播出的节目：直播
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, EpgPanel.focusLevel);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The live program belongs to channel 0, so playback switches back to it.
        assertEquals(0, PlaybackState.playingChannel);
        assertPlaying(channel(1, 0).sources.get(0));
        // 昨天的第二个节目：回看地址（PLTV → TVOD playseek）
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        // Day 5 is yesterday, one before today's 6.
        assertEquals(5, EpgPanel.dayIndex);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The replay URL is the source with /PLTV/ turned into /TVOD/ and a playseek range of
        // yyyyMMdd plus HHmmss: here 060000 to 090000 on yesterday's date. The date is computed as
        // now minus 86400000 ms in the default time zone.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        assertPlaying(channel(1, 0).sources.get(0).replace("/PLTV/", "/TVOD/") + "?playseek=" + day + "060000-" + day + "090000");
        // Marks that a replay, not the live stream, is playing.
        assertTrue(PlaybackState.inPlayback);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // The replayed program's time is drawn in color0034.
        assertEquals(ContextCompat.getColor(activity, R.color.color0034), program(1).timeView.getCurrentTextColor());
        // 明天的第一个节目：预约，到时播放该频道
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two DOWN presses from day 5 reach day 7, tomorrow.
        assertEquals(7, EpgPanel.dayIndex);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // CENTER on a future program books it instead of playing it.
        assertEquals("已预约", program(0).statusView.getText().toString());
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        // UP on the player moved playback to channel 1, so the later switch back to 0 can only
        // come from the booking.
        assertEquals(1, PlaybackState.playingChannel);
        // epochOf returns seconds, so this advances the looper to one second past tomorrow's
        // 00:00, when the booking plays channel 0.
        later(PlayerActivity.epochOf(7, "00:00") * 1000 - System.currentTimeMillis() + 1000);
        assertEquals(0, PlaybackState.playingChannel);
    }

    @Test
    public void favouritesAndPassword() {
        openPanel();
        // 菜单键：收藏，星标显示，收藏组得到它，重启后仍在
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(channel(1, 0).favored);
        // Favouriting puts an equal channel first in group 0.
        assertEquals(channel(1, 0), channel(0, 0));
        ChannelListAdapter.ChannelViewHolder row = (ChannelListAdapter.ChannelViewHolder) panel.channelList.findViewHolderForAdapterPosition(0);
        // The favourite mark shows through logoView.
        assertEquals(View.VISIBLE, row.logoView.getVisibility());
        // 收藏组中取消正在播放的末项的收藏：该项移出列表，光标留在组内，播放位置改指它所在的分组；确定播放余下的频道
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Trace: DOWN, then MENU favourites channel 1; LEFT, then UP reaches group 0; RIGHT, then
        // DOWN selects its second row; CENTER plays it; MENU unfavours it.
        key(KeyEvent.KEYCODE_MENU);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_MENU);
        // One row remains, and the cursor stays in the group at index 0.
        assertEquals(1, panel.channelList.getChildCount());
        assertEquals(0, EpgPanel.channelIndex);
        assertEquals(1, PlaybackState.playingGroup);
        // The playing position now points to the channel's own group, 1, at index 1.
        assertEquals(1, PlaybackState.playingChannel);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertPlaying(channel(1, 0).sources.get(0));
        // 加密分组只显示"请输入密码"，选中时要密码
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Three DOWN presses from group 0 reach group 3, the locked group.
        assertEquals("加密频道", PlayerActivity.playbackState.get(3).name);
        assertEquals(1, panel.channelAdapter.getItemCount());
        assertEquals("请输入密码", panel.channelAdapter.channelGroup.channels.get(0).name);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // A wrong code shows the 密码错误 toast and keeps the placeholder.
        answerDialog("0000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入密码", panel.channelAdapter.channelGroup.channels.get(0).name);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // 1234 unlocks the group and shows its real channel.
        answerDialog("1234");
        assertEquals("私密台", panel.channelAdapter.channelGroup.channels.get(0).name);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertPlaying(channel(3, 0).sources.get(0));
        // 重启后收藏仍在；长按确定：取消收藏
        controller.pause().stop().destroy();
        start();
        assertEquals("CCTV-1", channel(0, 0).name);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_CENTER);
        panel = activity.epgPanel;
        // Only ACTION_DOWN is sent and 800 ms pass with no UP, which holds CENTER as a long press.
        panel.popupContentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        later(800);
        assertFalse(channel(1, 0).favored);
        assertTrue(PlayerActivity.playbackState.get(0).channels.isEmpty());
    }

    @Test
    public void closesAfterTenSecondsAndGivesKeysBack() {
        openPanel();
        // At 9 s the panel is still open; by 10.5 s it has closed and focus is back on the player.
        later(9000);
        assertTrue(panel.isPopupShowing());
        later(1500);
        assertFalse(panel.isPopupShowing());
        assertTrue(activity.rootView.isFocused());
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(panel.isPopupShowing());
    }
}
