/*
 * Checks channel and line switching from keys, swipes and the settings popup. Every check goes
 * through assertChannel, which compares playingGroup, playingChannel and the URL being played
 * against that channel's source at the current lineIndex. Settings toggles change the switching
 * rules between steps. The timeout test keeps every URL from starting, so only the timer can move
 * playback to the next line.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import app.epg.model.PlaybackState;
import app.epg.ui.SettingsListAdapter;
import app.epg.ui.SettingsPopup;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * 播放器上换台与换线路。
 */
public class SwitchTest extends AppTest {
    public void assertChannel(int group, int channel) {
        assertEquals(group, PlaybackState.playingGroup);
        assertEquals(channel, PlaybackState.playingChannel);
        assertPlaying(PlayerActivity.playbackState.get(group).channels.get(channel).sources.get(PlaybackState.lineIndex));
    }

    @Test
    public void upDownSwitchChannels() {
        start();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        // Group 1 has two channels, so up goes to the next one and wraps from the last back to the
        // first.
        assertChannel(1, 1);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        assertChannel(1, 0);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_DOWN);
        assertChannel(1, 1);
        // 右半屏上滑：下一个频道
        swipe(250, 300, 250, 150);
        // An upward swipe on the right half acts as next channel, wrapping from 1 to 0.
        assertChannel(1, 0);
        // 换台反转
        settings.toggleSwitchStyle();
        // Reversed, up moves to the previous channel, which from 0 wraps to 1.
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        assertChannel(1, 1);
        settings.toggleSwitchStyle();
        // 跨选分类：跨到相邻分组，跳过空的收藏组与加密组
        settings.toggleSwitchChannelInAll();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        assertChannel(2, 0);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_DOWN);
        // From (2, 0), three downs go to (1, 1), then (1, 0), then wrap backward to the last
        // channel of the last open group, (2, 1).
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_DOWN);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_DOWN);
        assertChannel(2, 1);
    }

    @Test
    public void linesSwitchFromKeysSwipesAndSettings() {
        start();
        activity.settingsPopup.show();
        // At start, the settings list shows 线路1 as the first entry of its first category.
        assertEquals("线路1", activity.settingsPopup.categories.get(0).items.get(0));
        activity.settingsPopup.mainPopup.dismiss();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, PlaybackState.lineIndex);
        assertChannel(1, 1);
        // The second channel has two lines, so two lefts go from 1 to 0 and wrap back to 1.
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_LEFT);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, PlaybackState.lineIndex);
        // 左滑：上一条线路
        swipe(250, 200, 50, 200);
        assertEquals(0, PlaybackState.lineIndex);
        // 设置 → 线路选择：按线路名列出，点选播放
        pressOnPlayer(KeyEvent.KEYCODE_MENU);
        later(100);
        assertEquals("线路选择", activity.settingsPopup.categories.get(SettingsPopup.selectedGroup).title);
        assertEquals("[高清, 备用]", activity.settingsPopup.categories.get(0).items.toString());
        activity.settingsPopup.channelListView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, PlaybackState.lineIndex);
        assertChannel(1, 1);
        later(100);
        SettingsListAdapter.SettingsViewHolder row = (SettingsListAdapter.SettingsViewHolder) activity.settingsPopup.channelListView.findViewHolderForAdapterPosition(1);
        assertEquals(activity.getColor(com.xigua.live.R.color.color006b), row.titleText.getCurrentTextColor());
    }

    @Test
    public void timeoutSwitchesToNextLine() {
        // 任何地址都不开播
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(-1, -1));
        // Timeout value 0 switches after about 5 s: the line is unchanged at 4.9 s and has moved
        // by 5.1 s.
        settings.saveTimeOut(0);
        start();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        later(4900);
        assertEquals(0, PlaybackState.lineIndex);
        later(200);
        assertEquals(1, PlaybackState.lineIndex);
        assertChannel(1, 1);
    }

    @Test
    public void remembersChannelAndLine() {
        // Both toggles turn on remembering the channel and its line across restarts.
        settings.toggleRememberPlay();
        settings.toggleRememberURLIndex();
        start();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        assertChannel(1, 0);
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, PlaybackState.lineIndex);
        // The activity is destroyed and started again, and the last channel and line resume.
        controller.pause().stop().destroy();
        start();
        assertChannel(1, 1);
        assertEquals(1, PlaybackState.lineIndex);
    }
}
