/*
 * Data for one channel; sources and lineNames are parallel lists filled together, one entry per
 * playback line, and epgDays is either empty or holds nine days.
 */
package app.epg.model;

import java.util.ArrayList;

/**
 * 频道：多个播放源（sources），每个源一个线路名（lineNames），九天节目表（epgDays：0..5 前六天，6 今天，7 明天，8 后天）。
 */
public class Channel {
    public String name = "";
    public String number = "";
    public boolean favored;
    public ArrayList<String> sources = new ArrayList<>();
    public ArrayList<String> lineNames = new ArrayList<>();
    public ArrayList<Program2> epgDays = new ArrayList<>();
}
