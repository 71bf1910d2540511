/*
 * Stateless dialog button handler that does nothing, so the dialog just closes; one shared
 * instance is enough.
 */
package app.epg.ui;

import android.content.DialogInterface;

/**
 * 对话框"取消"按钮：仅关闭对话框。
 */
public class NoOpListener implements DialogInterface.OnClickListener {
    public static final NoOpListener INSTANCE = new NoOpListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
