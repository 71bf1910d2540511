package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.widget.seek.SeekChangeListener;

/**
 * 替身（stub）：应用自带的进度条库分支在此不可得（其接口与公开版不同）。
 * 以 long 计的 min/max/progress，setProgress(progress, buffer) 同时设缓冲百分比；画一条进度，触摸拖动时回调监听器。
 */
public class IndicatorSeekBar extends View {
    public long min, max, progress;
    public int bufferPercent;
    public SeekChangeListener listener;
    public Paint paint = new Paint();

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(20);
    }

    public void setMin(long min) {
        this.min = min;
        setProgress(progress, bufferPercent);
    }

    public void setMax(long max) {
        this.max = max;
        setProgress(progress, bufferPercent);
    }

    public void setProgress(long progress) {
        setProgress(progress, bufferPercent);
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress, int bufferPercent) {
        this.progress = Math.max(min, Math.min(max, progress));
        this.bufferPercent = bufferPercent;
        invalidate();
    }

    public void setOnSeekChangeListener(SeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Draws only flat bars for track, buffer and progress; the public IndicatorSeekBar also draws
     * a thumb and can show tick marks and an indicator bubble.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, h / 3, w, h * 2 / 3, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, h / 3, w * bufferPercent / 100, h * 2 / 3, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, h / 3, max > min ? w * (progress - min) / (max - min) : 0, h * 2 / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onStartTrackingTouch(this);
        }
        float fraction = Math.max(0, Math.min(1, event.getX() / getWidth()));
        setProgress(min + (long) ((max - min) * fraction), bufferPercent);
        listener.onProgressChanged(this, (int) (fraction * 100), true);
        listener.onProgressChanged(this, (int) progress, fraction, true);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }
}
