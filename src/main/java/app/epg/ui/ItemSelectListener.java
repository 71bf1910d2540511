/*
 * Callback giving the position of a selected list item.
 */
package app.epg.ui;

/**
 * 列表项选中回调。
 */
public interface ItemSelectListener {
    void onItemSelected(int position);
}
