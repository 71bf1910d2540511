/*
 * Callbacks a seek bar listener implements: progress changes in integer and float form, each with
 * whether the user caused them, plus touch start and stop.
 */
package app.widget.seek;

import com.warkiz.widget.IndicatorSeekBar;

/**
 * 进度条拖动回调。
 */
public interface SeekChangeListener {
    void onProgressChanged(IndicatorSeekBar seekBar, int value, boolean fromUser);

    void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
