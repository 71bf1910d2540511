/*
 * Keeps every app setting in the private SharedPreferences file "settings", through typed getters
 * and setters built on a few generic helpers. get() hands out one shared instance and rebuilds it
 * whenever MyApplication.instance is not the context it was built with. Every write uses apply().
 * Boolean options flip through toggle, which reads the current value with the same default the
 * getter uses. String sets are copied before they are edited.
 */
package setting;

import android.content.Context;
import android.content.SharedPreferences;

import app.epg.model.Channel;

import com.player.activity.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 全部设置，保存在 SharedPreferences。
 */
public class MySettings {
    /**
     * Assigned only by get(), which replaces it when the application object changes.
     */
    public static MySettings instance;
    // "请勿点此" 依次切换的三个节目接口地址
    public static ArrayList<String> channelUrls = new ArrayList<>(Arrays.asList("请输入节目线路一地址", "请输入节目线路二地址", "请输入节目线路三地址"));

    public Context context;
    public SharedPreferences prefs;

    public MySettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static MySettings get() {
        // Rebuilding here means a new application object never reads preferences through an older
        // context.
        if (instance == null || instance.context != MyApplication.instance) {
            instance = new MySettings(MyApplication.instance);
        }
        return instance;
    }

    public void clearSettings() {
        // Removes every key, so each getter afterwards returns its default.
        prefs.edit().clear().apply();
    }

    // ---- 通用读写 ----
    public boolean is(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void toggle(String key, boolean def) {
        // The default passed must match the getter's, or the first toggle starts from the wrong
        // value. For example, toggle("epg", true) with nothing stored writes false.
        prefs.edit().putBoolean(key, !is(key, def)).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public Set<String> getSet(String key) {
        // A copy is made because SharedPreferences does not allow changing the set it returns; an
        // absent key yields an empty set.
        return new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
    }

    // 集合中加入或移除一项
    public void setInSet(String key, String item, boolean in) {
        // Read, change, write back. Adding an item that is already present, or removing a missing
        // one, just rewrites the same set.
        Set<String> set = getSet(key);
        if (in) {
            set.add(item);
        } else {
            set.remove(item);
        }
        prefs.edit().putStringSet(key, set).apply();
    }

    // ---- 接口地址 ----
    public String getChannelUrl() { return getString("channelUrl", channelUrls.get(0)); }
    /**
     * Stored as given; getChannelUrl falls back to the first channelUrls entry while nothing is
     * saved.
     */
    public void saveChannelUrl(String url) { putString("channelUrl", url); }
    /**
     * An empty string means no EPG line or background URL has been saved.
     */
    public String getEpgLineUrl() { return getString("epgLine", ""); }
    public void saveEpgLine(String url) { putString("epgLine", url); }
    public String getBackgroundUrl() { return getString("background", ""); }
    public void saveBackgroundUrl(String url) { putString("background", url); }
    /**
     * The user agent is "Mozilla/5.0" until another one is saved.
     */
    public String getUserAgent() { return getString("userAgent", "Mozilla/5.0"); }
    public void saveUserAgent(String ua) { putString("userAgent", ua); }

    // ---- 选项 ----
    public int getScreenScale() { return getInt("screenScale", 0); }
    /**
     * Codes follow GVideoPlayer.setScreenScale: 0 is full screen through 3 for 4:3, and 0 is the
     * default.
     */
    public void saveScreenScale(int i) { putInt("screenScale", i); }
    public int getMediaCodec() { return getInt("mediaCodec", 0); }
    public void saveMediaCodec(int i) { putInt("mediaCodec", i); }
    // 超时换源：0..5 对应 5..30 秒
    public int getTimeOut() { return getInt("timeOut", 1); }
    /**
     * The default index 1 is the second of the six timeout steps.
     */
    public void saveTimeOut(int i) { putInt("timeOut", i); }
    public int getChannelListStyle() { return getInt("listStyle", 0); }
    public void saveChannelListStyle(int i) { putInt("listStyle", i); }
    public String getProvince() { return getString("province", ""); }
    public void saveProvince(String p) { putString("province", p); }

    // ---- 分组隐藏、收藏 ----
    public boolean isCategoryHide(String name) { return getSet("hiddenGroups").contains(name); }
    /**
     * Hidden groups are keyed by name, so groups sharing a name are hidden together.
     */
    public void toggleHideCategory(String name) { setInSet("hiddenGroups", name, !isCategoryHide(name)); }
    /**
     * Favourites are keyed by channel name, not position, so they survive reordering, and channels
     * with the same name share one favourite entry.
     */
    public boolean isChannelFavored(Channel channel) { return getSet("favorites").contains(channel.name); }
    public void setFavoredChannel(Channel channel, boolean favored) { setInSet("favorites", channel.name, favored); }

    // ---- 记忆：频道、线路、预约 ----
    public void saveLastChannel(int group, int channel) { prefs.edit().putInt("lastGroup", group).putInt("lastChannel", channel).apply(); }
    /**
     * With nothing saved, playback resumes at group 1, channel 0; saveLastChannel writes both in
     * one edit.
     */
    public int getLastGroup() { return getInt("lastGroup", 1); }
    public int getLastChannel() { return getInt("lastChannel", 0); }
    /**
     * The line choice is stored per channel name under "line_" plus the name; the default 0 is the
     * first line.
     */
    public void saveLineIndex(String channel, int line) { putInt("line_" + channel, line); }
    public int getLineIndex(String channel) { return getInt("line_" + channel, 0); }

    // 预约：1 分组，2 频道，3 日期，4 节目
    public void saveAppointment(int group, int channel, int day, int program, long ts) {
        // All five keys go in one edit. getAppointment(1..4) reads them back, giving -1 when
        // unset, and getAppointTs gives 0.
        prefs.edit().putInt("appoint1", group).putInt("appoint2", channel).putInt("appoint3", day)
                .putInt("appoint4", program).putLong("appointTs", ts).apply();
    }
    /**
     * The argument is appended to "appoint", so only 1 to 4 match saved keys; other values return
     * -1.
     */
    public int getAppointment(int which) { return getInt("appoint" + which, -1); }
    public long getAppointTs() { return prefs.getLong("appointTs", 0); }

    // ---- 显示设置 ----
    public boolean isShowTime() { return is("showTime", false); }
    public void toggleShowTime() { toggle("showTime", false); }
    public boolean isShowNetSpeed() { return is("showNetSpeed", false); }
    public void toggleShowNetSpeed() { toggle("showNetSpeed", false); }
    public boolean isEyeProtectMode() { return is("eyeProtect", false); }
    public void toggleEyeProtectMode() { toggle("eyeProtect", false); }
    public boolean isChannelNumHide() { return is("hideNum", false); }
    public void toggleHideChannelNum() { toggle("hideNum", false); }
    /**
     * EPG and the EPG list default to shown (true), while the other display flags start false.
     */
    public boolean isEpg() { return is("epg", true); }
    public void toggleHideisEpg() { toggle("epg", true); }
    public boolean isShiJiListStyle() { return is("shiJiList", false); }
    public void toggleShiJiListStyle() { toggle("shiJiList", false); }
    public boolean isShowEpgList() { return is("epgList", true); }
    public void toggleShowEpgList() { toggle("epgList", true); }

    // ---- 偏好设置 ----
    public boolean isQuickExitStyle() { return is("quickExit", false); }
    public void toggleExitStyle() { toggle("quickExit", false); }
    public boolean isUseP2P() { return is("p2p", false); }
    public void toggleUseP2p() { toggle("p2p", false); }
    /**
     * The web custom source defaults to on, unlike the other preferences, which start off.
     */
    public boolean isUseWebDiy() { return is("webDiy", true); }
    public void toggleUseWebDiy() { toggle("webDiy", true); }
    public boolean isRememberPlay() { return is("rememberPlay", false); }
    public void toggleRememberPlay() { toggle("rememberPlay", false); }
    public boolean isRememberURLIndex() { return is("rememberLine", false); }
    public void toggleRememberURLIndex() { toggle("rememberLine", false); }
    public boolean isSwitchChannelInAll() { return is("crossGroups", false); }
    public void toggleSwitchChannelInAll() { toggle("crossGroups", false); }
    public boolean isStartAtPowerOn() { return is("bootStart", false); }
    public void toggleStartAtPowerOn() { toggle("bootStart", false); }
    public boolean isReverseSwitchStyle() { return is("reverse", false); }
    public void toggleSwitchStyle() { toggle("reverse", false); }
    public boolean isShowSeekBack() { return is("seekBack", false); }
    public void toggleShowSeekBack() { toggle("seekBack", false); }
}
