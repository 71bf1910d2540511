package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 替身（stub）：应用自带的进度条库分支在此不可得；进度条的容器。
 */
public class IndicatorStayLayout extends LinearLayout {
    /**
     * A plain LinearLayout; the public class also manages the seek bar's indicator.
     */
    public IndicatorStayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
