/*
 * Plain data for one settings category: a title and its option labels.
 */
package app.epg.ui;

import java.util.ArrayList;

/**
 * 设置分类：标题与选项。
 */
public class SettingsGroup {
    public String title = "";
    public ArrayList<String> items = new ArrayList<>();
}
