/*
 * Pixel sizes scaled from the screen's shorter side, computed once by init and then read as static
 * fields; the defaults match a 1920x1080 screen.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 按屏幕尺寸计算的文字、行高等尺寸（像素）。
 */
public class Dimens {
    public static Point screenSize = new Point(1920, 1080);
    public static int textSize = 45;
    public static int rowHeight = 90;
    public static int channelHeight = 90;
    public static int itemHeight = 108;
    public static int programHeight = 90;
    // 一屏可见的列表行数
    public static int visibleCount = 12;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize = new Point(dm.widthPixels, dm.heightPixels);
        // Scaling from the shorter side keeps sizes consistent in either orientation: base 1080
        // gives text 45, rows 90, items 108 and 1080/90 = 12 visible rows.
        int base = Math.min(dm.widthPixels, dm.heightPixels);
        textSize = base / 24;
        rowHeight = base / 12;
        channelHeight = rowHeight;
        programHeight = rowHeight;
        itemHeight = base / 10;
        visibleCount = dm.heightPixels / rowHeight;
    }
}
