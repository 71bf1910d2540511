/*
 * Main player screen: loads a channel list from local text files or a configured URL, parses it
 * into PlaybackState, then builds the EPG panel, classic list popup, settings, seek controls and
 * gestures around it. Playback goes through selectChannel (position, remembered line, EPG fetch)
 * and then playLine and playUrl, which pick one of two player views and arm a timeout that moves
 * to the next line if nothing starts. Network work for the source, EPG and background image runs
 * on plain threads and posts results back through the main-thread handler, which also drives the
 * one-second tick and the appointment timer. Popups and gestures call back through the static
 * entry points and small holder classes.
 */
package com.player.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import b.b.k.AppToast;

import app.epg.data.ProvinceData;
import app.epg.model.Channel;
import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;
import app.epg.model.Program;
import app.epg.model.Program2;
import app.epg.ui.ChannelListPopup;
import app.epg.ui.Dimens;
import app.epg.ui.EpgPanel;
import app.epg.ui.NoOpListener;
import app.epg.ui.PlaybackControls;
import app.epg.ui.PlayerGestureListener;
import app.epg.ui.SettingsMenu;
import app.epg.ui.SettingsMenuPopup;
import app.epg.ui.SettingsPopup;

import com.player.views.GVideoPlayer;
import com.player.views.media.IjkVideoView;
import com.xigua.live.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import p2p.P2pEngine;
import setting.MySettings;

/**
 * 播放主界面：加载节目源，组建EPG面板、传统列表、设置、进度条与手势，处理遥控按键。
 */
public class PlayerActivity extends Activity implements EpgPanel.ChannelSelectListener {
    public static PlayerActivity instance;
    public static PlaybackState playbackState;

    public MySettings settings;
    public GVideoPlayer playerView;
    public IjkVideoView secondPlayerView;
    // 节目源文本
    public String channelSource = "";
    // 消息1003：重新加载节目源
    public Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        // Returns true for every message, so other codes are consumed with no action.
        if (msg.what == 1003) {
            loadSource();
        }
        return true;
    });

    public View rootView;
    public ImageView backgroundView;
    // 护眼遮罩
    public View eyeView;
    // 时间与网速
    public TextView infoText;
    public TextView volumeText;
    public AudioManager audioManager;

    public EpgPanel epgPanel;
    public ChannelListPopup channelListPopup;
    public SettingsPopup settingsPopup;
    public SettingsMenuPopup settingsMenuPopup;
    public PlaybackControls playbackControls;
    public PlayerGestureListener gestureListener;
    public GestureDetector gestureDetector;
    public PopupDismissHolder navigator = new PopupDismissHolder(this);
    public WebConsole webConsole;

    public long lastRxBytes;
    // 超时未开播：换下一条线路
    public Runnable timeoutRunnable = () -> onSwipeRight(this);
    // 预约节目开始：播放该频道
    public Runnable appointRunnable = () -> {
        // The stored indexes are rechecked because the list may have been reloaded or changed
        // since the booking was made.
        if (playable(settings.getAppointment(1), settings.getAppointment(2))) {
            play(settings.getAppointment(1), settings.getAppointment(2));
        }
    };
    // 每秒刷新：时间、网速、护眼、时移位置
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Bytes received since the previous tick, about one second earlier; max(0, ...) hides
            // a negative value if the counter goes backwards.
            long rx = TrafficStats.getTotalRxBytes();
            String text = (settings.isShowTime() ? new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " : "")
                    + (settings.isShowNetSpeed() ? Math.max(0, rx - lastRxBytes) / 1024 + "KB/s" : "");
            lastRxBytes = rx;
            // Trimming drops the trailing space when only the time is shown; with both options off
            // the text is empty and the view is hidden.
            infoText.setText(text.trim());
            infoText.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
            eyeView.setVisibility(settings.isEyeProtectMode() ? View.VISIBLE : View.GONE);
            // The replay position advances one second per tick only while a player is actually
            // playing, so pauses and buffering stall it.
            if (PlaybackState.timeshiftPlaying && (playerView.isPlaying() || secondPlayerView.isPlaying())) {
                PlaybackState.timeshiftPosition++;
            }
            // Reposts itself each second until onDestroy clears the handler.
            handler.postDelayed(this, 1000);
        }
    };

    /** 面板与列表的操作：播放、回看、预约 */
    public static class PopupDismissHolder implements EpgPanel.Navigator, ChannelListPopup.OnItemSelectedListener {
        public PlayerActivity activity;

        public PopupDismissHolder(PlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(int groupIndex, int channelIndex) {
            playChannel(groupIndex, channelIndex);
        }

        /**
         * A locked group prompts for its password instead of playing; after unlocking, the channel
         * has to be chosen again.
         */
        public void playChannel(int groupIndex, int channelIndex) {
            ChannelGroup group = playbackState.get(groupIndex);
            if (!group.password.isEmpty()) {
                activity.askPassword(group);
                return;
            }
            activity.play(groupIndex, channelIndex);
        }

        public void playBack(int groupIndex, int channelIndex, int day, int index) {
            activity.playBack(groupIndex, channelIndex, day, index);
        }

        public void bookProgram(int groupIndex, int channelIndex, int day, int index) {
            activity.bookProgram(groupIndex, channelIndex, day, index);
        }
    }

    /**
     * Adapter that gives the gesture listener a reference to the activity as its playback
     * callback.
     */
    public static class GestureCallbackHolder implements PlayerGestureListener.PlaybackCallback {
        public PlayerActivity activity;

        public GestureCallbackHolder(PlayerActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Adapter that gives the settings popup a reference to the activity as its option listener.
     */
    public static class OptionHandler implements SettingsPopup.OptionListener {
        public PlayerActivity activity;

        public OptionHandler(PlayerActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        settings = MySettings.get();
        // Computed before panels and popups are created, so the static sizes are ready for them.
        Dimens.init(this);
        setContentView(R.layout.player);
        rootView = findViewById(R.id.root);
        backgroundView = findViewById(R.id.background);
        playerView = findViewById(R.id.player);
        secondPlayerView = findViewById(R.id.player2);
        eyeView = findViewById(R.id.eye);
        infoText = findViewById(R.id.info);
        volumeText = findViewById(R.id.volume);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Either player's prepared callback cancels the line timeout and records whether the
        // stream has a duration.
        playerView.preparedListener = mp -> onPlaybackStarted(mp.getDuration());
        secondPlayerView.setOnPreparedListener(mp -> {
            // Forwards to the view's own onPrepared first, then to the shared start handling.
            secondPlayerView.onPrepared(mp);
            onPlaybackStarted(mp.getDuration());
        });
        playerView.setScreenScale(settings.getScreenScale());
        secondPlayerView.setScreenScale(settings.getScreenScale());
        PlaybackState.dataDir = getCacheDir().getPath();
        handler.post(tickRunnable);
        loadBackground();
        if (settings.isUseWebDiy()) {
            onWebDiyEnabled(this);
        }
        if (settings.isUseP2P()) {
            onP2pEnabled(this);
        }
        // Loaded last, once the views, the tick and the optional services exist.
        loadSource();
    }

    @Override
    protected void onDestroy() {
        // Drops the tick, timeout, appointment and any queued 1003 message so none of them runs on
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (webConsole != null) {
            webConsole.stop();
        }
        if (playerView.mediaPlayer != null) {
            playerView.mediaPlayer.release();
        }
        super.onDestroy();
    }

    // ================= 节目源 =================

    /** 加载节目源：本地文件夹中的TXT优先，否则下载节目接口地址 */
    public void loadSource() {
        // Folder named after the app on external storage; a missing folder gives null and an empty
        // one a zero-length array, and both fall through to the download.
        File[] files = new File(Environment.getExternalStorageDirectory(), AppToast.instance.getAppName()).listFiles((dir, name) -> name.endsWith(".txt"));
        if (files != null && files.length > 0) {
            // Files are merged in name order, each followed by a newline so the last line of one
            // file cannot join the first line of the next; an unreadable file is skipped with a
            // toast while the rest still load.
            Arrays.sort(files);
            StringBuilder text = new StringBuilder();
            for (File file : files) {
                try {
                    text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
                } catch (Exception e) {
                    AppToast.instance.show("节目源加载失败：" + file);
                }
            }
            onSourceLoaded(text.toString());
            return;
        }
        String url = settings.getChannelUrl();
        // The download runs off the main thread and its result is parsed back on it through the
        // handler; a failure leaves the current list as it was.
        new Thread(() -> {
            try {
                String text = download(url);
                handler.post(() -> onSourceLoaded(text));
            } catch (Exception e) {
                AppToast.instance.show("节目源加载失败：" + url);
            }
        }).start();
    }

    public void onSourceLoaded(String text) {
        // Parsed into a local object first, so a list with no playable group is rejected without
        // replacing the current one.
        PlaybackState state = new PlaybackState(text);
        int first = firstGroup(state);
        if (first < 0) {
            AppToast.instance.show("节目源中没有频道");
            return;
        }
        channelSource = text;
        ProvinceData.cachedData = text;
        SettingsMenu.instance = null;
        playbackState = state;
        int group = settings.getLastGroup(), channel = settings.getLastChannel();
        // The remembered position is used only when remembering is on and it still points at an
        // unlocked channel in range; otherwise playback starts at the first playable group,
        // channel 0.
        if (!settings.isRememberPlay() || !playable(group, channel)) {
            group = first;
            channel = 0;
        }
        PlaybackState.playingGroup = group;
        PlaybackState.playingChannel = channel;
        // Positions are set before rebuilding so that reloadChannels finds them valid.
        reloadChannels();
        play(group, channel);
        scheduleAppointment();
    }

    /** @return 第一个可播放（有频道、未加密）的分组，收藏组之后优先 */
    public static int firstGroup(PlaybackState state) {
        // Indexes run 1, 2, ..., size-1 and then 0 through the modulo, so favorites are tried
        // last: size 4 checks 1, 2, 3, 0. The list always holds the favorites group, so size is at
        // least 1.
        for (int i = 1; i <= state.size(); i++) {
            ChannelGroup group = state.get(i % state.size());
            if (!group.channels.isEmpty() && group.password.isEmpty()) {
                return i % state.size();
            }
        }
        return -1;
    }

    public boolean playable(int group, int channel) {
        // Bounds are checked in order so get(group) is reached only for an in-range group; a
        // locked group counts as not playable.
        return group >= 0 && group < playbackState.size() && channel >= 0
                && channel < playbackState.get(group).channels.size() && playbackState.get(group).password.isEmpty();
    }

    /** 按当前播放列表重建EPG面板、传统列表与手势 */
    public void reloadChannels() {
        if (!playable(PlaybackState.playingGroup, PlaybackState.playingChannel)) {
            PlaybackState.playingGroup = firstGroup(playbackState);
            PlaybackState.playingChannel = 0;
        }
        // The panel and classic list are rebuilt on every call to reflect the current list, while
        // settings, controls and menu are created on the first call and reused.
        epgPanel = new EpgPanel(this, playbackState);
        epgPanel.selectListener = this;
        EpgPanel.navigator = navigator;
        channelListPopup = new ChannelListPopup(this, playbackState);
        channelListPopup.itemListener = navigator;
        ChannelListPopup.sharedListener = navigator;
        if (settingsPopup == null) {
            settingsPopup = new SettingsPopup(this, playbackState);
            settingsPopup.listener = new OptionHandler(this);
            playbackControls = new PlaybackControls(this, playerView, secondPlayerView);
            playbackControls.listener = this::refreshLists;
            playbackControls.popup = new PopupWindow(playbackControls.controlView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            settingsMenuPopup = new SettingsMenuPopup(this);
            settingsMenuPopup.popupWindow = new PopupWindow(settingsMenuPopup.settingsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            settingsMenuPopup.exitListener = this::finish;
        } else {
            // Later reloads only hand the new list to the existing settings popup.
            settingsPopup.appData = playbackState;
        }
        // Gestures are rebuilt last because the listener is constructed with the freshly built
        // panel and list.
        gestureListener = new PlayerGestureListener(epgPanel, channelListPopup, settingsPopup, playbackControls, volumeText);
        gestureListener.callback = new GestureCallbackHolder(this);
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    // ================= 播放 =================

    /** 选定频道（记忆线路、记忆频道、加载EPG），不开播 */
    public Channel selectChannel(int group, int channel) {
        PlaybackState.playingGroup = group;
        PlaybackState.playingChannel = channel;
        Channel current = playbackState.getCurrentChannel();
        int line = settings.isRememberURLIndex() ? settings.getLineIndex(current.name) : 0;
        PlaybackState.lineIndex = line < current.sources.size() ? line : 0;
        settings.saveLastChannel(group, channel);
        // The EPG fetch starts here, so both live play and replay request the schedule.
        loadEpg(group, channel);
        return current;
    }

    public void play(int group, int channel) {
        selectChannel(group, channel);
        playLine(PlaybackState.lineIndex);
    }

    /** 播放当前频道的第 line 条线路 */
    public void playLine(int line) {
        Channel channel = playbackState.getCurrentChannel();
        PlaybackState.lineIndex = line;
        // All replay and timeshift state is cleared because a line switch returns to live play.
        PlaybackState.inPlayback = false;
        PlaybackState.timeshiftMode = false;
        PlaybackState.timeshiftPlaying = false;
        PlaybackState.programTitle = "";
        if (settings.isRememberURLIndex()) {
            settings.saveLineIndex(channel.name, line);
        }
        // setPlayUrl reads the static line index, so it has to run after lineIndex is set.
        playUrl(setPlayUrl(channel));
        refreshLists();
    }

    /** 记下当前线路的地址与其参数部分 */
    public static String setPlayUrl(Channel channel) {
        String url = channel.sources.get(PlaybackState.lineIndex);
        PlaybackState.playUrl = url;
        PlaybackState.urlParams = url.contains("?") ? url.substring(url.indexOf('?') + 1) : "";
        return url;
    }

    public void playUrl(String url) {
        if (P2pEngine.started) {
            // While the P2P engine is running, it rewrites the stream address before playback.
            url = P2pEngine.parseStreamUrl(url);
        }
        // Stays false until a prepared callback reports a duration.
        PlaybackState.seekable = false;
        // "原生"解码用第二个播放器
        boolean system = settings.getMediaCodec() == 2;
        // Only one view is visible and fed the URL; the other is paused or stopped so the two do
        // not play at once.
        playerView.setVisibility(system ? View.GONE : View.VISIBLE);
        secondPlayerView.setVisibility(system ? View.VISIBLE : View.GONE);
        if (system) {
            playerView.pause();
            secondPlayerView.setVideoPath(url);
            secondPlayerView.start();
        } else {
            secondPlayerView.stopPlayback();
            playerView.setVideoPath(url);
        }
        handler.removeCallbacks(timeoutRunnable);
        // The timeout is (setting+1)*5 s, so setting 0 gives 5 s and 2 gives 15 s; re-arming here
        // gives each new URL a full period.
        handler.postDelayed(timeoutRunnable, (settings.getTimeOut() + 1) * 5000L);
    }

    public void onPlaybackStarted(long duration) {
        handler.removeCallbacks(timeoutRunnable);
        // A duration of 0 or less leaves seekable false, which showSeekBack treats as a live
        // stream.
        PlaybackState.seekable = duration > 0;
    }

    public void replay() {
        playLine(PlaybackState.lineIndex);
    }

    /** 上一/下一条线路 */
    public void stepLine(int step) {
        int count = playbackState.getCurrentChannel().sources.size();
        playLine((PlaybackState.lineIndex + step + count) % count);
    }

    /** 上一/下一个频道：组内循环，"跨选分类"时跨到相邻分组 */
    public void stepChannel(int step) {
        int group = PlaybackState.playingGroup, channel = PlaybackState.playingChannel + step;
        int count = playbackState.get(group).channels.size();
        // Only stepping past either end of the group needs special handling.
        if (channel < 0 || channel >= count) {
            if (settings.isSwitchChannelInAll()) {
                // Moves group by group in the step direction, wrapping around and skipping empty
                // or locked groups, then lands on the first channel going forward or the last
                // going back.
                do {
                    group = (group + step + playbackState.size()) % playbackState.size();
                } while (!playable(group, 0));
                channel = step > 0 ? 0 : playbackState.get(group).channels.size() - 1;
            } else {
                // Wraps within the group: with five channels, index 5 becomes 0 and -1 becomes 4.
                channel = (channel + count) % count;
            }
        }
        play(group, channel);
    }

    /** 回看：按节目的日期和时间设置时移参数后播放回看地址 */
    public void playBack(int group, int channel, int day, int index) {
        // selectChannel sets the line and starts the EPG fetch as for live play; setPlayUrl then
        // records the current line's URL and parameters before the replay address is loaded.
        Channel current = selectChannel(group, channel);
        setPlayUrl(current);
        Program program = current.epgDays.get(day).get(index);
        PlaybackState.startTime = epochOf(day, program.startTime);
        PlaybackState.endTime = epochOf(day, program.endTime);
        // A programme that crosses midnight, such as 23:30 to 00:15, ends on the next day, so one
        // day is added.
        if (PlaybackState.endTime <= PlaybackState.startTime) {
            PlaybackState.endTime += 86400;
        }
        PlaybackState.programTitle = program.title;
        PlaybackState.playMode = "回看";
        PlaybackState.inPlayback = true;
        PlaybackState.timeshiftMode = true;
        // Replay starts at the programme's start, and the tick advances this position while
        // playing.
        PlaybackState.timeshiftPosition = PlaybackState.startTime;
        playbackControls.loadTimeshiftUrl(PlaybackState.startTime);
    }

    /** @return 第 day 天（6为今天）HH:mm 的时间（秒） */
    public static long epochOf(int day, String time) {
        Calendar calendar = Calendar.getInstance();
        // Offset from today by day-6, so 5 is yesterday and 8 the day after tomorrow: day 5 with
        // "20:30" gives yesterday at 20:30:00 local time; text not in H:mm form makes parsing
        // throw.
        calendar.add(Calendar.DAY_OF_YEAR, day - 6);
        String[] parts = time.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /** 预约节目：开始时播放该频道 */
    public void bookProgram(int group, int channel, int day, int index) {
        Program program = playbackState.get(group).channels.get(channel).epgDays.get(day).get(index);
        // Stored by group and channel index with the start time in seconds; scheduleAppointment
        // clears any pending run, so the new booking is the one that fires.
        settings.saveAppointment(group, channel, day, index, epochOf(day, program.startTime));
        AppToast.instance.show("已预约：" + program.title);
        scheduleAppointment();
    }

    public void scheduleAppointment() {
        handler.removeCallbacks(appointRunnable);
        // The stored seconds become milliseconds; a start time already past schedules nothing.
        long delay = settings.getAppointTs() * 1000 - System.currentTimeMillis();
        if (delay > 0) {
            handler.postDelayed(appointRunnable, delay);
        }
    }

    /** 刷新列表中的播放标记 */
    public void refreshLists() {
        // There is nothing to refresh before the first reloadChannels has built the lists, and the
        // programme adapter may also be absent.
        if (epgPanel == null) {
            return;
        }
        epgPanel.channelAdapter.notifyDataSetChanged();
        if (epgPanel.programAdapter != null) {
            epgPanel.programAdapter.notifyDataSetChanged();
        }
        channelListPopup.adapter.notifyDataSetChanged();
    }

    // ================= EPG =================

    @Override
    public void onChannelSelected(int groupIdx, int channelIdx) {
        loadEpg(groupIdx, channelIdx);
    }

    /** 从EPG接口加载频道九天的节目（前六天、今天、明天、后天），已加载的不再加载 */
    public void loadEpg(int group, int channelIndex) {
        String epgUrl = settings.getEpgLineUrl();
        // Nothing happens without an EPG URL or for an out-of-range or locked position.
        if (!playable(group, channelIndex) || epgUrl.isEmpty()) {
            return;
        }
        Channel channel = playbackState.get(group).channels.get(channelIndex);
        // Already-loaded channels are skipped; a fetch that found nothing leaves the list empty,
        // so the next selection tries again.
        if (!channel.epgDays.isEmpty()) {
            return;
        }
        new Thread(() -> {
            ArrayList<Program2> days = new ArrayList<>();
            boolean found = false;
            Calendar calendar = Calendar.getInstance();
            // Days run from six days ago to the day after tomorrow, matching indexes 0..8 with 6
            // as today.
            calendar.add(Calendar.DAY_OF_YEAR, -6);
            for (int i = 0; i < 9; i++) {
                Program2 day = new Program2();
                try {
                    // One request per day with ch and date (yyyy-MM-dd) parameters, joined with &
                    // when the URL already has a query.
                    day = parseEpg(download(epgUrl + (epgUrl.contains("?") ? "&" : "?") + "ch="
                            + URLEncoder.encode(channel.name, "UTF-8") + "&date="
                            + new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime())));
                } catch (Exception e) {
                    // A failed day stays an empty schedule so later days keep their indexes.
                    e.printStackTrace();
                }
                found |= !day.isEmpty();
                days.add(day);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            if (found) {
                // The list is assigned on the main thread in one step, and the panel refreshes
                // only if it is still showing this group, and for programmes this channel.
                handler.post(() -> {
                    channel.epgDays = days;
                    ProvinceData.showPrograms = true;
                    if (EpgPanel.groupIndex == group && epgPanel != null) {
                        epgPanel.channelAdapter.notifyItemChanged(channelIndex);
                        if (EpgPanel.channelIndex == channelIndex) {
                            epgPanel.refreshPrograms();
                        }
                    }
                });
            }
        }).start();
    }

    /** 解析DIYP格式：{"epg_data":[{"start":"HH:mm","end":"HH:mm","title":"…"}]} */
    public static Program2 parseEpg(String json) throws Exception {
        Program2 day = new Program2();
        // Missing epg_data gives an empty day and missing fields become empty strings, while text
        // that is not JSON throws to the caller.
        JSONArray data = new JSONObject(json).optJSONArray("epg_data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            Program program = new Program();
            program.startTime = item.optString("start");
            program.endTime = item.optString("end");
            program.title = item.optString("title");
            day.add(program);
        }
        return day;
    }

    public static byte[] downloadBytes(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // 5 s to connect and 10 s per read, so a stalled server fails instead of holding the
        // thread; the User-Agent comes from settings.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", MySettings.get().getUserAgent());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    public static String download(String address) throws Exception {
        // The bytes are decoded as UTF-8 whatever charset the server declares.
        return new String(downloadBytes(address), StandardCharsets.UTF_8);
    }

    /** 背景图地址：图片显示在播放器后面 */
    public void loadBackground() {
        String url = settings.getBackgroundUrl();
        if (url.isEmpty()) {
            return;
        }
        new Thread(() -> {
            try {
                byte[] data = downloadBytes(url);
                // decodeByteArray returns null for data it cannot decode, which clears the image.
                handler.post(() -> backgroundView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length)));
            } catch (Exception e) {
                AppToast.instance.show("背景图加载失败");
            }
        }).start();
    }

    // ================= 弹窗 =================

    public void inputDialog(String title, String value, Consumer<String> onOk) {
        EditText edit = new EditText(this);
        edit.setSingleLine();
        edit.setText(value);
        // The entered text is trimmed before it reaches onOk; cancel only closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setView(edit)
                .setPositiveButton("确定", (dialog, which) -> onOk.accept(edit.getText().toString().trim()))
                .setNegativeButton("取消", NoOpListener.INSTANCE)
                .show();
    }

    /** 加密分组：密码正确则打开 */
    public void askPassword(ChannelGroup group) {
        inputDialog("请输入密码", "", text -> {
            if (!text.equals(group.password)) {
                AppToast.instance.show("密码错误");
                return;
            }
            // Clearing the password unlocks the group in memory until the source is reloaded, when
            // parsing locks it again.
            group.password = "";
            // The panel's static channel row is saved and restored around loadChannels to keep the
            // selection.
            int row = EpgPanel.channelIndex;
            epgPanel.loadChannels();
            EpgPanel.channelIndex = row;
            // Re-selects the classic list's current group so it shows the unlocked channels.
            channelListPopup.selectGroup(ChannelListPopup.selectedGroup);
        });
    }

    public void showChannelList() {
        // Shows either the classic popup list or the EPG panel depending on the list-style
        // setting, and asks the panel to open with its programme view.
        if (settings.isShiJiListStyle()) {
            channelListPopup.show();
        } else {
            epgPanel.showEpgOnOpen = true;
            epgPanel.showPopup();
        }
    }

    public void openSettings() {
        settingsPopup.forward = true;
        settingsPopup.show();
    }

    /** 进度条：直播时进入时移 */
    public void showSeekBack() {
        // Only a live stream (not seekable and not already in timeshift) enters timeshift, with
        // end and position both at now so the bar starts at the live edge; a stream with a
        // duration seeks directly.
        if (!PlaybackState.timeshiftMode && !PlaybackState.seekable) {
            long now = System.currentTimeMillis() / 1000;
            PlaybackState.timeshiftMode = true;
            PlaybackState.playMode = "时移";
            PlaybackState.programTitle = "";
            PlaybackState.endTime = now;
            PlaybackState.timeshiftPosition = now;
        }
        playbackControls.startProgressUpdates();
        // Shown only if hidden; repeated calls just refocus and restart the hide timer.
        if (!playbackControls.popup.isShowing()) {
            playbackControls.popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
        playbackControls.controlView.requestFocus();
        playbackControls.scheduleHide();
    }

    public void seekBackward() {
        seekKey(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    public void seekForward() {
        seekKey(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    // 进度条上按一下左/右键
    public void seekKey(int keyCode) {
        showSeekBack();
        // A synthetic down/up pair makes the control view's own key handling move the bar one
        // step.
        playbackControls.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        playbackControls.controlView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always consumes the key: it exits at once in quick-exit style or before the
            // menu exists, and otherwise shows the exit menu.
            if (settings.isQuickExitStyle() || settingsMenuPopup == null) {
                finish();
            } else {
                settingsMenuPopup.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
            return true;
        }
        // Until the lists are built, other keys get default handling.
        if (epgPanel == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Reverse style swaps which of up and down moves forward in the list.
        boolean reverse = settings.isReverseSwitchStyle();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showChannelList();
                return true;
            case KeyEvent.KEYCODE_MENU:
                openSettings();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                stepChannel(reverse ? -1 : 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                stepChannel(reverse ? 1 : -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Left/right open the seek bar when that setting is on, and otherwise switch to
                // the previous or next line.
                if (settings.isShowSeekBack()) {
                    showSeekBack();
                } else {
                    stepLine(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        // At the start of each touch, seeking is re-enabled and the current music volume becomes
        // the baseline for volume gestures.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PlayerGestureListener.seekEnabled = true;
            PlayerGestureListener.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return gestureDetector.onTouchEvent(event);
    }

    // ================= 各弹窗调用的静态入口 =================

    public static void onEpgPanelDismissed(PlayerActivity activity) {
        // Focus returns to the root view so key presses reach the activity again.
        activity.rootView.requestFocus();
    }

    public static void onChannelListDismissed(PlayerActivity activity) {
        activity.rootView.requestFocus();
    }

    public static void switchLine(PlayerActivity activity) {
        // Restarts the current line from scratch, leaving any replay or timeshift.
        activity.playLine(PlaybackState.lineIndex);
    }

    public static void showApiOptionOne(PlayerActivity activity) {
        // A saved channel URL takes effect at once through loadSource, though local text files
        // still take priority.
        activity.inputDialog("节目接口", activity.settings.getChannelUrl(), url -> {
            activity.settings.saveChannelUrl(url);
            activity.loadSource();
        });
    }

    public static void showApiOptionTwo(PlayerActivity activity) {
        // Saved only; later EPG fetches use it, while channels that already loaded keep their
        // schedule.
        activity.inputDialog("EPG接口", activity.settings.getEpgLineUrl(), activity.settings::saveEpgLine);
    }

    public static void showApiOptionThree(PlayerActivity activity) {
        activity.inputDialog("背景接口", activity.settings.getBackgroundUrl(), url -> {
            activity.settings.saveBackgroundUrl(url);
            activity.loadBackground();
        });
    }

    public static void showApiOptionFour(PlayerActivity activity) {
        // Saved only; later downloads send it.
        activity.inputDialog("UserAgent", activity.settings.getUserAgent(), activity.settings::saveUserAgent);
    }

    public static void toggleWindowPlay(PlayerActivity activity) {
        activity.enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
    }

    public static void onP2pEnabled(PlayerActivity activity) {
        P2pEngine.start();
    }

    public static void onWebDiyEnabled(PlayerActivity activity) {
        // Only one console is started; if start throws, webConsole stays null so a later call can
        // try again.
        if (activity.webConsole != null) {
            return;
        }
        try {
            WebConsole console = new WebConsole();
            console.start();
            activity.webConsole = console;
        } catch (Exception e) {
            // 端口被占用：不启动
            e.printStackTrace();
        }
    }

    public static void onSwipeLeft(PlayerActivity activity) {
        activity.stepLine(-1);
    }

    public static void onSwipeRight(PlayerActivity activity) {
        activity.stepLine(1);
    }

    public static void channelUp(PlayerActivity activity) {
        activity.stepChannel(1);
    }

    public static void channelDown(PlayerActivity activity) {
        activity.stepChannel(-1);
    }

    public static void onSingleTap(PlayerActivity activity) {
        // Hides the status and navigation bars; sticky immersive mode lets them reappear briefly
        // on a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
