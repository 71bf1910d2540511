/*
 * Builds and drives a left-anchored popup programme guide with four lists (channel groups,
 * channels, days, programmes) moved through with D-pad keys, plus a detail pane that takes the
 * place of the group column. Selection lives in static fields: focusLevel picks which list the
 * keys move, and the index fields pick the row in each list. After each move the adapters redraw
 * only the old and new rows. Key-down events move the highlight and restart a ten-second hide
 * timer, and key-up events reload the channel or programme list. The centre key is timed by a 100
 * ms repeating task: a short press plays, replays or books through the navigator, and a hold past
 * 600 ms toggles the favourite. setupData runs from the constructor and again on every dismiss,
 * resetting the selection to the playing channel.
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

import b.b.k.AppToast;

import app.epg.model.Channel;
import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;
import app.epg.model.Program2;
import app.epg.util.ParentalControl;

import com.player.activity.PlayerActivity;
import com.player.views.RVListView;
import com.xigua.live.R;

import java.util.ArrayList;

import setting.MySettings;

/**
 * EPG节目导航面板。
 * 展示频道列表、分组列表、节目时间表；
 * 管理分组/频道切换、收藏操作和密码输入。
 */
public class EpgPanel {
    // 面板操作回调
    public static Navigator navigator;
    // ---- 当前聚焦层级: -1=无焦点, 0=频道组列表, 1=频道列表, 2=日期列表, 3=节目列表 ----
    public static int focusLevel = 1;
    // ---- 当前频道组索引 ----
    public static int groupIndex = 1;
    // ---- 当前频道索引 ----
    public static int channelIndex = 0;
    // ---- 当前日期索引 ----
    public static int dayIndex = 6;
    // ---- 当前节目索引 ----
    public static int timeIndex = 0;

    // ---- 已保存的日期索引（用于回看） ----
    public static int savedDayIndex = 6;
    // ---- 已保存的节目索引（用于回看） ----
    public static int savedTimeIndex = 0;

    // 上下文引用
    public Context context;
    // 播放列表数据
    public PlaybackState groups;

    // 当前频道组对象
    public ChannelGroup currentGroup;
    // 当前节目对象
    public Program2 currentProgram;

    // 频道选择监听器
    public ChannelSelectListener selectListener;

    // 弹窗容器
    public PopupWindow popupWindow;
    // 弹窗内部布局视图
    public View popupContentView;
    // 首次显示弹窗时的锚点视图
    public View rootView;

    // 频道组列表控件
    public RVListView groupList;
    // 频道列表控件
    public RVListView channelList;
    // 日期(星期)列表控件
    public RVListView dateList;
    // 节目列表控件
    public RVListView programList;

    // 频道组列表适配器
    public TextAdapter groupAdapter;
    // 日期列表适配器
    public DateAdapter dateAdapter;
    // 频道列表适配器
    public ChannelListAdapter channelAdapter;
    // 节目列表适配器
    public ProgramAdapter programAdapter;

    // 节目详情面板
    public View detailView;
    // EPG列表容器
    public View epgListContainer;
    /**
     * Detail-pane text views. The constructor sets all four to four fifths of Dimens.textSize, so
     * they read smaller than the list rows.
     */
    public TextView titleView;
    public TextView timeView;
    public TextView endTimeView;
    public TextView startTimeView;
    // 空节目提示视图
    public TextView emptyView;

    /**
     * Both image views get half of the width measured for the narrow left column, so together they
     * fill it.
     */
    public ImageView logoView;
    public ImageView arrowView;
    // 左侧面板容器
    public LinearLayout leftLayout;
    // 右侧面板容器
    public LinearLayout rightLayout;

    // 自动隐藏的Runnable
    public Runnable hideRunnable;
    // 显示弹窗时是否聚焦频道列表
    public boolean showEpgOnOpen = true;

    // 主线程Handler（用于延迟/重复操作）
    public Handler handler = new Handler();

    // 确认键长按检测的Runnable
    public Runnable repeatRunnable;
    // 是否正在按键
    public boolean keyHeld;
    // 长按计时（毫秒）
    public int tickCounter;

    /**
     * 面板操作回调接口。
     */
    public interface Navigator {
    }

    /**
     * 频道选择监听器。
     */
    public interface ChannelSelectListener {
        /**
         * Called after every move that lands on a channel (up, down, or stepping into or back to
         * the channel list), with the group and channel indices just set.
         */
        void onChannelSelected(int groupIdx, int channelIdx);
    }

    /**
     * 构造函数。
     * @param ctx 上下文
     * @param groups 播放列表分组
     */
    public EpgPanel(Context ctx, PlaybackState groups) {
        // Runs first right after the centre key goes down, then every 100 ms while keyHeld stays
        // true. Each run adds 100 to tickCounter, so the long-press branch fires on the seventh
        // run, about 600 ms after the press. A release before that takes the short-press branch.
        repeatRunnable = () -> {
            tickCounter += 100;
            // Long press: resets the counter and drops the pending repeat so that only one action
            // fires. The favourite toggle applies only while the channel list has focus; at any
            // other level a long press does nothing.
            if (tickCounter > 600) {
                // 长按超过600ms：切换收藏
                tickCounter = 0;
                // Removes any queued copy so the task stops repeating after the action.
                handler.removeCallbacks(repeatRunnable);
                if (focusLevel == 1) {
                    toggleFavorite(channelIndex);
                }
                return;
            }
            // keyHeld is cleared by the ACTION_UP handler, so reaching this branch means the key
            // was released before the 600 ms limit.
            if (!keyHeld) {
                // 按键已松开：执行选中操作
                tickCounter = 0;
                handler.removeCallbacks(repeatRunnable);
                // Without a navigator there is nothing to hand the selection to, so a short press
                // is dropped.
                if (navigator == null) {
                    return;
                }
                // Level 1 plays the highlighted channel live, level 2 (days) ignores the press,
                // and level 3 decides between live, replay and booking from the day and row.
                switch (focusLevel) {
                    case 1:
                        ((PlayerActivity.PopupDismissHolder) navigator).playChannel(groupIndex, channelIndex);
                        return;
                    case 2:
                    default:
                        return;
                    case 3:
                        // Day index 6 is today. The row returned by currentIndex() splits today's
                        // list: a row equal to it plays live, an earlier row replays, and a later
                        // row falls through to booking. Example: currentIndex() 12 and timeIndex
                        // 12 plays live, timeIndex 5 replays, and timeIndex 15 books.
                        if (dayIndex == 6) {
                            // 今天：选中正在播放的节目则直播，之前的节目则回看
                            int epgCount = groups.get(groupIndex)
                                    .channels.get(channelIndex)
                                    .epgDays.get(dayIndex).currentIndex();
                            // epgCount holds the index from currentIndex(), not a list size, so
                            // the equality test picks out one row.
                            if (timeIndex == epgCount) {
                                ((PlayerActivity.PopupDismissHolder) navigator).playChannel(groupIndex, channelIndex);
                                return;
                            } else if (timeIndex < epgCount) {
                                // 记录回看位置后回看
                                ((PlayerActivity.PopupDismissHolder) navigator).playBack(groupIndex, channelIndex,
                                        savedDayIndex = dayIndex,
                                        savedTimeIndex = timeIndex);
                                // The assignments inside the call store the replay position in
                                // savedDayIndex and savedTimeIndex. refreshPrograms and the key-up
                                // handler use them later to reopen the guide at that row.
                                return;
                            }
                        } else if (dayIndex < 6) {
                            // 之前的日期：回看
                            ((PlayerActivity.PopupDismissHolder) navigator).playBack(groupIndex, channelIndex,
                                    savedDayIndex = dayIndex,
                                    savedTimeIndex = timeIndex);
                            // Any day before today is entirely past, so every row there replays.
                            return;
                        }
                        // 加入预约
                        programAdapter.notifyItemChanged(MySettings.get().getAppointment(4));
                        ((PlayerActivity.PopupDismissHolder) navigator).bookProgram(groupIndex, channelIndex, dayIndex, timeIndex);
                        programAdapter.notifyItemChanged(timeIndex);
                        return;
                }
            } else {
                // Still held and under the limit: checks again in 100 ms.
                handler.postDelayed(repeatRunnable, 100L);
            }
        };
        this.groups = groups;
        this.context = ctx;
        // The inflated views are created once here and reused for every showing of the popup.
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // 根布局
        this.rootView = inflater.inflate(R.layout.layout001d, null);
        // 弹窗内部主布局
        this.popupContentView = inflater.inflate(R.layout.layout001f, null);

        // 绑定分组列表
        this.groupList = popupContentView.findViewById(R.id.id00ca);
        // 绑定频道列表
        this.channelList = popupContentView.findViewById(R.id.id00cb);
        // 绑定节目列表
        this.programList = popupContentView.findViewById(R.id.id00c8);
        // 绑定日期列表
        this.dateList = popupContentView.findViewById(R.id.id00c9);
        // 绑定节目详情面板
        this.detailView = popupContentView.findViewById(R.id.id00bb);
        // 绑定EPG列表容器
        this.epgListContainer = popupContentView.findViewById(R.id.id00b9);
        this.titleView = popupContentView.findViewById(R.id.id0156);
        this.timeView = popupContentView.findViewById(R.id.id0157);
        this.endTimeView = popupContentView.findViewById(R.id.id0150);
        this.startTimeView = popupContentView.findViewById(R.id.id0151);
        // 绑定无节目提示
        this.emptyView = popupContentView.findViewById(R.id.id0148);
        this.logoView = popupContentView.findViewById(R.id.id00a4);
        this.arrowView = popupContentView.findViewById(R.id.id0166);
        // 绑定左面板
        this.leftLayout = popupContentView.findViewById(R.id.id00c4);
        // 绑定右面板
        this.rightLayout = popupContentView.findViewById(R.id.id00c3);

        // 根据文字宽度设置列表宽度
        TextView measureTv = new TextView(ctx);
        // Each column width is the pixel width of a sample string drawn at Dimens.textSize, so the
        // columns scale with the configured text size rather than with fixed dimensions.
        measureTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        int groupWidth = (int) measureTv.getPaint().measureText("我的央视频道");
        int channelWidth = (int) measureTv.getPaint().measureText("0001-东方卫视湖南卫视台");
        int programNameWidth = (int) measureTv.getPaint().measureText("0001-东方卫视湖南卫视台");
        int arrowWidth = (int) measureTv.getPaint().measureText("我1");
        int dateWidth = (int) measureTv.getPaint().measureText("今天周日");

        // Each list's existing layout params are changed in place and set back, keeping the other
        // layout attributes from the XML.
        ViewGroup.LayoutParams lp = groupList.getLayoutParams();
        lp.width = groupWidth;
        groupList.setLayoutParams(lp);

        lp = channelList.getLayoutParams();
        lp.width = channelWidth;
        channelList.setLayoutParams(lp);

        lp = dateList.getLayoutParams();
        lp.width = dateWidth;
        dateList.setLayoutParams(lp);

        lp = programList.getLayoutParams();
        lp.width = programNameWidth;
        programList.setLayoutParams(lp);

        lp = emptyView.getLayoutParams();
        lp.width = programNameWidth;
        emptyView.setLayoutParams(lp);

        // The left column only needs room for a narrow two-character sample. The logo and arrow
        // below split that width in half.
        lp = leftLayout.getLayoutParams();
        lp.width = arrowWidth;
        leftLayout.setLayoutParams(lp);

        lp = logoView.getLayoutParams();
        lp.width = arrowWidth / 2;
        logoView.setLayoutParams(lp);

        lp = arrowView.getLayoutParams();
        lp.width = arrowWidth / 2;
        arrowView.setLayoutParams(lp);

        // 统一设置节目详情文字大小
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 4 / 5);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 4 / 5);
        endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 4 / 5);
        startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 4 / 5);

        // 日期列表适配
        dateAdapter = new DateAdapter(ctx);
        // Tapping a day selects it, redraws the whole day list and rebuilds the programme list for
        // that day.
        dateList.setAdapter(dateAdapter);
        dateAdapter.listener = pos -> {
            // 切换日期，重新加载节目列表
            dayIndex = pos;
            dateAdapter.notifyDataSetChanged();
            refreshPrograms();
        };

        // 初始化数据
        setupData();

        // 按键分发
        popupContentView.setOnKeyListener((v, keyCode, event) -> {
            // Every key-down, handled or not, restarts the ten-second auto-hide, so the popup
            // stays open while keys are being pressed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                scheduleHide();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        // 上
                        switch (focusLevel) {
                            case 0: {
                                // 频道组上移
                                if (groupIndex > 0) {
                                    int old = groupIndex;
                                    groupIndex = groupIndex - 1;
                                    groupAdapter.notifyItemChanged(old);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                    groupList.smoothScrollToPosition(groupIndex);
                                }
                                return true;
                            }
                            case 1: {
                                // 频道上移
                                if (channelIndex > 0) {
                                    int old = channelIndex;
                                    channelIndex = channelIndex - 1;
                                    channelAdapter.notifyItemChanged(old);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.smoothScrollToPosition(channelIndex);
                                } else {
                                    channelIndex = groups.get(groupIndex).channels.size() - 1;
                                    // Redraws row 0 (the old highlight) and the new last row.
                                    channelAdapter.notifyItemChanged(0);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.getLayoutManager().scrollToPosition(channelIndex);
                                }
                                selectListener.onChannelSelected(groupIndex, channelIndex);
                                return true;
                            }
                            case 2: {
                                // 日期上移
                                if (dayIndex > 0) {
                                    int old = dayIndex;
                                    dayIndex = dayIndex - 1;
                                    dateAdapter.notifyItemChanged(old);
                                    dateAdapter.notifyItemChanged(dayIndex);
                                }
                                return true;
                            }
                            case 3: {
                                // 节目上移
                                if (timeIndex > 0) {
                                    int old = timeIndex;
                                    timeIndex = timeIndex - 1;
                                    programAdapter.notifyItemChanged(old);
                                    programAdapter.notifyItemChanged(timeIndex);
                                    programList.smoothScrollToPosition(timeIndex);
                                }
                                return true;
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        // 下
                        switch (focusLevel) {
                            case 0: {
                                // 频道组下移
                                if (groupIndex < groups.size() - 1) {
                                    int old = groupIndex;
                                    groupIndex = groupIndex + 1;
                                    groupAdapter.notifyItemChanged(old);
                                    groupAdapter.notifyItemChanged(groupIndex);
                                    groupList.smoothScrollToPosition(groupIndex);
                                }
                                return true;
                            }
                            case 1: {
                                // 频道下移
                                if (channelIndex < groups.get(groupIndex).channels.size() - 1) {
                                    int old = channelIndex;
                                    channelIndex = channelIndex + 1;
                                    channelAdapter.notifyItemChanged(old);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.smoothScrollToPosition(channelIndex);
                                } else {
                                    channelIndex = 0;
                                    channelAdapter.notifyItemChanged(groups.get(groupIndex).channels.size() - 1);
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    channelList.getLayoutManager().scrollToPosition(0);
                                }
                                selectListener.onChannelSelected(groupIndex, channelIndex);
                                return true;
                            }
                            case 2: {
                                // 日期下移
                                if (dayIndex < 8) {
                                    int old = dayIndex;
                                    dayIndex = dayIndex + 1;
                                    dateAdapter.notifyItemChanged(old);
                                    dateAdapter.notifyItemChanged(dayIndex);
                                }
                                return true;
                            }
                            case 3: {
                                // 节目下移
                                ChannelGroup group = groups.get(groupIndex);
                                Program2 programs = group.channels
                                        .get(channelIndex).epgDays.get(dayIndex);
                                // The limit is the size of the selected day's programme list, so
                                // the highlight cannot move past its last row.
                                if (timeIndex < programs.size() - 1) {
                                    int old = timeIndex;
                                    timeIndex = timeIndex + 1;
                                    programAdapter.notifyItemChanged(old);
                                    programAdapter.notifyItemChanged(timeIndex);
                                    programList.smoothScrollToPosition(timeIndex);
                                }
                                return true;
                            }
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        // 左
                        switch (focusLevel) {
                            case 3: {
                                // 节目层回退到日期列表
                                focusLevel = focusLevel - 1;
                                dateAdapter.notifyItemChanged(dayIndex);
                                programAdapter.notifyItemChanged(timeIndex);
                                return true;
                            }
                            case 2: {
                                // 日期层回退到频道列表
                                int oldFocus = focusLevel;
                                focusLevel = oldFocus - 1;
                                channelAdapter.notifyItemChanged(channelIndex);
                                dateAdapter.notifyItemChanged(dayIndex);
                                channelList.smoothScrollToPosition(channelIndex);
                                // Going back to the channel list reports the channel again, as the
                                // other channel-level moves do.
                                selectListener.onChannelSelected(groupIndex, channelIndex);
                                return true;
                            }
                            case 1: {
                                // 频道列表层：隐藏右面板显示左面板
                                if (detailView.isShown()) {
                                    showLists();
                                    return true;
                                }
                                // 左面板回退到分组列表
                                int oldFocus = focusLevel;
                                focusLevel = oldFocus - 1;
                                channelAdapter.notifyItemChanged(channelIndex);
                                groupAdapter.notifyItemChanged(groupIndex);
                                groupList.smoothScrollToPosition(groupIndex);
                                return true;
                            }
                            // Level 0 and -1 have nowhere further left to go, but the key is still
                            // consumed.
                            default:
                                return true;
                        }
                    }
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        // 右
                        switch (focusLevel) {
                            case 0: {
                                // 分组层：移动到频道列表
                                if (groups.get(groupIndex).channels.size() == 0) {
                                    return true;
                                }
                                focusLevel++;
                                // loadChannels sets channelIndex to -1 for a group that is not the
                                // playing group, and the old value may be out of range for the new
                                // group. Either case resets to row 0 before the row is
                                // highlighted.
                                if (channelIndex < 0
                                        || channelIndex >= groups.get(groupIndex).channels.size()) {
                                    channelIndex = 0;
                                }
                                groupAdapter.notifyItemChanged(groupIndex);
                                channelAdapter.notifyItemChanged(channelIndex);
                                channelList.smoothScrollToPosition(channelIndex);
                                selectListener.onChannelSelected(groupIndex, channelIndex);
                                return true;
                            }
                            case 1: {
                                // 频道列表层：根据设置显示节目面板
                                if (MySettings.get().isShowEpgList()) {
                                    if (!detailView.isShown()) {
                                        refreshPrograms();
                                        detailView.setVisibility(View.VISIBLE);
                                        // EPG列表可见时隐藏左面板
                                        rightLayout.setVisibility(View.VISIBLE);
                                        leftLayout.setVisibility(View.GONE);
                                        groupList.setVisibility(View.GONE);
                                        return true;
                                    }
                                    int oldFocus = focusLevel;
                                    focusLevel = oldFocus + 1;
                                    channelAdapter.notifyItemChanged(channelIndex);
                                    dateAdapter.notifyItemChanged(dayIndex);
                                    return true;
                                }
                                refreshPrograms();
                                detailView.setVisibility(View.VISIBLE);
                                // 右面板可见时隐藏左面板
                                rightLayout.setVisibility(View.GONE);
                                leftLayout.setVisibility(View.GONE);
                                groupList.setVisibility(View.VISIBLE);
                                return true;
                            }
                            case 2: {
                                // 日期层：移动到节目列表
                                int oldFocus = focusLevel;
                                ChannelGroup group = groups.get(groupIndex);
                                // Focus enters the programme list only when the channel has at
                                // least nine days of data, the same count as the day list's 0 to 8
                                // range. Otherwise the key is consumed and nothing moves.
                                if (group.channels.get(channelIndex).epgDays.size() < 9) {
                                    return true; // 日期数据不足9天，不进入节目层
                                }
                                focusLevel = oldFocus + 1;
                                dateAdapter.notifyItemChanged(dayIndex);
                                programAdapter.notifyItemChanged(timeIndex);
                                programList.smoothScrollToPosition(timeIndex);
                                // For row 0 an immediate scroll is added after the smooth scroll,
                                // so the list is placed at its top without waiting for the
                                // animation.
                                if (timeIndex == 0) {
                                    programList.getLayoutManager().scrollToPosition(0);
                                }
                                return true;
                            }
                            default:
                                return true;
                        }
                    }
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER: {
                        // 中心键/回车键
                        if (!keyHeld) {
                            keyHeld = true;
                            handler.post(repeatRunnable);
                        }
                        return true;
                    }
                    // Menu toggles the favourite at once, with no hold timing, but only while the
                    // channel list has focus.
                    case KeyEvent.KEYCODE_MENU: // 82
                    {
                        // 菜单键：切换收藏
                        if (focusLevel == 1) {
                            toggleFavorite(channelIndex);
                        }
                        return true;
                    }
                    default:
                        // Returning false for other keys leaves them to the popup's default
                        // handling, for example back to dismiss.
                        return false;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // The lists are reloaded on key-up, not on every key-down, so holding a direction
                // key moves the highlight without rebuilding adapters on each step.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // 上/下/右：刷新频道列表或节目列表
                    if (focusLevel == 0) {
                        loadChannels();
                    } else if (focusLevel >= 1 && focusLevel <= 2) {
                        if (focusLevel == 1) {
                            // Only the channel index is compared, not the group. The saved replay
                            // day is restored only when the highlighted index matches the playing
                            // channel and replay is active. Example: playingChannel 3, inPlayback
                            // true, savedDayIndex 4 and channelIndex 3 give day 4; any other case
                            // gives day 6, today.
                            if (channelIndex != PlaybackState.playingChannel) {
                                // 非当前播放频道：显示今天
                                dayIndex = 6;
                            } else {
                                // 当前播放频道：恢复回看位置
                                dayIndex = savedDayIndex;
                            }
                        }
                        // 非回看状态：显示今天
                        if (focusLevel == 1 && !PlaybackState.inPlayback) {
                            dayIndex = 6;
                        }
                        // At focus level 2 the day index set by the key is kept, and only the
                        // programme list for it is rebuilt.
                        dateAdapter.notifyDataSetChanged();
                        refreshPrograms();
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Clearing keyHeld on release is what lets the repeating task take the
                    // short-press branch on its next run.
                    keyHeld = false;
                    return true;
                }
            }
            return false;
        });

        // 左面板点击：显示详情
        leftLayout.setOnClickListener(v -> {
            // Does the same as the first right press with the list setting on: loads the
            // programmes and swaps the group column for the detail and right panels.
            refreshPrograms();
            detailView.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            leftLayout.setVisibility(View.GONE);
            groupList.setVisibility(View.GONE);
        });

        // 右面板点击
        rightLayout.setOnClickListener(new EpgClickListener(this));

        // 分组列表监听
        groupList.addOnScrollListener(new GroupScrollListener(this));

        // 频道列表监听
        channelList.addOnScrollListener(new GroupScrollListener(this));

        // 节目列表监听
        programList.addOnScrollListener(new GroupScrollListener(this));
    }

    /** 调度自动隐藏（10秒无操作后隐藏弹窗） */
    public final void scheduleHide() {
        // The runnable is created once and reused. Removing the pending copy before posting again
        // keeps a single ten-second timer, which each call restarts.
        if (hideRunnable == null) {
            hideRunnable = () -> popupWindow.dismiss();
        } else {
            handler.removeCallbacks(hideRunnable);
        }
        handler.postDelayed(hideRunnable, 10000L);
    }

    /**
     * 切换收藏（添加/取消收藏）频道。
     * @param pos 频道在列表中的位置
     */
    public final void toggleFavorite(int pos) {
        ChannelGroup group = groups.get(groupIndex);
        // Groups with a non-empty password do not allow favourite changes, so the call returns
        // without touching data or settings.
        if (!"".equals(group.password)) {
            return;
        }
        Channel channel = group.channels.get(pos);
        // The favoured state comes from MySettings, not from channel.favored. The flag is flipped
        // afterwards to follow the change.
        if (MySettings.get().isChannelFavored(channel)) {
            // 取消收藏
            groups.removeFavorite(channel);
            MySettings.get().setFavoredChannel(channel, false);
            AppToast.instance.show(channel.name + "已取消收藏");
        } else {
            // 添加收藏
            groups.get(0).channels.add(channel);
            MySettings.get().setFavoredChannel(channel, true);
            AppToast.instance.show(channel.name + "已收藏");
        }
        channel.favored = !channel.favored;
        // In group 0 an unfavourited channel is removed from the group being shown, so the row is
        // removed and the cursor is clamped. Example: three favourites with channelIndex 2 removed
        // leave size 2, so channelIndex becomes min(2, 1) = 1.
        if (groupIndex == 0) {
            // 收藏组中取消收藏：该项移出列表，光标不越过末项
            channelAdapter.notifyItemRemoved(pos);
            channelIndex = Math.min(channelIndex, group.channels.size() - 1);
        } else {
            // In other groups the channel stays in place, and only its row is redrawn to update
            // the favourite mark.
            channelAdapter.notifyItemRangeChanged(pos, 1);
        }
    }

    /** 显示左面板（隐藏右面板） */
    public void showLists() {
        // Sets the opposite visibilities from the right-key and left-panel click branches.
        // focusLevel is not changed here.
        leftLayout.setVisibility(View.VISIBLE);
        groupList.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
    }

    /** 刷新节目列表显示 */
    public void refreshPrograms() {
        // ===== 频道无选中时 =====
        if (channelIndex < 0) {
            programList.setVisibility(View.GONE);
            emptyView.setText("暂无节目信息");
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        ArrayList<ChannelGroup> groupList = groups;
        int gIdx = groupIndex;
        int pIdx = dayIndex;

        // ===== 有选中频道，但无该天节目数据 =====
        if (gIdx >= groupList.size()
                || channelIndex >= groupList.get(gIdx).channels.size()
                || groupList.get(gIdx).channels.get(channelIndex).epgDays.size() <= pIdx) {
            programList.setVisibility(View.GONE);
            emptyView.setText("暂无节目信息");
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        // ===== 正常加载节目列表 =====
        currentProgram = groupList.get(gIdx).channels.get(channelIndex).epgDays.get(pIdx);
        // Only the channel's first source is checked, and the flag is only ever set to true here,
        // never cleared.
        if (ParentalControl.isReplayable(groups.get(groupIndex).channels.get(channelIndex).sources.get(0))) {
            currentProgram.replayable = true;
        }
        // 日期数据不足7天时显示为空
        if (groups.get(groupIndex).channels.get(channelIndex).epgDays.size() < 7) {
            programList.setVisibility(View.GONE);
            emptyView.setText("暂无节目信息");
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // 0 is View.VISIBLE, so the list is made visible only when it was hidden by an earlier
        // empty state.
        if (programList.getVisibility() != 0) {
            programList.setVisibility(View.VISIBLE);
        }
        emptyView.setVisibility(View.GONE);

        // 刷新日期列表
        dateAdapter.notifyDataSetChanged();

        // A new adapter is built for the current channel on every refresh, so the list always
        // shows the latest group, channel and day.
        programAdapter = new ProgramAdapter(context, groups.get(groupIndex).channels.get(channelIndex));
        programList.setAdapter(programAdapter);

        // 设置节目列表当前选中项
        if (dayIndex == 6) {
            if (!PlaybackState.inPlayback || dayIndex != savedDayIndex) {
                timeIndex = currentProgram.currentIndex();
            } else {
                timeIndex = savedTimeIndex;
            }
        } else {
            if (!PlaybackState.inPlayback || dayIndex != savedDayIndex) {
                timeIndex = 0;
            } else {
                timeIndex = savedTimeIndex;
            }
        }
        // Scrolls so the selected row sits about half a screen down. Example: timeIndex 10 with
        // Dimens.visibleCount 7 scrolls to 10 - 3 = 7. The max keeps early rows from giving a
        // negative position.
        int offset = Math.max(0, timeIndex - (Dimens.visibleCount / 2));
        programList.getLayoutManager().scrollToPosition(offset);
    }

    /** 加载频道列表 */
    public void loadChannels() {
        // Only the playing group gets a highlighted channel. Other groups start with -1, which the
        // right key and refreshPrograms both handle.
        if (groupIndex == PlaybackState.playingGroup) {
            channelIndex = PlaybackState.playingChannel;
        } else {
            channelIndex = -1;
        }
        currentGroup = groups.get(groupIndex);
        // A password group shows a single placeholder row instead of its channels, so its channels
        // are not listed here.
        if (!currentGroup.password.isEmpty()) {
            // 需要密码验证的组：显示密码提示
            ChannelGroup pwdGroup = new ChannelGroup();
            Channel pwdChannel = new Channel();
            pwdChannel.name = "请输入密码";
            pwdChannel.number = "*";
            pwdGroup.channels.add(pwdChannel);
            channelAdapter = new ChannelListAdapter(context, pwdGroup);
        } else {
            channelAdapter = new ChannelListAdapter(context, currentGroup);
        }
        channelList.setAdapter(channelAdapter);
        // Places the highlighted row about four rows down from the top. Example: channelIndex 10
        // scrolls to 6, and -1 or anything under 4 scrolls to 0.
        int offset = Math.max(0, channelIndex - 4);
        channelList.getLayoutManager().scrollToPosition(offset);
        // A new adapter is made on every load, so the long-press listener has to be attached again
        // each time.
        channelAdapter.longClickListener = pos -> toggleFavorite(pos);
    }

    /** @return 面板是否正在显示 */
    public boolean isPopupShowing() {
        // Before the first showPopup there is no window, so the panel reports not showing.
        if (popupWindow == null) {
            return false;
        }
        return popupWindow.isShowing();
    }

    /** 初始化数据：设置默认选中项并加载列表 */
    public void setupData() {
        // With no playlist data, nothing is set up and the adapters stay null.
        if (groups == null) {
            return;
        }
        try {
            // 校验播放分组索引有效范围
            if (PlaybackState.playingGroup >= groups.size()) {
                if (groups.size() > 1) {
                    PlaybackState.playingGroup = 1;
                } else {
                    PlaybackState.playingGroup = 0;
                }
                PlaybackState.playingChannel = 0;
            }

            // 恢复焦点到频道列表层
            focusLevel = 1;
            groupIndex = PlaybackState.playingGroup;
            channelIndex = PlaybackState.playingChannel;
            dayIndex = savedDayIndex;
            timeIndex = savedTimeIndex;
            currentGroup = groups.getCurrentGroup();
            currentProgram = groups.getCurrentPrograms();

            // 初始化分组列表
            groupAdapter = new TextAdapter(context, groups);
            groupList.setAdapter(groupAdapter);
            loadChannels();
            // Group and channel lists are both placed so the selection is about four rows down, as
            // in loadChannels.
            groupList.getLayoutManager().scrollToPosition(Math.max(0, groupIndex - 4));
            channelList.getLayoutManager().scrollToPosition(Math.max(0, channelIndex - 4));

            // ===== 监听器注册 =====
            groupAdapter.listener = gIdx -> {
                int old = groupIndex;
                groupIndex = gIdx;
                groupAdapter.notifyItemChanged(old);
                groupAdapter.notifyItemChanged(groupIndex);
                loadChannels();
                showLists();
                scheduleHide();
            };

            // Replaces the listener loadChannels just attached, so a long press here also restarts
            // the hide timer. A later loadChannels attaches its own listener again.
            channelAdapter.longClickListener = pos -> {
                toggleFavorite(pos);
                scheduleHide();
            };

            showLists();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 显示弹窗 */
    public void showPopup() {
        // Later calls reuse the existing window and anchor to the popup's own view. Only the first
        // call builds the window and anchors to rootView.
        if (this.popupWindow != null) {
            this.popupWindow.showAtLocation(popupContentView, Gravity.START, 0, 0);
        } else {
            // Full height and content width. The window is made focusable so the key listener
            // receives D-pad events, and the transparent background with outside touch lets a tap
            // outside dismiss it.
            this.popupWindow = new PopupWindow(
                    popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setClippingEnabled(false);
            popupWindow.update();
            // On every dismiss, however it happens, this cancels the hide timer, resets the
            // selection through setupData and tells PlayerActivity the panel closed.
            popupWindow.setOnDismissListener(() -> {
                handler.removeCallbacks(hideRunnable);
                setupData();
                PlayerActivity.onEpgPanelDismissed(
                        ((PlayerActivity.PopupDismissHolder) navigator).activity);
            });
            popupWindow.showAtLocation(rootView, Gravity.START, 0, 0);
        }
        if (MySettings.get().isShowEpgList()) {
            epgListContainer.setVisibility(View.VISIBLE);
        } else {
            epgListContainer.setVisibility(View.GONE);
        }
        // With showEpgOnOpen off, focus is set to -1, so no list takes the direction keys until
        // focus is set again.
        if (showEpgOnOpen) {
            focusLevel = 1;
        } else {
            focusLevel = -1;
        }
        // Redraws the highlighted channel row for the new focus level, then starts the ten-second
        // auto-hide.
        channelAdapter.notifyItemChanged(channelIndex);
        scheduleHide();
    }
}
