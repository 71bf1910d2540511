/*
 * Builds and runs a settings popup for the player: a group list and an options list whose entries
 * come from SettingsMenu.refreshLineMenu using the current channel's line names. Remote-control
 * keys move a static cursor (focusLevel, selectedGroup, selectedIndex) between the two lists. A
 * click or Enter on an option calls handleOption, which dispatches on the group title to persist a
 * MySettings value, call into PlayerActivity through the listener, or open a secondary popup. The
 * constructor also prepares a QR-code popup for the local web console on port 2020 and a text help
 * popup. mainPopup is created lazily in show(), and every key or click restarts a ten-second timer
 * that dismisses it.
 */
package app.epg.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import b.b.k.AppToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.epg.util.ParentalControl;
import app.epg.data.ProvinceData;
import app.epg.model.PlaybackState;

import com.player.activity.PlayerActivity;
import com.player.views.RVListView;
import com.xigua.live.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import setting.MySettings;

public class SettingsPopup {

    public Context context;
    public PlaybackState appData;
    /**
     * Menu groups, each with a title and an items list, indexed by selectedGroup and
     * selectedIndex; refreshChannelList replaces this list every time it runs.
     */
    public SettingsMenu categories;

    public PopupWindow mainPopup;
    public PopupWindow sourcePopup;

    /**
     * Used in this class only as the anchor passed to showAtLocation for the secondary popups.
     */
    public View anchorView;

    public View listsView;
    public RVListView groupListView;
    public RVListView channelListView;

    public View infoView;
    public View sourceView;
    public TextView hintText;
    public ImageView qrImage;
    public Button infoButton;
    public TextView controlAddressText;

    /**
     * A value of 1 puts the cursor on the group list and 0 on the options list. show() and
     * resetState() set -1 when forward is false, and up, down and right treat any value of 0 or
     * below as the options list. Being static, the cursor is shared by every instance.
     */
    public static int focusLevel = 1;
    public static int selectedGroup = 0;
    public static int selectedIndex = 0;
    /**
     * Filled with three entries by the constructor; the "EPG设置" branch stores the entry at
     * selectedIndex, so only indexes 0–2 exist.
     */
    public static ArrayList<String> epgLineUrls;

    public SingleChoiceAdapter groupAdapter; // 分类适配器
    public SettingsListAdapter channelAdapter; // 选项适配器

    public boolean forward = true; // true 时焦点从分类列表开始
    public boolean pendingSwitch = false; // 点击选项时为 true，按键确认时为 false
    public OptionListener listener;

    public Handler handler = new Handler();
    public Runnable dismissRunnable; // 自动隐藏

    public SettingsPopup(Context context, PlaybackState appData) {
        super();
        this.context = context;
        this.appData = appData;

        LayoutInflater inflater = LayoutInflater.from(context);
        anchorView = inflater.inflate(R.layout.layout001d, null);

        //主列表
        listsView = inflater.inflate(R.layout.layout0036, null);
        channelListView = listsView.findViewById(R.id.id00cc);
        groupListView = listsView.findViewById(R.id.id00cd);

        // A throwaway TextView measures a six-character string at Dimens.textSize, and that pixel
        // width is applied to both lists so they line up at the current text size.
        TextView mTemp = new TextView(context);
        mTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        int width = (int)mTemp.getPaint().measureText("设置选项宽度很");
        ViewGroup.LayoutParams mGParams = groupListView.getLayoutParams();
        mGParams.width = width;
        groupListView.setLayoutParams(mGParams);
        ViewGroup.LayoutParams mCParams = channelListView.getLayoutParams();
        mCParams.width = width;
        channelListView.setLayoutParams(mCParams);

        // 控制台说明
        infoView = inflater.inflate(R.layout.layout0038, null);

        // 自定义源
        sourceView = inflater.inflate(R.layout.layout0040, null);
        hintText = sourceView.findViewById(R.id.id0167);
        qrImage = sourceView.findViewById(R.id.id0168);
        infoButton = sourceView.findViewById(R.id.id0169);
        // The console address uses the device's current IP from ParentalControl and the fixed port
        // 2020, the same address encoded into the QR image below.
        hintText.setText("请保持当前设备和扫描手机在同一局域网\n浏览器输入http://" + ParentalControl.getIpAddress() + ":" + 2020);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);

        // 说明按钮
        ViewGroup.LayoutParams lps = infoButton.getLayoutParams();
        // The button is a fifth of the screen width wide, one list item high, and its text is 1.2
        // times the base text size.
        lps.width = Dimens.screenSize.x/5;
        lps.height = Dimens.itemHeight;
        infoButton.setLayoutParams(lps);
        infoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize*12/10);

        //二维码图片
        String ma_ip = "http://" + ParentalControl.getIpAddress() + ":2020"; // 二维码内容
        String mTex = "utf-8"; // 字符集
        String mErr = "L"; // 容错级别，这里选择最低
        String mMar = "0"; // 设置二维码边的空度，非负数
        Bitmap mBit = null;
        // The QR side is two fifths of the screen height, e.g. a 1080 px tall screen gives
        // 1080*2/5 = 432 px square.
        int mWid = Dimens.screenSize.y * 2/5;
        int mHei = Dimens.screenSize.y * 2/5;
        if(!TextUtils.isEmpty(ma_ip) && mWid >= 0 && mHei >= 0)
        {
            try
            {
                // Hints passed to ZXing: UTF-8 charset, lowest error-correction level and zero
                // quiet-zone margin, so the code fills the whole bitmap.
                Hashtable<EncodeHintType, Object> mHas = new Hashtable<EncodeHintType, Object>();
                if(!TextUtils.isEmpty(mTex)) mHas.put(EncodeHintType.CHARACTER_SET, mTex);
                if(!TextUtils.isEmpty(mErr)) mHas.put(EncodeHintType.ERROR_CORRECTION, mErr);
                if(!TextUtils.isEmpty(mMar)) mHas.put(EncodeHintType.MARGIN, mMar);

                // The returned BitMatrix has the requested mWid by mHei size, so each cell maps to
                // exactly one output pixel.
                BitMatrix mBitMat = new QRCodeWriter().encode(ma_ip, BarcodeFormat.QR_CODE, mWid, mHei, mHas);

                int[] mPixs = new int[mWid * mHei];
                for(int y = 0; y < mHei; ++y)
                {
                    for(int x = 0; x < mWid; ++x)
                    {
                        // Pixels are stored row-major: cell (x=3, y=2) with mWid 432 lands at
                        // index 2*432+3 = 867; set cells become opaque black and the rest opaque
                        // white.
                        if(mBitMat.get(x, y)) mPixs[y * mWid + x] = 0xff000000;
                        else                  mPixs[y * mWid + x] = 0xffffffff;
                    }
                }

                mBit = Bitmap.createBitmap(mWid, mHei, Bitmap.Config.ARGB_8888);
                mBit.setPixels(mPixs, 0, mWid, 0, 0, mWid, mHei);
            }
            catch(WriterException mExc)
            {
                // On an encoding failure the stack trace is printed and mBit stays null, so the
                // drawable below is built without a bitmap.
                mExc.printStackTrace();
            }
        }

        Drawable d = new BitmapDrawable(this.context.getResources(), mBit);
        qrImage.setImageDrawable(d);
        ViewGroup.LayoutParams mVLp = qrImage.getLayoutParams();
        mVLp.height = Dimens.screenSize.y * 2/5;
        mVLp.width = mVLp.height;
        qrImage.setLayoutParams(mVLp);

        // sourcePopup is only reachable through the "自定义源" option, which creates it before this
        // button can be clicked.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sourcePopup.dismiss();
                // 显示控制台说明
                PopupWindow infoPopup = new PopupWindow(infoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Alpha 191 of 255 gives a full-screen dimmed backdrop of about 75% black behind
                // the help text.
                infoPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(191, 0, 0, 0)));
                infoPopup.setFocusable(true);
                infoPopup.setOutsideTouchable(true);
                infoPopup.update();
                infoPopup.showAtLocation(anchorView, Gravity.START, 0, 0);
                // The main menu is dismissed after the help popup is shown, so only the help popup
                // remains on screen.
                mainPopup.dismiss();
            }
        });

        // 控制台地址与说明
        controlAddressText = infoView.findViewById(R.id.id013f);
        controlAddressText.setText("控制台地址：http://" + ParentalControl.getIpAddress() + ":" + 2020
                + "\n\n"+"本地自定义：设备存储根目录搜寻“"+AppToast.instance.getAppName()+"”"+"文件夹，并把TXT文本源存储即可！"
                + "\n\n网络自定义：软件运行状态下在浏览器地址栏输入控制台地址后回车即可自定义！"
                + "\n\n接口自定义：长按屏幕或遥控菜单调出接口设置，节目地址栏输入或粘贴源地址！"
                + "\n\n关于本软件：本软件纯属个人兴趣爱好，供游戏娱乐，禁止用于商业及其它用途！\n"
        );
        controlAddressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);

        // Initial groups from the current channel's line names; the options adapter is not built
        // here but in refreshChannelList, which show() calls.
        categories = SettingsMenu.refreshLineMenu(appData.getCurrentChannel().lineNames);
        groupAdapter = new SingleChoiceAdapter(this.context, categories);
        groupListView.setAdapter(groupAdapter);
        // Selecting a group rebuilds the options list for it and redraws the group highlight
        // before restarting the dismiss timer.
        groupAdapter.itemListener = group -> {
            selectedGroup = group;
            refreshChannelList();
            groupAdapter.notifyDataSetChanged();
            resetDismissTimer();
        };
        // 按键监听
        listsView.setOnKeyListener((view, code, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (code) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        // Any value of 0 or below, including the -1 set when forward is false, is
                        // clamped to 0 here so the options list takes the cursor.
                        if (focusLevel <= 0) {
                            focusLevel = 0;
                            if (selectedIndex > 0) {
                                selectedIndex--;
                                // Both the old row (selectedIndex+1) and the new row are redrawn
                                // so the highlight moves without rebinding the whole list.
                                channelAdapter.notifyItemChanged(selectedIndex + 1);
                                channelAdapter.notifyItemChanged(selectedIndex);
                                channelListView.smoothScrollToPosition(selectedIndex);
                            }
                        } else if (focusLevel == 1) {
                            if (selectedGroup > 0) {
                                selectedGroup--;
                                // Changing group rebuilds the options adapter for the new group,
                                // but selectedIndex is left as it was.
                                refreshChannelList();
                                groupAdapter.notifyItemChanged(selectedGroup + 1);
                                groupAdapter.notifyItemChanged(selectedGroup);
                            }
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        if (focusLevel <= 0) {
                            focusLevel = 0;
                            // The upper bound is the item count of the current group, e.g. with 4
                            // items selectedIndex stops at 3.
                            if (selectedIndex < categories.get(selectedGroup).items.size() - 1) {
                                selectedIndex++;
                                channelAdapter.notifyItemChanged(selectedIndex - 1);
                                channelAdapter.notifyItemChanged(selectedIndex);
                                channelListView.smoothScrollToPosition(selectedIndex);
                            }
                        } else if (focusLevel == 1) {
                            if (selectedGroup < categories.size() - 1) {
                                selectedGroup++;
                                refreshChannelList();
                                groupAdapter.notifyItemChanged(selectedGroup - 1);
                                groupAdapter.notifyItemChanged(selectedGroup);
                            }
                        }
                        break;
                    }
                    // Moving from the group list to the options list resets selectedIndex to 0,
                    // and both lists redraw their highlighted rows.
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (focusLevel == 1) {
                            focusLevel--;
                            selectedIndex = 0;
                            groupAdapter.notifyItemChanged(selectedGroup);
                            channelAdapter.notifyItemChanged(selectedIndex);
                        }
                        break;
                    }
                    // Moves the cursor back to the group list; selectedIndex is left unchanged.
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (focusLevel <= 0) {
                            focusLevel++;
                            groupAdapter.notifyItemChanged(selectedGroup);
                            channelAdapter.notifyItemChanged(selectedIndex);
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER: {
                        if (focusLevel == 0) {
                            // Enter clears pendingSwitch, so handleOption can tell a key press
                            // apart from a click, which sets it to true.
                            pendingSwitch = false;
                            handleOption();
                        }
                        break;
                    }
                }
                // Every key-down event restarts the ten-second auto-dismiss countdown, even when
                // the key changes nothing.
                resetDismissTimer();
            }
            // Returning false lets the event continue to default handling after the cursor update.
            return false;
        });
        channelListView.addOnScrollListener(new GroupScrollListener(this));

        // EPG 线路选项
        epgLineUrls = new ArrayList<>();
        epgLineUrls.add("请输入EPG线路一地址");
        epgLineUrls.add("请输入EPG线路二地址");
        epgLineUrls.add("请输入EPG线路三地址");
    }

    /**
     * The runnable is created once and reused. Later calls remove its pending post and post it
     * again, so the popup closes ten seconds after the last call. It dismisses mainPopup, so it
     * relies on show() having created that popup first.
     */
    public final void resetDismissTimer() {
        if (dismissRunnable == null) {
            dismissRunnable = () -> mainPopup.dismiss();
        } else {
            handler.removeCallbacks(dismissRunnable);
        }
        handler.postDelayed(dismissRunnable, 10 * 1000);
    }

    /**
     * Rebuilds the groups from the current channel's line names and installs a new options adapter
     * for selectedGroup. Any exception, such as selectedGroup being out of range for the rebuilt
     * list, is printed and the previous adapter stays in place.
     */
    public void refreshChannelList() {
        try {
            categories = SettingsMenu.refreshLineMenu(appData.getCurrentChannel().lineNames);
            channelAdapter = new SettingsListAdapter(context, categories.get(selectedGroup));
            channelListView.setAdapter(channelAdapter);
            // A click records the clicked row, marks pendingSwitch so click-only actions such as
            // window play run, then applies the option.
            channelAdapter.clickListener = index -> {
                selectedIndex = index;
                pendingSwitch = true;
                handleOption();
                resetDismissTimer();
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the pending auto-dismiss, returns the cursor to the starting list chosen by forward
     * and to the first group. selectedIndex is not reset here.
     */
    public void resetState() {
        handler.removeCallbacks(dismissRunnable);
        focusLevel = forward ? 1 : -1;
        selectedGroup = 0;
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the selected option title and its group title, then switches on the group title. Many
     * branches store selectedIndex itself as the setting value, so option order in SettingsMenu
     * must match those values. Branches that reach the activity go through the listener cast to
     * PlayerActivity.OptionHandler.
     */
    public final void handleOption() {
        String title = categories.get(selectedGroup).items.get(selectedIndex);
        String groupName = categories.get(selectedGroup).title;
        switch (groupName) {
            case "线路选择":
                if (listener != null) {
                    // The chosen line is written to the static PlaybackState.lineIndex before
                    // switchLine, so the activity reads the new index.
                    PlaybackState.lineIndex = selectedIndex;
                    PlayerActivity.switchLine(((PlayerActivity.OptionHandler) listener).activity);
                }
                break;
            case "画面比例":
                MySettings.get().saveScreenScale(selectedIndex);
                if (listener != null) {
                    PlayerActivity activity = ((PlayerActivity.OptionHandler) listener).activity;
                    // The same scale index is applied to both the main and the second player view
                    // so they stay consistent.
                    activity.playerView.setScreenScale(selectedIndex);
                    activity.secondPlayerView.setScreenScale(selectedIndex);
                }
                break;
            case "解码方式":
                MySettings.get().saveMediaCodec(selectedIndex);
                if (listener != null) {
                    PlayerActivity activity = ((PlayerActivity.OptionHandler) listener).activity;
                    // The player view is flagged before replay() so the restart picks up the
                    // decoder choice just saved.
                    activity.playerView.mediaCodecChanged = true;
                    activity.replay();
                }
                break;
            case "频道管理":
                MySettings.get().toggleHideCategory(title);
                // The toast reads the state back after the toggle, so it reports the new
                // visibility of that category.
                AppToast.instance.show(title + (MySettings.get().isCategoryHide(title) ? "已隐藏" : "已显示"));
                if (listener != null) {
                    PlayerActivity activity = ((PlayerActivity.OptionHandler) listener).activity;
                    // The playback state is rebuilt from the activity's channel source so that the
                    // hidden or shown category takes effect before the channel reload.
                    PlayerActivity.playbackState = new PlaybackState(activity.channelSource);
                    activity.reloadChannels();
                }
                break;
            case "列表风格":
                MySettings.get().saveChannelListStyle(selectedIndex);
                break;
            case "超时换源":
                MySettings.get().saveTimeOut(selectedIndex);
                break;
            case "省份选择":
                MySettings.get().saveProvince(title);
                break;
            case "接口设置":
                if (listener != null) {
                    PlayerActivity activity = ((PlayerActivity.OptionHandler) listener).activity;
                    // Options 0–3 open the four API dialogs; any later option cycles the stored
                    // channel URL instead.
                    if (selectedIndex == 0) {
                        PlayerActivity.showApiOptionOne(activity);
                    } else if (selectedIndex == 1) {
                        PlayerActivity.showApiOptionTwo(activity);
                    } else if (selectedIndex == 2) {
                        PlayerActivity.showApiOptionThree(activity);
                    } else if (selectedIndex == 3) {
                        PlayerActivity.showApiOptionFour(activity);
                    } else {
                        // 依次切换到下一个节目接口地址
                        String channelUrl = MySettings.get().getChannelUrl();
                        ArrayList<String> urls = MySettings.channelUrls;
                        int index = urls.indexOf(channelUrl);
                        String nextUrl;
                        // Cycles through the first three entries of MySettings.channelUrls:
                        // position 0 goes to 1, 1 goes to 2, and 2 goes back to 0. A URL not in
                        // the list gives indexOf -1, which becomes 0.
                        if (index < 2) {
                            index++;
                            nextUrl = urls.get(index);
                        } else {
                            index = 0;
                            nextUrl = urls.get(0);
                        }
                        MySettings.get().saveChannelUrl(nextUrl);
                        AppToast.instance.show("恭喜你\ud83d\ude04卸载重装");
                    }
                }
                break;
            case "EPG设置":
                // Stores the prompt entry for the chosen EPG line; selectedIndex must be 0–2 for
                // this lookup.
                MySettings.get().saveEpgLine(epgLineUrls.get(selectedIndex));
                AppToast.instance.show("EPG线路切换成功");
                break;
            case "显示设置":
                // Each display option is a toggle; the toast reads the flag back after toggling so
                // it reports the new state.
                if (title.equals("显示时间")) {
                    MySettings.get().toggleShowTime();
                    AppToast.instance.show(MySettings.get().isShowTime() ? "已显示当前时间" : "已关闭时间显示");
                } else if (title.equals("显示网速")) {
                    MySettings.get().toggleShowNetSpeed();
                    AppToast.instance.show(MySettings.get().isShowNetSpeed() ? "已显示当前网速" : "已关闭网速显示");
                } else if (title.equals("护眼模式")) {
                    MySettings.get().toggleEyeProtectMode();
                    AppToast.instance.show(MySettings.get().isEyeProtectMode() ? "护眼模式已开启" : "护眼模式已关闭");
                } else if (title.equals("隐藏序号")) {
                    MySettings.get().toggleHideChannelNum();
                    AppToast.instance.show(MySettings.get().isChannelNumHide() ? "节目序号已隐藏" : "节目序号已显示");
                } else if (title.equals("节目信息")) {
                    MySettings.get().toggleHideisEpg();
                    AppToast.instance.show(MySettings.get().isEpg() ? "当前节目信息已显示" : "当前节目信息已隐藏");
                } else if (title.equals("传统列表")) {
                    MySettings.get().toggleShiJiListStyle();
                    AppToast.instance.show(MySettings.get().isShiJiListStyle() ? "已切换至左右列表风格" : "已切换至上下列表风格");
                } else if (title.equals("列表EPG")) {
                    MySettings.get().toggleShowEpgList();
                    AppToast.instance.show(MySettings.get().isShowEpgList() ? "已显示EPG列表" : "已关闭EPG列表");
                } else if (title.equals("赞赏小明")) {
                    // An image file in the app's private files directory is loaded when present;
                    // createFromPath returns null when it cannot be decoded, and then the help
                    // view is shown instead.
                    String path = context.getFilesDir() + "/sponsor.png";
                    Drawable d = Drawable.createFromPath(path);
                    // 存在赞赏图片时显示该图片
                    ImageView sponsorView = new ImageView(context);
                    sponsorView.setImageDrawable(d);
                    // The popup is a fixed 191 by 191 px, and the backdrop alpha of 3 out of 255
                    // is almost fully transparent.
                    PopupWindow infoPopup = new PopupWindow(d != null ? sponsorView : infoView, 191, 191);
                    infoPopup.setBackgroundDrawable(new ColorDrawable(Color.argb(3, 0, 0, 0)));
                    infoPopup.setFocusable(true);
                    infoPopup.setOutsideTouchable(true);
                    infoPopup.update();
                    infoPopup.showAtLocation(anchorView, Gravity.START, 0, 0);
                    mainPopup.dismiss();
                } else if (title.equals("窗口播放")) {
                    // Window play toggles only when the option was clicked, because Enter clears
                    // pendingSwitch before this runs.
                    if (pendingSwitch) PlayerActivity.toggleWindowPlay(((PlayerActivity.OptionHandler) listener).activity);
                } else if (title.equals("自定义源")) { // 自定义源
                    // The source popup is half the screen width, centred, and replaces the main
                    // menu. Focus moves to its button so a remote can reach the help popup.
                    sourcePopup = new PopupWindow(sourceView, Dimens.screenSize.x / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                    sourcePopup.setBackgroundDrawable(new ColorDrawable(Color.argb(3, 0, 0, 0)));
                    sourcePopup.setFocusable(true);
                    sourcePopup.setOutsideTouchable(true);
                    sourcePopup.update();
                    sourcePopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
                    mainPopup.dismiss();
                    infoButton.requestFocus();
                }
                break;
            case "偏好设置":
                if (title.equals("快速退出")) {
                    MySettings.get().toggleExitStyle();
                    AppToast.instance.show(MySettings.get().isQuickExitStyle() ? "已切换至快速退出模式" : "已切换至窗口退出模式");
                } else if (title.equals("玩转原力")) {
                    MySettings.get().toggleUseP2p();
                    // Turning the option on calls the activity hook at once; turning it off only
                    // shows a toast that a restart is needed.
                    if (MySettings.get().isUseP2P()) {
                        if (listener != null) PlayerActivity.onP2pEnabled(((PlayerActivity.OptionHandler) listener).activity);
                        AppToast.instance.show("P2P原力已开启");
                    } else {
                        AppToast.instance.show("P2P原力已关闭，需重启才能生效");
                    }
                } else if (title.equals("开启传源")) {
                    MySettings.get().toggleUseWebDiy();
                    // Same pattern as above: enabling calls the activity hook, disabling waits for
                    // a restart.
                    if (MySettings.get().isUseWebDiy()) {
                        if (listener != null) PlayerActivity.onWebDiyEnabled(((PlayerActivity.OptionHandler) listener).activity);
                        AppToast.instance.show("Web传源已开启");
                    } else {
                        AppToast.instance.show("Web传源已关闭，需重启才能生效");
                    }
                } else if (title.equals("记忆进度")) {
                    MySettings.get().toggleRememberPlay();
                    AppToast.instance.show(MySettings.get().isRememberPlay() ? "记忆播放已开启" : "记忆播放已关闭");
                } else if (title.equals("记忆多源")) {
                    MySettings.get().toggleRememberURLIndex();
                    AppToast.instance.show(MySettings.get().isRememberURLIndex() ? "记忆多源已开启" : "记忆多源已关闭");
                } else if (title.equals("跨选分类")) {
                    MySettings.get().toggleSwitchChannelInAll();
                    AppToast.instance.show(MySettings.get().isSwitchChannelInAll() ? "跨选分类已开启" : "跨选分类已关闭");
                } else if (title.equals("开机自启")) {
                    MySettings.get().toggleStartAtPowerOn();
                    AppToast.instance.show(MySettings.get().isStartAtPowerOn() ? "开机自启已启用" : "开机自启已停用");
                } else if (title.equals("换台反转")) {
                    MySettings.get().toggleSwitchStyle();
                    AppToast.instance.show(MySettings.get().isReverseSwitchStyle() ? "已反转换台模式" : "已切换至传统换台模式");
                } else if (title.equals("开启时移")) {
                    MySettings.get().toggleShowSeekBack();
                    AppToast.instance.show(MySettings.get().isShowSeekBack() ? "已开启时移" : "已关闭时移");
                } else if (title.equals("清除数据")) {
                    // The clear runs only from the dialog's positive button and only when the
                    // typed text matches the fixed password; otherwise a mismatch toast is shown.
                    EditText passwordEdit = new EditText(context);
                    passwordEdit.setSingleLine();
                    new AlertDialog.Builder(context).setTitle("清除所有数据")
                            .setMessage("请输入密码并点击确定按钮")
                            .setView(passwordEdit)
                            .setPositiveButton("确定", (dialog, which) -> {
                                String password = passwordEdit.getText().toString();
                                String msg;
                                if (password.equals("520")) {
                                    MySettings.get().clearSettings();
                                    // Only the direct entries of the data directory are deleted;
                                    // listFiles returns null when the path is not a readable
                                    // directory, and then deletion is skipped.
                                    File cacheDir = new File(PlaybackState.dataDir);
                                    File[] files = cacheDir.listFiles();
                                    if (files != null) {
                                        for (File f : files) {
                                            f.delete();
                                        }
                                    }
                                    // The cached province data is emptied and the activity's
                                    // handler is sent message 1003 after the files are removed.
                                    ProvinceData.cachedData = "";
                                    ((PlayerActivity.OptionHandler) listener).activity.handler
                                            .sendEmptyMessage(1003);
                                    msg = "所有数据已经清空";
                                } else {
                                    msg = "密码输入有误";
                                }
                                AppToast.instance.show(msg);
                            })
                            .setNegativeButton("取消", NoOpListener.INSTANCE)
                            .show();
                }
                break;
        }
        // Redraws the options list so toggled states and the selection show right after any branch
        // runs.
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses mainPopup once it exists and otherwise creates a focusable popup at the end edge with
     * a dismiss listener. In both cases it resets the cursor level, rebuilds the options for the
     * current group, focuses listsView so its key listener receives remote keys, and starts the
     * dismiss timer.
     */
    public void show() {
        if (mainPopup != null) {
            mainPopup.showAtLocation(listsView, Gravity.END, 0, 0);
        } else {
            mainPopup = new PopupWindow(listsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mainPopup.setFocusable(true);
            mainPopup.setOutsideTouchable(true);
            mainPopup.update();
            mainPopup.setOnDismissListener(new PopupDismissListener(this));
            mainPopup.showAtLocation(anchorView, Gravity.END, 0, 0);
        }
        // The starting list depends on forward: 1 starts on the group list, -1 starts on the
        // options list.
        if (forward) focusLevel = 1;
        else focusLevel = -1;
        refreshChannelList();
        groupAdapter.notifyItemChanged(selectedGroup);
        listsView.requestFocus();
        resetDismissTimer();
    }

    /**
     * Carries no methods; handleOption casts the listener to PlayerActivity.OptionHandler to reach
     * its activity field.
     */
    public interface OptionListener {
    }
}
