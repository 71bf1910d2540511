/*
 * Lists the channel groups held by items, shows each group's name, and reports clicks with the
 * bound position. Styling reads the static EpgPanel.focusLevel and EpgPanel.groupIndex. At focus
 * level 0 the row at groupIndex gets the draw0063 background. At any other level no row has a
 * background, and the row at groupIndex is marked only by color006b text.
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

import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;

import com.xigua.live.R;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {

    public ItemSelectListener listener;
    public Context context;
    /**
     * items.get returns the ChannelGroup for each position, and items.size gives the row count.
     */
    public PlaybackState items;

    public TextAdapter(Context context, PlaybackState items){
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout0028,parent,false);
        TextViewHolder holder = new TextViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        ChannelGroup channelGroup = items.get(position);
        holder.labelView.setText(channelGroup.name);

        if(EpgPanel.focusLevel == 0){

            // At this level every row has color004b text, so the current group is shown only by
            // its background.
            holder.labelView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
            if(position == EpgPanel.groupIndex){
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0063));
            }else{
                holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            }

        }else{
            holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
            if(position == EpgPanel.groupIndex){
                holder.labelView.setTextColor(ContextCompat.getColor(context,R.color.color006b));
            }else{
                holder.labelView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
            }
        }


        // The listener may be null; it is checked on every click.
        holder.itemView.setOnClickListener(view -> {if(listener!=null) listener.onItemSelected(position);});



    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder{
        public TextView labelView;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.id013b);

            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dimens.textSize);


            // The height from Dimens.rowHeight is set on labelView, not on itemView.
            ViewGroup.LayoutParams layoutParams = labelView.getLayoutParams();
            layoutParams.height = Dimens.rowHeight;
            labelView.setLayoutParams(layoutParams);
        }
    }
}
