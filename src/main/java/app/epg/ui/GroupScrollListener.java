/*
 * Scroll listener that postpones auto-hide for either the EPG panel or the settings popup,
 * whichever it was built with, each time the scroll state changes.
 */
package app.epg.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表滚动时重置弹窗的自动隐藏计时。
 */
public class GroupScrollListener extends RecyclerView.OnScrollListener {
    public EpgPanel panel;
    public SettingsPopup popup;

    public GroupScrollListener(EpgPanel panel) {
        this.panel = panel;
    }

    public GroupScrollListener(SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (panel != null) {
            panel.scheduleHide();
        } else {
            popup.resetDismissTimer();
        }
    }
}
