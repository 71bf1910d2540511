/*
 * Binds each Channel of a ChannelGroup to a row showing its number, its name and a favorite mark.
 * Focus, click, long-click and key events go to four optional listeners, together with the row's
 * current adapter position. How a row looks depends on static fields read at bind time:
 * ChannelListPopup.selectedIndex decides which row requests focus. A row counts as playing when
 * ChannelListPopup.selectedGroup equals PlaybackState.playingGroup and its position equals
 * PlaybackState.playingChannel. The channel-number-hide setting picks between two ways of marking
 * that playing row, and every row's sizes come from Dimens and are applied once per view holder.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.model.Channel;
import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;

import com.airbnb.lottie.LottieAnimationView;
import com.player.views.ScrollTextView;
import com.xigua.live.R;

import setting.MySettings;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    public Context context;
    /**
     * Rows follow the order and size of channels.channels, which both onBindViewHolder and
     * getItemCount read.
     */
    public ChannelGroup channels;

    /**
     * Loaded once in the constructor and shared by every favored row, so binding does not load it
     * again.
     */
    public Drawable favoriteDrawable;

    public interface OnItemFocusListener {
        void onFocus(View view, int pos);
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    public interface OnItemLongClickListener {
        void onLongClick(View view, int pos);
    }

    public interface OnItemKeyListener{
        boolean onKey(View view,int keyCode,KeyEvent event,int pos);
    }

    /**
     * These listeners may stay null; each handler set in onBindViewHolder checks for null when the
     * event fires, so a listener can be set after the rows are bound.
     */
    public OnItemKeyListener keyListener;
    public OnItemFocusListener focusListener;
    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;


    public ChannelAdapter(Context context, ChannelGroup channels){
        this.context = context;
        this.channels = channels;
        favoriteDrawable = context.getResources().getDrawable(R.drawable.draw007a);
    }




    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout0025,parent,false);
        ChannelViewHolder holder = new ChannelViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        // position indexes channels.channels directly, so it must stay below getItemCount.
        Channel item = channels.channels.get(position);
        holder.numberView.setText(item.number);
        holder.nameView.setText(item.name);



        // Rows that are not favored set the mark GONE, so a recycled holder does not keep the mark
        // of a previous channel.
        if(item.favored){
            holder.markIcon.setImageDrawable(favoriteDrawable);
            holder.markIcon.setVisibility(View.VISIBLE);
        }else{
            holder.markIcon.setVisibility(View.GONE);
        }


        // The setting is read on every bind, so a change shows once the rows are bound again.
        boolean channelNumHide = MySettings.get().isChannelNumHide();
        if (channelNumHide) {


                // With numbers hidden, the whole container is gone and the playing row is marked
                // by focusAnimation instead of playAnimation.
                holder.container.setVisibility(View.GONE);

                // Only the row at ChannelListPopup.selectedIndex asks for focus; for example,
                // selectedIndex 3 focuses the fourth row as it is bound.
                if(position == ChannelListPopup.selectedIndex)
                    holder.itemView.requestFocus();


                if (ChannelListPopup.selectedGroup == PlaybackState.playingGroup && PlaybackState.playingChannel == position) {
                    holder.focusAnimation.setVisibility(View.VISIBLE);

                    // This check runs after requestFocus above. The selected playing row therefore
                    // gets color004b, and a playing row without focus gets color006b.
                    if(holder.itemView.isFocused())
                        holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                    else
                        holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color006b));
                }else{
                    holder.focusAnimation.setVisibility(View.GONE);

                    holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                }


        } else {

                // focusAnimation is cleared and the number shown first, so a recycled holder from
                // the hidden mode or from a playing row starts plain.
                holder.focusAnimation.setVisibility(View.GONE);
                holder.numberView.setVisibility(View.VISIBLE);

                if(position == ChannelListPopup.selectedIndex)
                    holder.itemView.requestFocus();

                if (ChannelListPopup.selectedGroup == PlaybackState.playingGroup && PlaybackState.playingChannel == position) {
                    // The playing row swaps its number for playAnimation; every other row hides
                    // playAnimation again in the else branch.
                    holder.numberView.setVisibility(View.GONE);
                    holder.playAnimation.setVisibility(View.VISIBLE);

                    if(holder.itemView.isFocused())
                        holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                    else
                        holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color006b));
                }else{
                    holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
                    holder.playAnimation.setVisibility(View.GONE);
                }

        }


        // The name is reset to END on each bind, and gaining focus switches it to MARQUEE, so only
        // the focused name scrolls.
        holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
        holder.itemView.setOnFocusChangeListener((view, focused) -> {
            if(focused) {
                holder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // Without a focusListener the handler returns right after the ellipsize change, so
                // the color004b below is set only when a listener exists.
                if(focusListener==null)
                    return;
                // getAdapterPosition is read when focus arrives, so it gives the row's position at
                // that moment rather than the one it was bound with.
                focusListener.onFocus(holder.itemView, holder.getAdapterPosition());
                holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color004b));
            }else {
                holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
                // This uses the position captured at bind time; when focus leaves, the playing row
                // goes back to color006b.
                if(ChannelListPopup.selectedGroup == PlaybackState.playingGroup && PlaybackState.playingChannel == position)
                    holder.nameView.setTextColor(ContextCompat.getColor(context,R.color.color006b));
            }
        });

        holder.itemView.setOnClickListener(v -> {if(clickListener!=null)clickListener.onClick(holder.itemView,holder.getAdapterPosition());});

        // This returns true even with no listener, so a long press is always consumed and no click
        // follows it.
        holder.itemView.setOnLongClickListener(v ->{if(longClickListener!=null) longClickListener.onLongClick(holder.itemView,holder.getAdapterPosition());return true;});

        // Returning false when there is no listener lets the key event reach default handling,
        // such as moving focus.
        holder.itemView.setOnKeyListener((v,k,e)->{if(keyListener!=null) return keyListener.onKey(v,k,e,holder.getAdapterPosition());return false;});

    }

    @Override
    public int getItemCount() {
        return channels.channels.size();
    }



    /**
     * Caches the row's child views and sizes them from Dimens once, when the holder is created, so
     * binding only sets content, visibility and colors.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder{
        public TextView numberView;
        public ScrollTextView nameView;

        public LottieAnimationView playAnimation;
        public ImageView markIcon;

        public LottieAnimationView focusAnimation;

        public LinearLayout container;

        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.id013e);
            nameView = itemView.findViewById(R.id.id013d);
            // Both text sizes are set again below and the later calls win, so numberView ends up
            // at four fifths of Dimens.textSize.
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dimens.textSize);


            playAnimation = itemView.findViewById(R.id.id00a9);
            markIcon = itemView.findViewById(R.id.id00a3);
            focusAnimation = itemView.findViewById(R.id.id0170);
            container = itemView.findViewById(R.id.id00bd);

            //计算尺寸
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize*4/5);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dimens.textSize);

            // Worked example: with Dimens.rowHeight at 100, both animations become 40 by 40,
            // markIcon 25 by 25, and the container 100 wide.
            ViewGroup.LayoutParams layoutParams = playAnimation.getLayoutParams();
            layoutParams.width = Dimens.rowHeight*2/5;
            layoutParams.height = Dimens.rowHeight*2/5;
            playAnimation.setLayoutParams(layoutParams);


            layoutParams = focusAnimation.getLayoutParams();
            layoutParams.width = Dimens.rowHeight*2/5;
            layoutParams.height = Dimens.rowHeight*2/5;
            focusAnimation.setLayoutParams(layoutParams);

            layoutParams = markIcon.getLayoutParams();
            layoutParams.width = Dimens.rowHeight/4;
            layoutParams.height = Dimens.rowHeight/4;
            markIcon.setLayoutParams(layoutParams);


            layoutParams = container.getLayoutParams();
            layoutParams.width = Dimens.rowHeight*5/5;
            container.setLayoutParams(layoutParams);

            //频道号宽度按五位数字计算
            float rightLeft = numberView.getPaint().measureText("12345");
            // The width is measured after the final text size is applied, so it fits five digits
            // at the size actually shown.
            layoutParams = numberView.getLayoutParams();
            layoutParams.width = (int)(rightLeft);
            numberView.setLayoutParams(layoutParams);


            layoutParams = itemView.getLayoutParams();
            // The whole row takes Dimens.channelHeight, while the inner sizes above are derived
            // from Dimens.rowHeight.
            layoutParams.height = Dimens.channelHeight;
            itemView.setLayoutParams(layoutParams);
        }
    }
}
