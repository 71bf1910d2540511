/*
 * Builds a fixed list of nine day labels when the adapter is created and binds them as selectable
 * rows. The first six are weekday names for the six days before today, oldest first, followed by
 * 今天, 明天 and 后天, so today sits at position 6. Each row is styled by comparing its position with
 * the static EpgPanel.dayIndex and EpgPanel.focusLevel. A click reports the row's bound position
 * to listener.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.xigua.live.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DayViewHolder> {

    /**
     * May be null; the click handler checks it on every click.
     */
    public ItemSelectListener listener;
    public List<String> dates;
    public Context context;

    public DateAdapter(Context context){
        this.context = context;
        dates = new ArrayList<>();

        //标记日期
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives an index into weekDays
        // from 0 to 6.
        int currentWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;


        int start = currentWeek;

        for (int i = 1; i < weekDays.length; i++) {
            // Example: on a Wednesday currentWeek is 3, so i from 1 to 6 gives indexes 4, 5, 6, 0,
            // 1, 2, that is Thursday to Tuesday, the weekdays of the days six back to one back.
            int index = (start + i) % 7;
            dates.add(weekDays[index]);
        }


        // These three labels follow the six past days, which puts today at index 6.
        dates.add("今天");
        dates.add("明天");
        dates.add("后天");

    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout0027,parent,false);
        DayViewHolder holder = new DayViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        holder.dayView.setText(dates.get(position));

        // At focusLevel 2 the row at dayIndex gets the draw0063 background. At any other level no
        // row has a background, and the row at dayIndex is marked only by color006b text.
        if(EpgPanel.focusLevel == 2){
            if(EpgPanel.dayIndex == position){
                holder.dayView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                holder.itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.draw0063));
            }else{
                holder.dayView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        }else{
            if(EpgPanel.dayIndex == position){
                holder.dayView.setTextColor(ContextCompat.getColor(context,R.color.color006b));
            }else{
                holder.dayView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
            }
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }


        // Reports the position this row was bound with.
        holder.itemView.setOnClickListener(view -> {if(listener!=null) listener.onItemSelected(position);});



    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder{
        public TextView dayView;
        public DayViewHolder(@NonNull View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.id015c);

            dayView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dimens.textSize);

            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each day row takes Dimens.rowHeight.
            layoutParams.height = Dimens.rowHeight;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
