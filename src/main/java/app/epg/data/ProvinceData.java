/*
 * Static, app-wide state: a province name list, a flag set once any channel's EPG has loaded, and
 * the most recently loaded source text.
 */
package app.epg.data;

import java.util.ArrayList;

/**
 * 省份列表、EPG是否已加载、最近加载的源文本。
 */
public class ProvinceData {
    public static ArrayList<String> provinces = new ArrayList<>();
    public static boolean showPrograms;
    public static String cachedData = "";
}
