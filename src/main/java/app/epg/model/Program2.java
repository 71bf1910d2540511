/*
 * One day's schedule in list order, with a flag for whether replay is offered and a lookup of the
 * programme airing now.
 */
package app.epg.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 一天的节目表。
 */
public class Program2 extends ArrayList<Program> {
    // 是否支持回看
    public boolean replayable;

    /** @return 正在播出的节目：最后一个已开始的 */
    public int currentIndex() {
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        int index = 0;
        for (int i = 0; i < size(); i++) {
            // Zero-padded HH:mm text sorts like clock time, so string comparison works: at 14:05
            // with starts 13:30, 14:00 and 15:00 the result is 1, and 0 if nothing has started.
            if (get(i).startTime.compareTo(now) <= 0) {
                index = i;
            }
        }
        return index;
    }

    /** @return 正在播出的节目名 */
    public String getTitle() {
        // An empty schedule yields a fixed placeholder title.
        return isEmpty() ? "精彩节目" : get(currentIndex()).title;
    }
}
