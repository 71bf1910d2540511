/*
 * Parses a text channel list into groups of channels, with a favorites group at index 0, and holds
 * the playback position and replay/timeshift flags as static fields. The list itself lives in each
 * instance while the static fields outlive it, so a new parse keeps the previous playing group and
 * channel indexes until callers validate them. getCurrentGroup and getCurrentChannel read those
 * static indexes, so the indexes must point at an existing group and channel before either is
 * called. Favorite channels are the same objects as in their own groups, so flag changes show in
 * both places.
 */
package app.epg.model;

import java.util.ArrayList;

import setting.MySettings;

/**
 * 播放列表（由TXT源解析，第0组为收藏）与当前播放状态。
 */
public class PlaybackState extends ArrayList<ChannelGroup> {
    // 当前播放的分组、频道、线路
    public static int playingGroup = 1;
    public static int playingChannel = 0;
    public static int lineIndex = 0;
    // 回看EPG节目中
    public static boolean inPlayback;
    // 时移/回看进度条模式
    public static boolean timeshiftMode;
    // 正在播放时移地址
    public static boolean timeshiftPlaying;
    // 播放器可拖动（时长已知）
    public static boolean seekable;
    // 时移位置、节目开始与结束时间（秒）
    public static long timeshiftPosition;
    public static long startTime;
    public static long endTime;
    public static String programTitle = "";
    public static String playUrl = "";
    // 播放地址的参数部分
    public static String urlParams = "";
    // "时移" 或 "回看"
    public static String playMode = "";
    // 缓存目录
    public static String dataDir = "";
    // 源中全部分组名（含隐藏的）
    public static ArrayList<String> channelGroups = new ArrayList<>();

    public PlaybackState(String source) {
        // Cleared so the static list reflects only this parse, including groups that settings
        // hide.
        channelGroups.clear();
        ChannelGroup favorites = new ChannelGroup();
        favorites.name = "我的收藏";
        add(favorites);
        ChannelGroup group = null;
        // A running number across the whole source rather than per group, bumped only for new
        // channel names (hidden groups included), so the third distinct channel anywhere gets "3".
        int number = 0;
        for (String line : source.split("\n")) {
            // Trimming also strips a trailing carriage return from CRLF text.
            line = line.trim();
            int comma = line.indexOf(',');
            // Lines without a comma, or starting with one, carry no name and are skipped.
            if (comma <= 0) {
                continue;
            }
            String name = line.substring(0, comma).trim();
            String rest = line.substring(comma + 1).trim();
            if (rest.startsWith("#genre#")) {
                // 分组行：名称,#genre#[,密码]
                group = new ChannelGroup();
                group.name = name;
                if (rest.startsWith("#genre#,")) {
                    // Skips the 8 characters of "#genre#," so "Sports,#genre#,1234" gives password
                    // "1234"; a bare "#genre#" leaves it empty.
                    group.password = rest.substring(8).trim();
                }
                channelGroups.add(name);
                // A hidden group still receives its channels, so they consume numbers, but it is
                // not added to the list.
                if (!MySettings.get().isCategoryHide(name)) {
                    add(group);
                }
                continue;
            }
            // Channel lines before the first group line, or with nothing after the comma, are
            // dropped.
            if (group == null || rest.isEmpty()) {
                continue;
            }
            // 频道行：名称,地址[$线路名]；同组同名为多源
            Channel channel = null;
            // Matching is by exact name within the current group only, so the same name in two
            // groups makes two separate channels.
            for (Channel c : group.channels) {
                if (c.name.equals(name)) {
                    channel = c;
                }
            }
            if (channel == null) {
                channel = new Channel();
                channel.name = name;
                channel.number = String.valueOf(++number);
                group.channels.add(channel);
                // Favorites are restored only for visible, unlocked groups; contains(group) is
                // false for a hidden group.
                if (group.password.isEmpty() && contains(group) && MySettings.get().isChannelFavored(channel)) {
                    channel.favored = true;
                    favorites.channels.add(channel);
                }
            }
            int dollar = rest.indexOf('$');
            channel.sources.add(dollar < 0 ? rest : rest.substring(0, dollar));
            channel.lineNames.add(dollar < 0 ? "" : rest.substring(dollar + 1));
        }
    }

    public ChannelGroup getCurrentGroup() {
        // Throws unless playingGroup indexes an existing group; PlayerActivity.playable checks
        // this before positions are set.
        return get(playingGroup);
    }

    public Channel getCurrentChannel() {
        return getCurrentGroup().channels.get(playingChannel);
    }

    /** 从收藏组移除频道；播放位置仍指向正在播放的频道（移出收藏组时改指它所在的分组） */
    public void removeFavorite(Channel channel) {
        // Captured before removal, since removing from favorites can shift the indexes there.
        Channel playing = getCurrentChannel();
        get(0).channels.remove(channel);
        if (playingGroup == 0) {
            // Scanning downwards means the lowest matching index wins: group 0 with its new index
            // if the playing channel is still a favorite, otherwise the first real group holding
            // it.
            for (int g = size() - 1; g >= 0; g--) {
                if (get(g).channels.contains(playing)) {
                    playingGroup = g;
                    playingChannel = get(g).channels.indexOf(playing);
                }
            }
        }
    }

    /** @return 当前频道今天的节目表 */
    public Program2 getCurrentPrograms() {
        Channel channel = getCurrentChannel();
        // Index 6 is today; while the EPG has not loaded (fewer than seven days) an empty schedule
        // is returned instead of throwing.
        return channel.epgDays.size() > 6 ? channel.epgDays.get(6) : new Program2();
    }
}
