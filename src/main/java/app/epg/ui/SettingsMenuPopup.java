/*
 * Builds a small menu with a settings button and an exit button, both sized from Dimens. Exit is
 * forwarded to exitListener when one is set, and settings closes popupWindow and opens settings
 * through PlayerActivity.instance. This class never creates popupWindow, so it must be assigned
 * before the settings button is tapped.
 */
package app.epg.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.player.activity.PlayerActivity;
import com.xigua.live.R;

public class SettingsMenuPopup {

    public Context context;

    public PopupWindow popupWindow;

    public View rootView;

    public View settingsLayout;

    public ImageView logoView;

    public Button settingsButton;

    public Button exitButton;

    // Exit button listener
    public interface ExitListener {
        void onExit();
    }

    public ExitListener exitListener;

    public SettingsMenuPopup(Context context) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.layout001d, null);
        this.settingsLayout = inflater.inflate(R.layout.layout0023, null);

        // 初始化UI控件
        logoView = settingsLayout.findViewById(R.id.id00aa);
        settingsButton = settingsLayout.findViewById(R.id.id0054);
        exitButton = settingsLayout.findViewById(R.id.id0053);

        // 设置按钮文字
        settingsButton.setText("设置");
        exitButton.setText("退出");

        // 设置文字大小
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 12 / 10);
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 12 / 10);

        // 设置按钮尺寸
        ViewGroup.LayoutParams params = exitButton.getLayoutParams();
        params.height = Dimens.itemHeight;
        params.width = Dimens.screenSize.x / 5;
        settingsButton.setLayoutParams(params);
        exitButton.setLayoutParams(params);

        // 退出按钮点击
        exitButton.setOnClickListener((v) -> {
            if (exitListener != null) {
                exitListener.onExit();
            }
        });

        // 设置按钮点击
        settingsButton.setOnClickListener(this::onSettingsClicked);
    }

    public void onSettingsClicked(View view) {
        // Dismisses first and then opens settings, so PlayerActivity.instance must be non-null at
        // that point.
        popupWindow.dismiss();
        PlayerActivity.instance.openSettings();
    }
}
