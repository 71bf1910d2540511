/*
 * Builds a side popup that lists the channels of one channel group at a time. A title bar, arrow
 * buttons and D-pad left/right cycle through the groups. The constructor inflates and sizes the
 * views, then restoreSelection picks the group and channel now playing, and selectGroup builds a
 * fresh ChannelAdapter for that group and wires its click, focus, long-press and key callbacks.
 * The selection lives in the static selectedGroup and selectedIndex, which are seeded from
 * PlaybackState's static playing indices. Interactions call scheduleAutoHide to close the popup
 * after ten idle seconds, and dismissal resets the selection and notifies the player activity.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.b.k.AppToast;

import app.epg.model.Channel;
import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;

import com.player.activity.PlayerActivity;
import com.player.views.RVListView;
import com.xigua.live.R;

import setting.MySettings;

// 频道列表弹窗
public class ChannelListPopup {

    /**
     * Index of the group whose channels are listed. Being static, it is shared across popup
     * instances, and restoreSelection reloads it from PlaybackState.playingGroup.
     */
    public static int selectedGroup = 0;

    /**
     * Position of the focused channel in the selected group. It is set from the playing channel,
     * reset to 0 on a group change, and updated on focus or wrap-around keys.
     */
    public static int selectedIndex = 0;

    /**
     * Ordered channel groups. toggleFavorite and restoreSelection treat index 0 as the favourites
     * group.
     */
    public PlaybackState channelGroups;

    public Handler handler = new Handler();

    public Context context;

    public PopupWindow popupWindow;

    public View contentView;

    public View rootView;

    public LinearLayout tabContainer;

    public TextView titleText;

    public RVListView channelList;

    public ImageView prevButton;

    public ImageView nextButton;

    public ChannelAdapter adapter;

    /**
     * Created lazily by scheduleAutoHide and then reused, so the same instance can be removed from
     * handler before it is posted again.
     */
    public Runnable hideRunnable;

    // 频道选择监听器
    public interface OnItemSelectedListener {
        void onItemSelected(int groupIndex, int channelIndex);
    }

    /**
     * Receives adapter clicks as a group index and channel position. When it is null, clicks do
     * nothing.
     */
    public OnItemSelectedListener itemListener;

    /**
     * The dismiss listener in show casts this to PlayerActivity.PopupDismissHolder, so it must
     * hold that type before the popup is first dismissed.
     */
    public static OnItemSelectedListener sharedListener;

    public ChannelListPopup(Context context, PlaybackState channelGroups) {
        this.context = context;
        this.channelGroups = channelGroups;

        LayoutInflater inflater = LayoutInflater.from(context);
        // 首次显示弹窗时用于定位的视图
        this.contentView = inflater.inflate(R.layout.layout001d, null);
        this.rootView = inflater.inflate(R.layout.layout0020, null);

        // 初始化UI控件
        tabContainer = rootView.findViewById(R.id.id00b6);
        titleText = rootView.findViewById(R.id.id013c);
        prevButton = rootView.findViewById(R.id.id00a5);
        nextButton = rootView.findViewById(R.id.id00ab);
        channelList = rootView.findViewById(R.id.id00c7);

        // 设置标题大小
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 10 / 9);

        // 按示例频道名计算列表宽度
        TextView measureText = new TextView(this.context);
        measureText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        // The tab bar width comes from a long fixed sample label measured at the base text size,
        // so the popup width does not depend on which channels are loaded.
        int textWidth = (int) measureText.getPaint().measureText("0001-东方卫视首选东方卫视高清频道");

        // 设置标签栏尺寸
        ViewGroup.LayoutParams tabParams = tabContainer.getLayoutParams();
        tabParams.height = Dimens.itemHeight;
        tabParams.width = textWidth;
        tabContainer.setLayoutParams(tabParams);

        // 设置左右箭头尺寸
        ViewGroup.LayoutParams prevParams = prevButton.getLayoutParams();
        // Each arrow is three fifths of an item row high, e.g. 60 px for a 100 px row.
        prevParams.height = Dimens.itemHeight * 3 / 5;
        prevButton.setLayoutParams(prevParams);

        ViewGroup.LayoutParams nextParams = nextButton.getLayoutParams();
        nextParams.height = Dimens.itemHeight * 3 / 5;
        nextButton.setLayoutParams(nextParams);

        // 初始化默认选择
        restoreSelection();

        // 上一个标签按钮点击
        prevButton.setOnClickListener((view) -> selectPreviousGroup());

        // 下一个标签按钮点击
        nextButton.setOnClickListener((view) -> selectNextGroup());

        // 列表滚动时重置自动隐藏定时器
        channelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Every scroll state change, including the start and end of a fling, pushes the
            // auto-hide deadline back.
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scheduleAutoHide();
            }
        });

        // 在根视图上处理左右按键切换频道组
        rootView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        selectPreviousGroup();
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        selectNextGroup();
                        break;
                }
            }
            // Returning false lets the key carry on to normal focus handling after the group has
            // changed.
            return false;
        });
    }

    // 重置10秒后自动关闭的定时器
    public final void scheduleAutoHide() {
        // At most one hide callback is pending, because an existing one is cancelled before
        // reposting. The popup therefore closes 10 s after the latest call. The runnable dismisses
        // popupWindow, so it relies on show having created it.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        } else {
            hideRunnable = () -> popupWindow.dismiss();
        }
        handler.postDelayed(hideRunnable, 10000L);
    }

    // 切换频道收藏状态（长按或菜单键触发）
    public final void toggleFavorite(int position) {
        // Works on the selected group, so position indexes that group's channel list.
        ChannelGroup groupChannels = channelGroups.get(selectedGroup);

        // 加密频道组不支持收藏
        if (!"".equals(groupChannels.password)) {
            // Locked groups only list a password prompt row, so there is no real channel at
            // position to toggle.
            return;
        }

        Channel channel = groupChannels.channels.get(position);

        // The stored setting decides the direction. Group 0 is updated in memory, and the setting
        // is written to match.
        if (MySettings.get().isChannelFavored(channel)) {
            // 取消收藏
            channelGroups.removeFavorite(channel);
            MySettings.get().setFavoredChannel(channel, false);
            AppToast.instance.show(channel.name + "已取消收藏！");
        } else {
            // 添加收藏
            channelGroups.get(0).channels.add(channel);
            MySettings.get().setFavoredChannel(channel, true);
            AppToast.instance.show(channel.name + "已收藏！");
        }

        // 切换频道对象的收藏状态
        channel.favored = !channel.favored;

        // 通知适配器刷新该项以更新收藏图标；收藏组中取消收藏则移除该项
        if (selectedGroup == 0) {
            // Group 0 lists the favourites, so there the row is reported as removed. Other groups
            // just rebind the one row so its icon changes.
            adapter.notifyItemRemoved(position);
        } else {
            adapter.notifyItemRangeChanged(position, 1);
        }

        scheduleAutoHide();
    }

    // 选择频道组并刷新列表
    public final void selectGroup(int groupIndex) {
        // 若为正在播放的频道组则恢复播放中的频道位置
        if (groupIndex == PlaybackState.playingGroup) {
            // Returning to the playing group puts the cursor back on the playing channel. Any
            // other group starts at its first channel.
            selectedIndex = PlaybackState.playingChannel;
        } else {
            selectedIndex = 0;
        }

        // 更新标签文本
        titleText.setText(channelGroups.get(groupIndex).name);

        // 创建新适配器
        ChannelGroup groupChannels = channelGroups.get(groupIndex);
        // A locked group gets a new one-row group whose only channel asks for the password, so
        // none of its real channels are listed. A click on that row still reports the real
        // groupIndex with position 0.
        if (!groupChannels.password.isEmpty()) {
            // 加密频道组显示密码输入提示
            ChannelGroup passwordGroup = new ChannelGroup();
            Channel passwordChannel = new Channel();
            passwordChannel.name = "请输入密码";
            passwordChannel.number = "*";
            passwordGroup.channels.add(passwordChannel);
            adapter = new ChannelAdapter(context, passwordGroup);
        } else {
            adapter = new ChannelAdapter(context, groupChannels);
        }

        // 设置适配器并刷新
        channelList.setAdapter(adapter);
        // Scrolls so the selection sits about four rows below the top. For example, selectedIndex
        // 10 scrolls to 6, and anything below 4 scrolls to 0.
        channelList.getLayoutManager().scrollToPosition(Math.max(0, selectedIndex - 4));

        // 频道点击事件
        adapter.clickListener = (view, position) -> {
            if (itemListener != null) {
                itemListener.onItemSelected(groupIndex, position);
            }
        };

        // 焦点获取事件
        adapter.focusListener = (view, position) -> {
            // When a row gains focus it becomes the selection, is kept in view, and the auto-hide
            // is delayed.
            selectedIndex = position;
            channelList.smoothScrollToPosition(position);
            scheduleAutoHide();
        };

        // 长按事件（切换收藏）
        adapter.longClickListener = (view, position) -> toggleFavorite(position);

        // 按键事件（上下循环、左右切换组、菜单键收藏）
        adapter.keyListener = (view, keyCode, event, position) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Menu toggles the favourite of the focused row, and other keys go to the switch.
                // The listener returns false in every case, so the key still reaches default
                // handling.
                if (keyCode != KeyEvent.KEYCODE_MENU) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // 首项按上键跳到末项
                            if (position == 0) {
                                // Up on the first row wraps to the last row, e.g. position 0 in a
                                // 20-channel group selects 19. Up on any other row returns false
                                // and lets the list move focus itself.
                                selectedIndex = channelGroups.get(selectedGroup).channels.size() - 1;
                                break;
                            }
                            return false;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // 末项按下键跳回首项
                            if (position == channelGroups.get(selectedGroup).channels.size() - 1) {
                                selectedIndex = 0;
                                break;
                            }
                            return false;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            selectPreviousGroup();
                            return false;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            selectNextGroup();
                            return false;
                        default:
                            return false;
                    }

                    // 滚动到选中项并刷新选中状态
                    channelList.getLayoutManager().scrollToPosition(selectedIndex);
                    adapter.notifyItemChanged(selectedIndex);
                } else {
                    toggleFavorite(position);
                }
            }

            return false;
        };
    }

    // 选择上一个频道组
    public final void selectPreviousGroup() {
        // Wraps from group 0 to the last group: with 5 groups, 0 becomes 4 and 3 becomes 2.
        int index = selectedGroup > 0 ? selectedGroup : channelGroups.size();
        selectedGroup = index - 1;
        selectGroup(selectedGroup);
        scheduleAutoHide();
    }

    // 恢复到正在播放的频道组和频道
    public void restoreSelection() {
        // With no group list loaded there is nothing to select.
        if (channelGroups == null) {
            return;
        }

        // 检查保存的频道组索引是否越界
        if (PlaybackState.playingGroup >= channelGroups.size()) {
            // An out-of-range saved group is reset to 1 when there are several groups, or to 0
            // otherwise, and the channel is reset to 0. For example, playingGroup 7 with 3 groups
            // becomes 1.
            if (channelGroups.size() > 1) {
                // 跳过第一个组（收藏组）
                PlaybackState.playingGroup = 1;
            } else {
                PlaybackState.playingGroup = 0;
            }
            PlaybackState.playingChannel = 0;
        }

        // The playing indices are copied before selectGroup, which then restores the playing
        // channel as the selection.
        selectedGroup = PlaybackState.playingGroup;
        selectedIndex = PlaybackState.playingChannel;
        selectGroup(selectedGroup);
    }

    // 选择下一个频道组
    public final void selectNextGroup() {
        // Wraps forward, so the last group goes back to 0; e.g. group 4 of 5 becomes 0.
        selectedGroup = selectedGroup < channelGroups.size() - 1 ? selectedGroup + 1 : 0;
        selectGroup(selectedGroup);
        scheduleAutoHide();
    }

    // 是否正在显示
    public boolean isShowing() {
        // Returns false until show has created the window.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    // 显示弹窗
    public void show() {
        View anchorView;
        // The window is created once and then reused. The first display passes contentView as the
        // parent view for showAtLocation, and later displays pass rootView.
        if (popupWindow != null) {
            anchorView = rootView;
        } else {
            // 初次创建PopupWindow
            popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Focusable so that D-pad keys reach the list and the root key listener. Outside
            // touches dismiss the popup.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            popupWindow.update();
            popupWindow.setOnDismissListener(() -> {
                // Runs on every dismissal, including auto-hide. It cancels the pending hide, snaps
                // the selection back to the playing group and channel for the next show, and tells
                // the activity through sharedListener.
                handler.removeCallbacks(hideRunnable);
                restoreSelection();
                PlayerActivity.onChannelListDismissed(((PlayerActivity.PopupDismissHolder) sharedListener).activity);
            });
            anchorView = contentView;
        }

        // 从左侧弹出显示
        popupWindow.showAtLocation(anchorView, Gravity.START, 0, 0);
        scheduleAutoHide();
    }
}
