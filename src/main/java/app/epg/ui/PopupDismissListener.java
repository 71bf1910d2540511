/*
 * Dismiss listener that tells the settings popup to reset its state each time the popup window
 * closes.
 */
package app.epg.ui;

import android.widget.PopupWindow;

/**
 * 设置弹窗关闭时复位状态。
 */
public class PopupDismissListener implements PopupWindow.OnDismissListener {
    public SettingsPopup popup;

    public PopupDismissListener(SettingsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onDismiss() {
        popup.resetState();
    }
}
