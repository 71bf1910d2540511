/*
 * Holds the settings menu as an ordered list of titled groups of option labels. The constructor
 * builds it from fixed labels plus channel groups and provinces read from static data. The
 * channel-management and province groups are added only when their sources are non-empty, so the
 * positions of later groups vary, while the line-selection group always sits at index 0.
 * refreshLineMenu keeps one shared instance and refills that first group with line names.
 */
package app.epg.ui;

import app.epg.data.ProvinceData;
import app.epg.model.PlaybackState;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面说明：设置列表
 */
public class SettingsMenu extends ArrayList<SettingsGroup> {

    /**
     * Shared instance, created lazily by refreshLineMenu.
     */
    public static SettingsMenu instance;

    public SettingsMenu() {
        SettingsGroup group1 = new SettingsGroup();
        group1.title = "线路选择";
        SettingsGroup group2 = new SettingsGroup();
        group2.title = "画面比例";
        group2.items.add("全屏显示");
        group2.items.add("原始比例");
        group2.items.add("16:9");
        group2.items.add("4:3");
        SettingsGroup group3 = new SettingsGroup();
        group3.title = "解码方式";
        group3.items.add("软解");
        group3.items.add("硬解");
        group3.items.add("原生");
        group3.items.add("内置");
        group3.items.add("智能");
        SettingsGroup group4 = new SettingsGroup();
        group4.title = "超时换源";
        group4.items.add("5秒");
        group4.items.add("10秒");
        group4.items.add("15秒");
        group4.items.add("20秒");
        group4.items.add("25秒");
        group4.items.add("30秒");
        SettingsGroup group5 = new SettingsGroup();
        group5.title = "频道管理";
        // Copies the channel group names as they are when the menu is constructed.
        for (int i = 0; i < PlaybackState.channelGroups.size(); i++) {
            group5.items.add(PlaybackState.channelGroups.get(i));
        }
        SettingsGroup group7 = new SettingsGroup();
        group7.title = "接口设置";
        // The first interface item is an empty label.
        group7.items.add("");
        // 全局EPG接口
        group7.items.add("EPG接口");
        group7.items.add("背景接口");
        group7.items.add("UserAgent");
        group7.items.add("请勿点此");
        SettingsGroup group8 = new SettingsGroup();
        group8.title = "EPG设置";
        group8.items.add("一线EPG");
        group8.items.add("二线EPG");
        group8.items.add("三线EPG");
        SettingsGroup group9 = new SettingsGroup();
        group9.title = "显示设置";
        // 时间显示
        group9.items.add("显示时间");
        // 显示网速
        group9.items.add("显示网速");
        group9.items.add("传统列表");
        group9.items.add("列表EPG");
        group9.items.add("节目信息");
        group9.items.add("隐藏序号");
        // 护眼模式
        group9.items.add("护眼模式");
        group9.items.add("窗口播放");
        // 访问自定义频道源
        group9.items.add("自定义源");

        SettingsGroup group10 = new SettingsGroup();
        group10.title = "偏好设置";
        group10.items.add("快速退出");
        // 换台反转
        group10.items.add("换台反转");
        // 玩转原力
        group10.items.add("玩转原力");
        // 记忆进度
        group10.items.add("记忆进度");
        group10.items.add("记忆多源");
        // 跨选分类
        group10.items.add("跨选分类");
        // 开启时移
        group10.items.add("开启时移");
        // 清除数据
        group10.items.add("清除数据");
        group10.items.add("开机自启");

        add(group1);
        add(group2);
        add(group3);
        add(group4);
        // Skipped when there are no channel groups, which shifts every later group down one index.
        if (PlaybackState.channelGroups.size() > 0) {
            add(group5);
        }
        if (ProvinceData.provinces.size() > 0) {
            SettingsGroup group6 = new SettingsGroup();
            group6.title = "省份选择";
            group6.items.addAll(ProvinceData.provinces);
            add(group6);
        }
        add(group7);
        add(group8);
        add(group9);
        add(group10);
    }

    /**
     * Constructs the menu only once, so channel groups and provinces are read on the first call
     * only, and later calls just rebuild group 0. An empty name becomes a numbered label, e.g. an
     * empty third entry shows as 线路3; duplicates are kept, and an empty list leaves the group
     * empty.
     */
    public static SettingsMenu refreshLineMenu(List<String> lineNames) {
        if (instance == null) {
            instance = new SettingsMenu();
        }
        instance.get(0).items.clear();
        for (int i = 0; i < lineNames.size(); i++) {
            // 线路列表
            if (lineNames.get(i).isEmpty()) {
                instance.get(0).items.add("线路" + (i + 1));
            } else {
                instance.get(0).items.add(lineNames.get(i));
            }
        }
        return instance;
    }
}
