/*
 * Builds and drives a bottom playback control bar for two player views, a GVideoPlayer and an
 * IjkVideoView, and picks whichever one is shown or playing for each action. Remote-key handling
 * on the control view moves the seek bar in growing steps while a direction key repeats. On key
 * release it commits the seek, either by seeking the media or, in timeshift mode, by rebuilding a
 * time-ranged stream URL through loadTimeshiftUrl. Position and time-window state is shared
 * through static PlaybackState fields. Two Handler tasks run alongside: progressUpdater, created
 * by startProgressUpdates, refreshes the bar every second, and hideRunnable dismisses the popup
 * after ten seconds.
 */
package app.epg.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.epg.model.PlaybackState;
import app.epg.util.ParentalControl;
import app.widget.seek.SeekChangeListener;

import com.player.views.GVideoPlayer;
import com.player.views.media.IjkVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;
import com.xigua.live.R;

import java.text.SimpleDateFormat;

/**
 * 页面说明：底部控制
 */
public class PlaybackControls {
    public Context context;
    public GVideoPlayer player;
    public IjkVideoView videoView;
    public View controlView, container;
    public TextView elapsedText, titleText, dateText;
    public IndicatorStayLayout indicatorLayout;
    public IndicatorSeekBar seekBar;
    public ImageView playPauseButton;
    public PopupWindow popup;
    public LinearLayout touchArea;

    /**
     * progressUpdater is created in startProgressUpdates and hideRunnable in scheduleHide; both
     * are kept and reused so that removeCallbacks can cancel their pending postings.
     */
    public Runnable progressUpdater, hideRunnable;
    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that constructs
     * this object; the posted tasks update views on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Seek distance in seconds per key press; starts at 30, grows by a factor of 10/8 while a
     * direction key repeats, and is reset to 30 on key release.
     */
    public long seekStep = 30;
    public boolean keyHeld = false;
    /**
     * Timeshift position saved when pausing and written back to PlaybackState.timeshiftPosition on
     * resume.
     */
    public long pausedPosition;

    public PlaybackControls(Context context, final GVideoPlayer player, final IjkVideoView videoView) {
        this.context = context;
        this.player = player;
        this.videoView = videoView;
        LayoutInflater inflater = LayoutInflater.from(context);
        container = inflater.inflate(R.layout.layout001d, null);
        controlView = inflater.inflate(R.layout.layout0032, null);
        elapsedText = controlView.findViewById(R.id.id0149);
        titleText = controlView.findViewById(R.id.id014c);
        dateText = controlView.findViewById(R.id.id0174);
        indicatorLayout = controlView.findViewById(R.id.id009f);
        seekBar = controlView.findViewById(R.id.id0107);
        playPauseButton = controlView.findViewById(R.id.id00a8);
        touchArea = controlView.findViewById(R.id.id00c2);
        // Dimens.textSize is applied as raw pixels, not scaled units.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        elapsedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
        ViewGroup.LayoutParams layoutParams = playPauseButton.getLayoutParams();
        // The button is a square whose side is one sixth of the screen height, e.g. a 1080 px high
        // screen gives 180 x 180 px.
        layoutParams.width = Dimens.screenSize.y / 6;
        layoutParams.height = Dimens.screenSize.y / 6;
        playPauseButton.setLayoutParams(layoutParams);
        playPauseButton.setOnClickListener((v) -> {
            togglePlayPause();
        });
        // Tapping the touch area hides the bar and stops the progress refresh only while either
        // view is playing, so the controls stay up while paused.
        touchArea.setOnClickListener((v) -> {
            if (player.isPlaying() || videoView.isPlaying()) {
                popup.dismiss();
                handler.removeCallbacks(progressUpdater);
            }
        });
        // Returns false for every key, so the event is never consumed and other key handlers still
        // receive it.
        controlView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyHeld = true;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    handler.removeCallbacks(progressUpdater);
                    scheduleHide();
                    // In timeshift mode the bar holds epoch seconds, so the new position is stored
                    // in PlaybackState as well as on the bar.
                    if (PlaybackState.timeshiftMode) {
                        PlaybackState.timeshiftPosition = seekBar.getProgress() - seekStep;
                        seekBar.setProgress(seekBar.getProgress() - seekStep);
                        // An empty program title marks live timeshift, whose step may grow past
                        // 600 s; a titled lookback programme stops growing near 60 s. Integer
                        // growth from 30 runs 30, 37, 46, 57, 71, and in live timeshift continues
                        // 88, 110 and so on up to 647.
                        if (PlaybackState.programTitle.isEmpty()) {
                            // 时移
                            if (keyHeld && seekStep < 600) {
                                seekStep = seekStep * 10 / 8;
                            }
                        } else {
                            // 回看
                            if (keyHeld && seekStep < 61) {
                                seekStep = seekStep * 10 / 8;
                            }
                        }
                    } else {
                        // Outside timeshift the bar holds media seconds; only the bar moves here,
                        // and the actual seek happens on key release.
                        seekBar.setProgress(seekBar.getProgress() - seekStep);
                        if (keyHeld && seekStep < 60) {
                            seekStep = seekStep * 10 / 8;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    handler.removeCallbacks(progressUpdater);
                    scheduleHide();
                    if (PlaybackState.timeshiftMode) {
                        // In timeshift, forward steps are taken only while the bar is more than 30
                        // s behind the current wall-clock time in seconds.
                        if (seekBar.getProgress() + 30 < System.currentTimeMillis() / 1000) {
                            PlaybackState.timeshiftPosition = seekBar.getProgress() + seekStep;
                            seekBar.setProgress(seekBar.getProgress() + seekStep);
                            if (PlaybackState.programTitle.isEmpty()) {
                                // 时移
                                if (keyHeld && seekStep < 600) {
                                    seekStep = seekStep * 10 / 8;
                                }
                            } else {
                                // 回看
                                if (keyHeld && seekStep < 61) {
                                    seekStep = seekStep * 10 / 8;
                                }
                            }
                        }
                    } else {
                        seekBar.setProgress(seekBar.getProgress() + seekStep);
                        if (keyHeld && seekStep < 60) {
                            seekStep = seekStep * 10 / 8;
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Up moves the live timeshift window back one day (86400 s), shifting both the
                    // position and the window end, and reloads the stream.
                    if (PlaybackState.timeshiftMode && PlaybackState.programTitle.isEmpty()) {
                        PlaybackState.timeshiftPosition = PlaybackState.timeshiftPosition - 60 * 60 * 24;
                        PlaybackState.endTime = PlaybackState.endTime - 60 * 60 * 24;
                        loadTimeshiftUrl(PlaybackState.timeshiftPosition);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (PlaybackState.timeshiftMode && PlaybackState.programTitle.isEmpty()) {
                        // Down moves forward a day when the position is more than a day old, and
                        // endTime then advances a day; otherwise it jumps to the current time and
                        // endTime becomes now.
                        long current = System.currentTimeMillis() / 1000;
                        if (PlaybackState.timeshiftPosition < current - 60*60*24) {
                            PlaybackState.timeshiftPosition = PlaybackState.timeshiftPosition + 60 * 60 * 24;
                            current = PlaybackState.endTime + 60 * 60 * 24;
                        } else {
                            PlaybackState.timeshiftPosition = current;
                        }
                        PlaybackState.endTime = current;
                        loadTimeshiftUrl(PlaybackState.timeshiftPosition);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // 播放/暂停
                    togglePlayPause();
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Release ends the hold and resets the step, so the next press starts again at 30
                // s.
                keyHeld = false;
                seekStep = 30;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Commits the seek once per release: timeshift rebuilds the stream URL from
                    // the bar's epoch seconds, otherwise the shown view seeks in milliseconds, the
                    // bar's seconds times 1000.
                    if (PlaybackState.timeshiftMode) {
                        // 时移
                        loadTimeshiftUrl(seekBar.getProgress());
                    } else {
                        if (videoView.isShown()) {
                            videoView.seekTo((int) (seekBar.getProgress() * 1000L));
                        } else {
                            player.mediaPlayer.seekTo(seekBar.getProgress() * 1000L);
                        }
                    }
                    // Restarts the per-second refresh that was cancelled when the key went down.
                    handler.post(progressUpdater);
                }
            }
            return false;
        });
    }

    /**
     * 延时隐藏popup
     */
    public final void scheduleHide() {
        // 如果之前的Runnable对象已经存在，则先移除它，以确保不会重复触发
        if (hideRunnable == null) {
            // Built on the first call and reused afterwards, so later calls can remove this same
            // instance before reposting it.
            hideRunnable = () -> {
                popup.dismiss();
                handler.removeCallbacks(progressUpdater);
            };
        } else {
            handler.removeCallbacks(hideRunnable);
        }
        // 重新调度任务，10秒后执行
        handler.postDelayed(hideRunnable, 10000);
    }

    // 方法用于加载并播放时移内容
    public final void loadTimeshiftUrl(long seekPosition) {
        // seekPosition is in epoch seconds; each branch multiplies it by 1000 before formatting,
        // and SimpleDateFormat formats in the device's default time zone.
        String baseUrl = PlaybackState.playUrl;
        String standardTimeFormat = "yyyyMMddHHmmss";
        SimpleDateFormat standardFormat = new SimpleDateFormat(standardTimeFormat);
        String processedUrl;
        // 清除 URL 中的传参部分
        String urlWithoutParams = baseUrl.contains("?") ? baseUrl.substring(0, baseUrl.indexOf("?")) : baseUrl;
        // 追加额外参数
        String paramsToAdd = PlaybackState.urlParams;
        // A non-empty parameter string gets a trailing &, so finalUrl always ends in ? or & and
        // each branch can append its own parameters directly. For a play URL a/b.m3u8?x=1 with
        // parameters k=v this gives a/b.m3u8?k=v&, dropping the original query.
        paramsToAdd = paramsToAdd.isEmpty() ? paramsToAdd : paramsToAdd + "&";
        String finalUrl = urlWithoutParams + "?" + paramsToAdd;

        // The branch is chosen by host or path markers in the URL. Within each branch, a playMode
        // containing 时移 gives a window opening at seekPosition; otherwise the window ends at
        // PlaybackState.endTime.
        if (finalUrl.contains("ysten-businessmobile") || finalUrl.contains("ysten-business")) {
            if (PlaybackState.playMode.contains("时移")) {
                // The last path segment, including its trailing ? and parameters, is kept and
                // re-appended after two inserted yyyyMMddHHmmss timestamps (start, and start plus
                // three hours), giving .../lookback/.../<start>/<end>/<segment>.
                int lastIndex = finalUrl.lastIndexOf("/");
                String lastPath = finalUrl.substring(lastIndex + 1);
                processedUrl = finalUrl.replace("/live/", "/lookback/");
                int lastIndex2 = processedUrl.lastIndexOf("/");
                processedUrl = processedUrl.substring(0, lastIndex2) + "/" + standardFormat.format(seekPosition * 1000) +
                        "/" + standardFormat.format(seekPosition * 1000 + (3 * 3600 * 1000)) + "/" + lastPath;
            } else {
                int lastIndex = finalUrl.lastIndexOf("/");
                String lastPath = finalUrl.substring(lastIndex + 1);
                // Unlike the branch above, every occurrence of live in the URL is replaced, not
                // only the /live/ segment.
                processedUrl = finalUrl.replace("live", "lookback");
                int lastIndex2 = processedUrl.lastIndexOf("/");
                processedUrl = processedUrl.substring(0, lastIndex2) + "/" + standardFormat.format(seekPosition * 1000) +
                        "/" + standardFormat.format(PlaybackState.endTime * 1000) + "/" + lastPath;
            }
        } else if (finalUrl.contains("itv.cmvideo.cn")) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            // Start and end are each appended as yyyyMMdd, then T, then HHmmss, then .00Z, i.e.
            // <date>T<time>.00Z.
            processedUrl = finalUrl.replace("&livemode=1", "&livemode=4").replace("==", "");
            if (PlaybackState.playMode.contains("时移")) {
                // 时移为3小时
                processedUrl = processedUrl + "starttime=" + dateFormat.format(seekPosition * 1000) + "T" + timeFormat.format(seekPosition * 1000) + ".00Z" +
                        "&endtime=" + dateFormat.format(seekPosition * 1000 + (3 * 3600 * 1000)) + "T" + timeFormat.format(seekPosition * 1000 + (3 * 3600 * 1000)) + ".00Z";
            } else {
                // 回看
                processedUrl = processedUrl + "starttime=" + dateFormat.format(seekPosition * 1000) + "T" + timeFormat.format(seekPosition * 1000) + ".00Z" +
                        "&endtime=" + dateFormat.format(PlaybackState.endTime * 1000) + "T" + timeFormat.format(PlaybackState.endTime * 1000) + ".00Z";
            }
        } else if (finalUrl.contains("/gitv_live/")) {
            // These path forms take raw epoch seconds rather than formatted times, and the
            // timeshift window here is 86400 s from seekPosition.
            if (PlaybackState.playMode.contains("时移")) {
                // 时移
                processedUrl = finalUrl + "starttime=" + seekPosition + "&endtime=" + (seekPosition + 86400) + "&srchost=www.suma.com&isSuma=1";
            } else {
                // 回看
                processedUrl = finalUrl + "starttime=" + seekPosition + "&endtime=" + PlaybackState.endTime + "&srchost=www.suma.com&isSuma=1";
            }
        } else if (finalUrl.contains("/live/program/live/")) {
            // Same as the branch above, except that the lookback case omits the srchost and isSuma
            // parameters.
            if (PlaybackState.playMode.contains("时移")) {
                // 时移
                processedUrl = finalUrl + "starttime=" + seekPosition + "&endtime=" + (seekPosition + 86400) + "&srchost=www.suma.com&isSuma=1";
            } else {
                // 回看
                processedUrl = finalUrl + "starttime=" + seekPosition + "&endtime=" + PlaybackState.endTime;
            }
        } else {
            // The fallback form joins start and end with a hyphen in a single playseek parameter.
            if (PlaybackState.playMode.contains("时移")) {
                // 时移为3小时
                processedUrl = finalUrl + "playseek=" + standardFormat.format(seekPosition * 1000) + "-" + standardFormat.format(seekPosition * 1000 + (3 * 3600 * 1000));
            } else {
                // 回看
                processedUrl = finalUrl + "playseek=" + standardFormat.format(seekPosition * 1000) + "-" + standardFormat.format(PlaybackState.endTime * 1000);
            }
            processedUrl = processedUrl.replace("/PLTV/", "/TVOD/");
        }
        // 更新播放器的 URL
        if (player.isShown()) {
            player.setVideoPath(processedUrl);
        } else {
            videoView.setVideoPath(processedUrl);
        }
        // 标记为时移模式
        PlaybackState.timeshiftPlaying = true;
        // 通知监听器
        listener.onUpdate();
        // 重新计时自动隐藏
        scheduleHide();
    }

    /**
     * 播放/暂停
     */
    public void togglePlayPause() {
        // Acts on player when it is shown and on videoView otherwise; each pause path returns
        // early, so the final icon line runs only when resuming.
        if (player.isShown()) {
            if (player.isPlaying()) {
                // 保存暂停的进度
                pausedPosition = PlaybackState.timeshiftPosition;
                // 停止进度刷新
                handler.removeCallbacks(progressUpdater);
                // 暂停播放
                player.pause();
                // 更新 playPauseButton 的图标
                playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.draw007c));

                // 显示播放按钮
                playPauseButton.setVisibility(View.VISIBLE);

                // 移除任何已存在的延时隐藏任务
                handler.removeCallbacks(hideRunnable);
                // Returning here skips the icon set at the end, so the pause-state icon stays;
                // cancelling the hide above keeps the bar visible for as long as playback is
                // paused.
                return;
            } else {
                // 重新计时自动隐藏
                scheduleHide();
                // 恢复暂停时的进度
                PlaybackState.timeshiftPosition = pausedPosition;
                handler.post(progressUpdater);
                // Resume goes straight to the underlying media player, and only when it exists.
                if (player.mediaPlayer != null) {
                    player.mediaPlayer.start();
                }
            }
        } else {
            if (videoView.isPlaying()) {
                // 记住暂停时的进度
                pausedPosition = PlaybackState.timeshiftPosition;
                // 停止进度刷新
                handler.removeCallbacks(progressUpdater);
                videoView.pause();
                // 更新 playPauseButton 的图标
                playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.draw007c));
                // 显示播放按钮
                playPauseButton.setVisibility(View.VISIBLE);
                // 移除任何已存在的延时隐藏任务
                handler.removeCallbacks(hideRunnable);
                return;
            } else {
                // 重新计时自动隐藏
                scheduleHide();
                // 恢复暂停时的进度
                PlaybackState.timeshiftPosition = pausedPosition;
                handler.post(progressUpdater);
                // 开始播放
                videoView.start();
            }
        }
        // 更新 playPauseButton 的图标
        playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.draw007b));
    }

    /**
     * 刷新进度条并每秒定时更新
     */
    public final void startProgressUpdates() {
        // In timeshift mode the bar spans epoch seconds. A titled programme runs from startTime to
        // endTime, and untitled live timeshift shows the 86400 s ending at endTime, e.g. an
        // endTime of T gives T-86400 to T.
        if (PlaybackState.timeshiftMode) {
            titleText.setText(PlaybackState.programTitle);
            if (!TextUtils.isEmpty(PlaybackState.programTitle)) {
                seekBar.setMin(PlaybackState.startTime);
            } else {
                seekBar.setMin(PlaybackState.endTime - 86400);
            }
            seekBar.setMax(PlaybackState.endTime);
            seekBar.setProgress(PlaybackState.timeshiftPosition);
            long dataTime = PlaybackState.timeshiftPosition * 1000;
            // EE adds the weekday name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EE");
            dateText.setText(sdf.format(dataTime));
        } else {
            dateText.setText("");
            titleText.setText("");
            // Outside timeshift the bar spans 0 to the duration in whole seconds, with the
            // buffered percentage as secondary progress.
            seekBar.setMin(0);
            if (videoView.isShown()) {
                seekBar.setMax(videoView.getDuration() / 1000);
                seekBar.setProgress(videoView.getCurrentPosition() / 1000, videoView.getBufferPercentage());
            } else {
                seekBar.setMax(player.getDuration() / 1000L);
                seekBar.setProgress(player.getCurrentPosition() / 1000L, player.getBufferPercentage());
            }
        }
        // Drag callbacks only change the date text; this listener does not seek, and seeking is
        // done by the key-release handler in the constructor.
        seekBar.setOnSeekChangeListener(new SeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                if (fromUserTouch) {
                    // 处理用户拖动 SeekBar 的逻辑
                    if (PlaybackState.timeshiftMode) {
                        // Shows the dragged epoch-seconds position as a date.
                        long dataTime = seekBar.getProgress() * 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EE");
                        dateText.setText(sdf.format(dataTime));
                    } else {
                        if (videoView.isShown()) {
                            // Shows the total duration here, not the dragged position.
                            dateText.setText(ParentalControl.formatTime(videoView.getDuration() / 1000));
                        } else {
                            dateText.setText(ParentalControl.formatTime(player.getDuration() / 1000));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        // Created only once; later calls cancel the pending posting first, so only one
        // self-rescheduling loop is running.
        if (progressUpdater == null) {
            progressUpdater = () -> {
                if (PlaybackState.timeshiftMode) {
                    titleText.setText(PlaybackState.programTitle);
                    if (!TextUtils.isEmpty(PlaybackState.programTitle)) {
                        seekBar.setMin(PlaybackState.startTime);
                    } else {
                        seekBar.setMin(PlaybackState.endTime - 86400);
                    }
                    seekBar.setMax(PlaybackState.endTime);
                    // Secondary progress is 0 here, unlike the first setup pass above.
                    seekBar.setProgress(PlaybackState.timeshiftPosition, 0);
                    long dataTime = PlaybackState.timeshiftPosition * 1000;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 EE");
                    dateText.setText(sdf.format(dataTime));
                } else {
                    seekBar.setMin(0);
                    if (videoView.isShown()) {
                        seekBar.setMax(videoView.getDuration() / 1000);
                        seekBar.setProgress(videoView.getCurrentPosition() / 1000, videoView.getBufferPercentage());
                        dateText.setText(ParentalControl.formatTime(videoView.getDuration() / 1000));
                    } else {
                        seekBar.setMax(player.getDuration() / 1000L);
                        seekBar.setProgress(player.getCurrentPosition() / 1000L, player.getBufferPercentage());
                        dateText.setText(ParentalControl.formatTime(player.getDuration() / 1000L));
                    }
                }
                // Reposting itself makes the refresh repeat every second until removeCallbacks
                // cancels it.
                handler.postDelayed(progressUpdater, 1000);
            };
        } else {
            handler.removeCallbacks(progressUpdater);
        }
        handler.post(progressUpdater);
    }

    public UpdateListener listener;

    /**
     * Callback that loadTimeshiftUrl invokes after the new stream path has been set.
     */
    public interface UpdateListener {
        void onUpdate();
    }
}
