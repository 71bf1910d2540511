/*
 * Checks start-up: the test source is built into groups with favourites first, the first source
 * channel is chosen, and its URL goes to the player. A toast appears when the source cannot be
 * reached.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.epg.model.PlaybackState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动：节目源建成频道列表（收藏组在前），第一个分组的第一个频道交给播放器。
 */
public class StartTest extends AppTest {
    @Test
    public void startBuildsListsAndPlaysFirstChannel() {
        start();
        PlaybackState state = PlayerActivity.playbackState;
        assertEquals("我的收藏", state.get(0).name);
        assertEquals("央视频道", state.get(1).name);
        assertEquals("卫视频道", state.get(2).name);
        assertEquals(2, state.get(1).channels.size());
        // Group 0 is favourites, so playback starts at group 1, channel 0, not at the first list
        // entry.
        assertEquals(1, PlaybackState.playingGroup);
        assertEquals(0, PlaybackState.playingChannel);
        String url = server.url("/PLTV/88888888/224/3221225618/index.m3u8");
        assertEquals(url, PlaybackState.playUrl);
        assertPlaying(url);
        waitFor(() -> activity.playerView.prepared);
    }

    @Test
    public void unreachableSourceEndsInToast() {
        // Nothing is expected to listen on port 1 of localhost. The activity is built directly so
        // that it uses this saved URL, and with no source the EPG panel is never created.
        settings.saveChannelUrl("http://127.0.0.1:1/none.txt");
        controller = org.robolectric.Robolectric.buildActivity(PlayerActivity.class).setup();
        activity = controller.get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("节目源加载失败"));
        assertNull(activity.epgPanel);
    }
}
