/*
 * Drives the traditional channel list popup, whose style is turned on before start. The centre key
 * opens it, and the test checks vertical wrap-around, cyclic group switching by keys and arrow
 * buttons, and unlocking the password group with 1234. It also checks playing and favouriting
 * rows, removal from the favourites group, and the ten-second auto close that returns focus to the
 * player.
 */
package com.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.epg.model.PlaybackState;
import app.epg.ui.ChannelAdapter;
import app.epg.ui.ChannelListPopup;

import org.junit.Test;

/**
 * 传统列表（"传统列表"开启时）。
 */
public class ChannelListTest extends AppTest {
    public ChannelListPopup list;

    /**
     * Returns null when the row is not laid out.
     */
    public ChannelAdapter.ChannelViewHolder row(int position) {
        return (ChannelAdapter.ChannelViewHolder) list.channelList.findViewHolderForAdapterPosition(position);
    }

    public void key(int keyCode) {
        // Keys go to the popup's root view, and 100 ms is then run so focus and rebinding settle.
        press(list.rootView, keyCode);
        later(100);
    }

    @Test
    public void traditionalList() {
        // Toggled before start so the activity sees the traditional style from its first launch.
        settings.toggleShiJiListStyle();
        start();
        pressOnPlayer(KeyEvent.KEYCODE_DPAD_CENTER);
        list = activity.channelListPopup;
        assertTrue(list.isShowing());
        later(100);
        assertEquals("央视频道", list.titleText.getText().toString());
        assertTrue(row(0).itemView.isFocused());
        // 首项按上到末项，末项按下回首项
        key(KeyEvent.KEYCODE_DPAD_UP);
        // UP from the first row wraps to index 1, so this group holds two channels.
        assertEquals(1, ChannelListPopup.selectedIndex);
        // 重绑时该项取得焦点（宿主的未挂上视图按触摸模式不能取焦点，这里代为取得）
        row(1).itemView.requestFocus();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, ChannelListPopup.selectedIndex);
        // 左右与两个箭头切换分组（循环）
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("卫视频道", list.titleText.getText().toString());
        list.nextButton.performClick();
        later(100);
        assertEquals("加密频道", list.titleText.getText().toString());
        // The locked group shows one placeholder row until it is unlocked.
        assertEquals("请输入密码", list.adapter.channels.channels.get(0).name);
        // 加密分组：点击要密码，正确则打开
        row(0).itemView.performClick();
        // Entering 1234 unlocks the group and replaces the placeholder with its real channel.
        answerDialog("1234");
        later(100);
        assertEquals("私密台", list.adapter.channels.channels.get(0).name);
        list.nextButton.performClick();
        later(100);
        assertEquals("我的收藏", list.titleText.getText().toString());
        list.prevButton.performClick();
        later(100);
        // PREV has gone back to 加密频道, so two LEFT presses step through 卫视频道 to 央视频道.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("央视频道", list.titleText.getText().toString());
        // 点击播放；长按与菜单键切换收藏
        row(1).itemView.performClick();
        // playingChannel is the row's index within its group.
        assertEquals(1, PlaybackState.playingChannel);
        later(100);
        row(1).itemView.performLongClick();
        assertTrue(PlayerActivity.playbackState.get(1).channels.get(1).favored);
        // Group 0 is the favourites group, so favouriting adds exactly one channel there.
        assertEquals(1, PlayerActivity.playbackState.get(0).channels.size());
        later(100);
        row(1).itemView.requestFocus();
        key(KeyEvent.KEYCODE_MENU);
        // The menu key toggles the same row back off, emptying group 0.
        assertFalse(PlayerActivity.playbackState.get(1).channels.get(1).favored);
        assertTrue(PlayerActivity.playbackState.get(0).channels.isEmpty());
        // 收藏组中长按取消收藏：该项移出列表
        row(0).itemView.performLongClick();
        row(1).itemView.performLongClick();
        // Rows 0 and 1 were just favourited. LEFT from 央视频道 wraps to 我的收藏, and unfavouring its
        // first row leaves only CCTV-2.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        row(0).itemView.performLongClick();
        later(100);
        assertEquals(1, list.channelList.getChildCount());
        assertEquals("CCTV-2", row(0).nameView.getText().toString());
        // 十秒无按键关闭，按键回到播放器
        later(10500);
        // 10.5 s without a key passes the ten-second limit with 500 ms to spare.
        assertFalse(list.isShowing());
        assertTrue(activity.rootView.isFocused());
    }
}
