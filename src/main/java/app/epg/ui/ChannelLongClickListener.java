/*
 * Callback for a long press on a channel row, given its list position.
 */
package app.epg.ui;

/**
 * 频道长按回调。
 */
public interface ChannelLongClickListener {
    void onChannelLongClick(int position);
}
