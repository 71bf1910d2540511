/*
 * Click handler that returns the EPG panel to its list view.
 */
package app.epg.ui;

import android.view.View;

/**
 * 右面板点击：回到左侧列表。
 */
public class EpgClickListener implements View.OnClickListener {
    public EpgPanel panel;

    public EpgClickListener(EpgPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.showLists();
    }
}
