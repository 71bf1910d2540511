/*
 * Checks the rules that the player features rest on by feeding inputs straight into parsers and
 * playback controls, then asserting the results. The TXT case sets favourite and hidden-category
 * settings before parsing, because the groups it builds reflect those settings. Each catch-up case
 * writes the static PlaybackState fields playUrl, urlParams, playMode and endTime before calling
 * loadTimeshiftUrl, so every URL form is built from those shared values. The step case sends
 * repeated key events to controlView, then reads seekStep and the seek bar progress.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.epg.model.Channel;
import app.epg.model.PlaybackState;
import app.epg.model.Program2;
import app.epg.ui.PlaybackControls;
import app.epg.util.ParentalControl;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 各功能所依的规则：TXT源解析、DIYP解析与正在播出、回看地址各形式、步长增长与边界。
 */
public class RulesTest extends AppTest {
    @Test
    public void txtSourceParsing() {
        Channel favored = new Channel();
        favored.name = "B台";
        settings.setFavoredChannel(favored, true);
        settings.toggleHideCategory("隐藏组");
        // The line before any #genre# header and the line with no comma produce no channel. A
        // third comma field on a header (9999) becomes that group's password, and a $ suffix on a
        // URL becomes the name of that line.
        PlaybackState state = new PlaybackState("孤行,http://x/0\n甲组,#genre#\nA台,http://x/a1$高清\n无逗号\nB台,http://x/b\n"
                + "A台,http://x/a2\n隐藏组,#genre#\nC台,http://x/c\n锁组,#genre#,9999\nB台,http://x/lock\n");
        // channelGroups is static and lists every category name in source order, including the
        // hidden one. The parsed state drops the hidden group and keeps favourites, 甲组 and 锁组.
        assertEquals(Arrays.asList("甲组", "隐藏组", "锁组"), PlaybackState.channelGroups);
        assertEquals(3, state.size());
        assertEquals("我的收藏", state.get(0).name);
        Channel a = state.get(1).channels.get(0);
        // The two A台 lines in one group merge into a single channel whose sources keep file order.
        // The second line has no suffix, so its line name is empty.
        assertEquals(Arrays.asList("http://x/a1", "http://x/a2"), a.sources);
        assertEquals(Arrays.asList("高清", ""), a.lineNames);
        // Channels are numbered from 1 in the order they first appear, so A台 is 1 and B台 is 2.
        assertEquals("1", a.number);
        assertEquals("2", state.get(1).channels.get(1).number);
        assertEquals("9999", state.get(2).password);
        // 收藏组只收开放分组中的收藏频道
        assertEquals(1, state.get(0).channels.size());
        assertEquals("http://x/b", state.get(0).channels.get(0).sources.get(0));
        // The B台 in the locked group has the same name as the favourite, yet it is not marked
        // favored.
        assertFalse(state.get(2).channels.get(0).favored);
    }

    @Test
    public void diypParsingAndProgramOnAir() throws Exception {
        // The second entry starts at the current HH:mm, so it is on air whenever the test runs
        // before 23:59. The 24:00 entry still parses and counts toward the three.
        Program2 day = PlayerActivity.parseEpg("{\"epg_data\":[{\"start\":\"00:00\",\"end\":\"01:00\",\"title\":\"早\"},"
                + "{\"start\":\"" + new SimpleDateFormat("HH:mm").format(new Date()) + "\",\"end\":\"23:59\",\"title\":\"现在\"},"
                + "{\"start\":\"24:00\",\"end\":\"24:30\",\"title\":\"以后\"}]}");
        assertEquals(3, day.size());
        assertEquals("01:00", day.get(0).endTime);
        assertEquals(1, day.currentIndex());
        assertEquals("现在", day.getTitle());
        // A body with no epg_data gives an empty day rather than an error. An empty Program2 falls
        // back to 精彩节目 as its title.
        assertTrue(PlayerActivity.parseEpg("{}").isEmpty());
        assertEquals("精彩节目", new Program2().getTitle());
    }

    @Test
    public void catchupUrlForms() {
        start();
        PlaybackControls bar = activity.playbackControls;
        // pos is a fixed epoch second, and end lies 1800 s (half an hour) later. The timeshift
        // rows end three hours after pos (p3) or, for gitv, one day later, so only the replay rows
        // use endTime.
        long pos = 1700000000L, end = pos + 1800;
        SimpleDateFormat full = new SimpleDateFormat("yyyyMMddHHmmss"), day = new SimpleDateFormat("yyyyMMdd"), time = new SimpleDateFormat("HHmmss");
        String p = full.format(new Date(pos * 1000)), p3 = full.format(new Date((pos + 3 * 3600) * 1000)), e = full.format(new Date(end * 1000));
        String cm = day.format(new Date(pos * 1000)) + "T" + time.format(new Date(pos * 1000)) + ".00Z";
        String cmEnd = day.format(new Date(end * 1000)) + "T" + time.format(new Date(end * 1000)) + ".00Z";
        // Each row holds a source URL, a play mode and the expected URL. Ysten live paths become
        // lookback paths with start and end segments. Cmvideo swaps livemode=1 for 4 and adds
        // starttime and endtime, each written as yyyyMMdd, a literal T, HHmmss and .00Z. gitv_live
        // and live/program append epoch seconds. PLTV becomes TVOD, with playseek appended after
        // the existing query.
        String[][] forms = {
                {"http://h/ysten-business/live/cctv1/index.m3u8", "时移", "http://h/ysten-business/lookback/cctv1/" + p + "/" + p3 + "/index.m3u8?"},
                {"http://h/ysten-business/live/cctv1/index.m3u8", "回看", "http://h/ysten-business/lookback/cctv1/" + p + "/" + e + "/index.m3u8?"},
                {"http://itv.cmvideo.cn/c1/index.m3u8?a=1&livemode=1", "回看", "http://itv.cmvideo.cn/c1/index.m3u8?a=1&livemode=4&starttime=" + cm + "&endtime=" + cmEnd},
                {"http://h/gitv_live/c1/index.m3u8", "时移", "http://h/gitv_live/c1/index.m3u8?starttime=" + pos + "&endtime=" + (pos + 86400) + "&srchost=www.suma.com&isSuma=1"},
                {"http://h/live/program/live/c1/index.m3u8", "回看", "http://h/live/program/live/c1/index.m3u8?starttime=" + pos + "&endtime=" + end},
                {"http://h/PLTV/8/224/1/index.m3u8?k=v", "时移", "http://h/TVOD/8/224/1/index.m3u8?k=v&playseek=" + p + "-" + p3},
        };
        for (String[] form : forms) {
            assertTrue(ParentalControl.isReplayable(form[0]));
            PlaybackState.playUrl = form[0];
            // urlParams holds only the text after the first '?', or is empty when there is none;
            // the PLTV row shows this by keeping k=v before &playseek.
            PlaybackState.urlParams = form[0].contains("?") ? form[0].substring(form[0].indexOf('?') + 1) : "";
            PlaybackState.playMode = form[1];
            PlaybackState.endTime = end;
            bar.loadTimeshiftUrl(pos);
            assertPlaying(form[2]);
        }
        // A plain live URL that matches none of these forms is not replayable.
        assertFalse(ParentalControl.isReplayable("http://h/live/cctv1.m3u8"));
    }

    @Test
    public void stepGrowthAndBounds() {
        start();
        PlaybackControls bar = activity.playbackControls;
        // now is in epoch seconds, the same unit the seek bar uses, so the bounds checked below
        // are one day back (now - 86400) and a point near now.
        long now = System.currentTimeMillis() / 1000;
        // 时移：步长到 600 以上停；回看：到 61 以上停
        activity.showSeekBack();
        idle();
        for (int i = 0; i < 20; i++) {
            bar.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // After 20 presses in timeshift mode the step has stopped at 647, the value at which it
        // first went past 600.
        assertEquals(647, bar.seekStep);
        PlaybackState.programTitle = "节目";
        // With a program title set, the replay limit applies. seekStep is reset to 30 so that
        // growth starts again from a known value.
        bar.seekStep = 30;
        for (int i = 0; i < 20; i++) {
            bar.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        // Starting from 30, the step passes 61 when it reaches 71, and stays at 71 for the
        // remaining presses.
        assertEquals(71, bar.seekStep);
        // 不越过进度条两端；右移停在当前时刻前30秒之内
        bar.seekBar.setProgress(now - 86400 + 10);
        bar.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Ten seconds above the lower end, a left step of 71 s clamps to now - 86400 instead of
        // going past it.
        assertEquals(now - 86400, bar.seekBar.getProgress());
        bar.seekBar.setProgress(now - 20);
        bar.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // From now - 20, a right step would go past the limit near now, so progress stays where it
        // is instead of clamping.
        assertEquals(now - 20, bar.seekBar.getProgress());
    }
}
