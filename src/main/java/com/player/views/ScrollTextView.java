/*
 * Single-line TextView that repeats its marquee without limit (-1) and always reports itself
 * focused, so a marquee can scroll without real focus.
 */
package com.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字。
 */
public class ScrollTextView extends TextView {
    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
    }

    // 不需焦点即可滚动
    @Override
    public boolean isFocused() {
        return true;
    }
}
