/*
 * Lists one channel's programs for the day chosen by the static EpgPanel.dayIndex and labels each
 * row as live, replay or booking. Day 6 is today, matching the position of 今天 in DateAdapter's
 * list; lower days are past and higher days are future. On bind, the status is set first, then a
 * highlight for the program being played back, then the focus style, and each of these can
 * override the text colors set by the step before it. Clicks act through EpgPanel.navigator to
 * play the channel live, to book a program, or to start playback of a program. Starting playback
 * records its day and row, which later binds use for the playback highlight.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.model.Channel;
import app.epg.model.PlaybackState;
import app.epg.model.Program;
import app.epg.model.Program2;

import com.player.activity.PlayerActivity;
import com.player.views.ScrollTextView;
import com.xigua.live.R;

import setting.MySettings;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ProgramViewHolder> {

    public Context context;
    /**
     * epgDays holds one Program2 per day, indexed by EpgPanel.dayIndex.
     */
    public Channel channel;

    public ProgramAdapter(Context context, Channel channel){
        this.context = context;
        this.channel = channel;
    }

    @NonNull
    @Override
    public ProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout0026,parent,false);
        ProgramViewHolder holder = new ProgramViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramViewHolder holder, int position) {
        // There is no bounds check here; getItemCount returns 0 when dayIndex is out of range, so
        // no row is bound in that case.
        Program2 timeTable = channel.epgDays.get(EpgPanel.dayIndex);
        Program time = timeTable.get(position);
        // A program with an empty start time shows blank text but still takes a row.
        if(!time.startTime.isEmpty()){
            holder.timeView.setText(time.startTime + "-" + time.endTime);
            holder.titleView.setText(time.title);
        }else{
            holder.timeView.setText("");
            holder.titleView.setText("");
        }


        //标记直播状态
        int liveIndex = timeTable.currentIndex();

        // liveIndex comes from timeTable.currentIndex(). In today's list, rows before it can be
        // replayed, the row at it is live, and rows after it can be booked.
        if(EpgPanel.dayIndex == 6){

            if(liveIndex == position){
                holder.statusView.setText("直播");
                holder.statusView.setBackgroundResource(R.drawable.draw0100);
                holder.statusView.setVisibility(View.VISIBLE);

                holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.color006b));
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color006b));


            }else if(liveIndex > position){//已播

                // Whether the replay label shows depends on the day's replayable flag; without it
                // the label is hidden.
                bindReplay(holder,timeTable.replayable);

            }else{//待播
                bindAppointment(holder,position);
            }
        }else if(EpgPanel.dayIndex < 6){
            // Every row of an earlier day is treated as already aired.
            bindReplay(holder,timeTable.replayable);
        }else{//其他日期

            // Every row of a later day can be booked.
            bindAppointment(holder,position);

        }




        // During playback every label's background becomes draw0101, so the live label loses
        // draw0100; only the row being played back gets draw0100 again below.
        if(PlaybackState.inPlayback){
            holder.statusView.setBackgroundResource(R.drawable.draw0101);

            // That row is the one whose day and row match the values saved by the click handler
            // and whose group and channel match the ones playing.
            if(EpgPanel.savedDayIndex == EpgPanel.dayIndex &&
                    EpgPanel.savedTimeIndex == position && EpgPanel.groupIndex == PlaybackState.playingGroup &&
                    EpgPanel.channelIndex == PlaybackState.playingChannel){


                holder.timeView.setTextColor(ContextCompat.getColor(context,R.color.color0034));
                holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.color0034));
                holder.statusView.setBackgroundResource(R.drawable.draw0100);
            }
        }


        // At focusLevel 3 the row at timeIndex is styled last, so its color004b replaces any live
        // or playback color set above.
        if(EpgPanel.focusLevel == 3){

            if(EpgPanel.timeIndex == position){
                holder.timeView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0063));
                holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }else{
                holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }


        }else{
            holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }




        holder.itemView.setOnClickListener(view -> {
            // A dayIndex of 6 or more means today or a future day; anything lower falls through to
            // playback at the end.
            if(EpgPanel.dayIndex >= 6) {
                //如果今天
                if(EpgPanel.dayIndex == 6) {
                    // On today, rows before liveIndex skip this block and fall through to
                    // playback; liveIndex here is the value captured when the row was bound.
                    if (position >= liveIndex) {
                        if(position == liveIndex){
                            //直播
                            ((PlayerActivity.PopupDismissHolder) EpgPanel.navigator).playChannel(EpgPanel.groupIndex, EpgPanel.channelIndex);
                        }else{
                            // The row stored in appointment slot 4 is refreshed so an old 已预约
                            // label can be redrawn, and the clicked row is refreshed after booking
                            // so it can show its new label.
                            notifyItemChanged(MySettings.get().getAppointment(4));
                            ((PlayerActivity.PopupDismissHolder) EpgPanel.navigator).bookProgram(EpgPanel.groupIndex,EpgPanel.channelIndex,
                                    EpgPanel.dayIndex,position);
                            notifyItemRangeChanged(position, 1);
                        }
                        return;
                    }
                }else{//非今天，直接预约
                    // Any row of a future day is booked in the same way, with the same two
                    // refreshes.
                    notifyItemChanged(MySettings.get().getAppointment(4));
                    ((PlayerActivity.PopupDismissHolder) EpgPanel.navigator).bookProgram(EpgPanel.groupIndex,EpgPanel.channelIndex,
                            EpgPanel.dayIndex,position);
                    notifyItemRangeChanged(position, 1);
                    return;
                }
            }



            //已播出的节目，选中后回看
            EpgPanel.timeIndex = position;
            // These saved indices are what the inPlayback check in onBindViewHolder compares to
            // find the row to highlight.
            EpgPanel.savedDayIndex = EpgPanel.dayIndex;
            EpgPanel.savedTimeIndex = EpgPanel.timeIndex;

            ((PlayerActivity.PopupDismissHolder) EpgPanel.navigator).playBack(EpgPanel.groupIndex,EpgPanel.channelIndex,
                    EpgPanel.dayIndex,position);

        });



    }


    @Override
    public int getItemCount() {
        // Example: with seven days stored and dayIndex 8, the count is 0.
        if(channel.epgDays.size()>EpgPanel.dayIndex)
            return channel.epgDays.get(EpgPanel.dayIndex).size();
        return 0;
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder{
        public TextView timeView;
        public ScrollTextView titleView;
        public TextView statusView;

        public ProgramViewHolder(@NonNull View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.id0146);
            titleView = itemView.findViewById(R.id.id0145);
            statusView = itemView.findViewById(R.id.id014a);

            // Example: a Dimens.textSize of 30 gives 21 for the time, 24 for the title and 18 for
            // the status.
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize*7/10);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize*8/10);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize*3/5);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = Dimens.programHeight;
            itemView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Styles a row that has already aired: the 回看 label shows when enabled and is hidden
     * otherwise, and the text is always color004b.
     */
    public final void bindReplay(ProgramViewHolder holder,boolean enabled){
        if(enabled){
            holder.statusView.setText("回看");
            holder.statusView.setBackgroundResource(R.drawable.draw0101);
            holder.statusView.setVisibility(View.VISIBLE);
        }else{
            holder.statusView.setVisibility(View.GONE);
        }
        holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.color004b));
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color004b));
    }

    /**
     * The row shows 已预约 only when appointment slots 1 to 4 equal the current group, channel, day
     * and this row's position; otherwise it shows 预约.
     */
    public final void bindAppointment(ProgramViewHolder holder,int pos){
        holder.timeView.setTextColor(ContextCompat.getColor(context, R.color.color004b));
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color004b));
        holder.statusView.setVisibility(View.VISIBLE);
        holder.statusView.setBackgroundResource(R.drawable.draw0101);

        if(MySettings.get().getAppointment(1) == EpgPanel.groupIndex &&
                MySettings.get().getAppointment(2) == EpgPanel.channelIndex &&
                MySettings.get().getAppointment(3) == EpgPanel.dayIndex &&
                MySettings.get().getAppointment(4) == pos){
            //当前项是已预约的

            //已预约
            holder.statusView.setText("已预约");


        }else{
            holder.statusView.setText("预约");
        }
    }
}
