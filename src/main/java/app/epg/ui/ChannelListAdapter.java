/*
 * Binds each channel of one ChannelGroup to a RecyclerView row with its number, name, an optional
 * program title from its EPG data and a favourite mark. Styling is not stored per row: each bind
 * reads static state in EpgPanel and PlaybackState plus MySettings flags, so rows change only when
 * RecyclerView rebinds them. A click stores EPG day and time indexes on EpgPanel and asks
 * EpgPanel.navigator to play the channel, while a long click goes to longClickListener.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.data.ProvinceData;
import app.epg.model.Channel;
import app.epg.model.ChannelGroup;
import app.epg.model.PlaybackState;

import com.airbnb.lottie.LottieAnimationView;
import com.player.activity.PlayerActivity.PopupDismissHolder;
import com.player.views.ScrollTextView;
import com.xigua.live.R;

import setting.MySettings;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder>{
	
	public Context context;
    /**
     * getItemCount and onBindViewHolder read channelGroup.channels directly, so changing that list
     * needs a matching notify call on the adapter.
     */
    public ChannelGroup channelGroup;
	/**
	 * Loaded once in the constructor and reused by every favourite row instead of being fetched on
	 * each bind.
	 */
	public Drawable favoriteDrawable;
	public ChannelLongClickListener longClickListener;

    public ChannelListAdapter(Context context, ChannelGroup channelGroup) {
        this.context = context;
        this.channelGroup = channelGroup;
		favoriteDrawable = context.getResources().getDrawable(R.drawable.draw007a);
    }

    @Override
    public int getItemCount() {
        return channelGroup.channels.size();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layoutId = R.layout.layout0029;
        
        // 使用资源ID加载布局
        View view = LayoutInflater.from(context).inflate(
            layoutId, 
            parent, 
            false
        );
        // The holder constructor resizes the row through view.getLayoutParams(), which is set
        // because inflate was given the parent with attachToRoot false.
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, final int position) {
        Channel channel = channelGroup.channels.get(position);
		
		holder.numberText.setText(channel.number);
		holder.nameText.setText(channel.name);
		
		// The size check keeps get(6) in range, so a channel with six or fewer EPG days shows no
		// program line; a title equal to the fixed string below is hidden too. Index 6 is also the
		// day a click stores in EpgPanel.savedDayIndex.
		if(ProvinceData.showPrograms && channel.epgDays.size() > 6) {
			String name_str = channel.epgDays.get(6).getTitle();
			if(!name_str.equals("精彩节目")) {
				holder.programText.setText(name_str);
				holder.programText.setVisibility(View.VISIBLE);
			} else
				holder.programText.setVisibility(View.GONE);
		} else
			holder.programText.setVisibility(View.GONE);
		
		if(channel.favored) {
			holder.logoView.setImageDrawable(favoriteDrawable);
			holder.logoView.setVisibility(View.VISIBLE);
		} else
			holder.logoView.setVisibility(View.GONE);

        // Placed after the program logic so that turning EPG off hides the line even when a title
        // was found.
        if(!MySettings.get().isEpg())
            holder.programText.setVisibility(View.GONE);
		
		boolean channelNumHide = MySettings.get().isChannelNumHide();
		if(channelNumHide) {
			if(channelNumHide) {
				holder.infoLayout.setVisibility(View.GONE); 
				// The playing row is the one whose position equals PlaybackState.playingChannel
				// while EpgPanel.groupIndex equals playingGroup; e.g. playingGroup 2 and
				// playingChannel 5 mark row 5 only while group 2 is shown.
				if(PlaybackState.playingGroup == EpgPanel.groupIndex && PlaybackState.playingChannel == position)
					holder.hiddenNumIndicator.setVisibility(View.VISIBLE);
				else
					holder.hiddenNumIndicator.setVisibility(View.GONE);
			}
		} else {
			// Reset first because a recycled holder may come from the playing row, where the
			// number was hidden.
			holder.numberText.setVisibility(View.VISIBLE);
			holder.hiddenNumIndicator.setVisibility(View.GONE);

			if(PlaybackState.playingGroup == EpgPanel.groupIndex && PlaybackState.playingChannel == position) {
				holder.playIndicator.setVisibility(View.VISIBLE);
				holder.numberText.setVisibility(View.GONE);
			} else
				holder.playIndicator.setVisibility(View.GONE);
		}
			
        // At focus level 1 the row at EpgPanel.channelIndex gets the draw0063 background and
        // marquee text, and other rows are transparent with end ellipsis and color006d program
        // text; at other levels all rows are transparent and that row is marked only by color006b
        // text.
        if(EpgPanel.focusLevel == 1) {
			holder.programText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
			holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
			
			if(position == EpgPanel.channelIndex) {
				holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0063));
				holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				holder.programText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			} else {
				holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
				holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
				
				holder.programText.setTextColor(ContextCompat.getColor(context, R.color.color006d));
				holder.programText.setEllipsize(TextUtils.TruncateAt.END);
			}
		} else {
			holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
			holder.programText.setEllipsize(TextUtils.TruncateAt.END);

			holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
			if(position == EpgPanel.channelIndex) {
				holder.programText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
			} else {
				holder.programText.setTextColor(ContextCompat.getColor(context, R.color.color006d));
				holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
			}
		}
		
		// Resets the saved EPG day to index 6 and time to 0 before playing; EpgPanel.navigator
		// must be a PopupDismissHolder or the cast throws ClassCastException.
		holder.itemView.setOnClickListener(view -> {
				EpgPanel.savedDayIndex = 6;
                EpgPanel.savedTimeIndex = 0;
                ((PopupDismissHolder) EpgPanel.navigator).playChannel(EpgPanel.groupIndex, position);
			});
			
		// Returning true consumes the long press, so no click follows it, even when no listener is
		// set.
		holder.itemView.setOnLongClickListener(view -> {
				if (longClickListener != null)
					longClickListener.onChannelLongClick(position);
				return true;
			});
    }
	
	public static class ChannelViewHolder extends RecyclerView.ViewHolder {
		public TextView numberText;
		public ScrollTextView nameText;
		public ScrollTextView programText;
		public LottieAnimationView playIndicator;
		public LottieAnimationView hiddenNumIndicator;
		public ImageView logoView;
		public LinearLayout infoLayout;

		public ChannelViewHolder(View view) {
			super(view);
			numberText = view.findViewById(R.id.id013e);
			nameText = view.findViewById(R.id.id013d);
			programText = view.findViewById(R.id.id014b);
			playIndicator = view.findViewById(R.id.id00a9);
			hiddenNumIndicator = view.findViewById(R.id.id0170);
			logoView = view.findViewById(R.id.id00a3);
			infoLayout = view.findViewById(R.id.id00bd);

			numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 4 / 5);
			nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
			programText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize * 2 / 3);

			ViewGroup.LayoutParams playIndicatorParams = playIndicator.getLayoutParams();
			// Multiplying before dividing keeps the integer fraction from becoming zero: a
			// rowHeight of 96 gives 192 / 5 = 38 px indicators, a 96 / 4 = 24 px logo and a 96 px
			// info block.
			playIndicatorParams.height = Dimens.rowHeight * 2 / 5;
			playIndicatorParams.width = Dimens.rowHeight * 2 / 5;
			playIndicator.setLayoutParams(playIndicatorParams);

			ViewGroup.LayoutParams hiddenNumIndicatorParams = hiddenNumIndicator.getLayoutParams();
			hiddenNumIndicatorParams.height = Dimens.rowHeight * 2 / 5;
			hiddenNumIndicatorParams.width = Dimens.rowHeight * 2 / 5;
			hiddenNumIndicator.setLayoutParams(hiddenNumIndicatorParams);

			ViewGroup.LayoutParams logoParams = logoView.getLayoutParams();
			logoParams.height = Dimens.rowHeight / 4;
			logoParams.width = Dimens.rowHeight / 4;
			logoView.setLayoutParams(logoParams);

			ViewGroup.LayoutParams infoParams = infoLayout.getLayoutParams();
			infoParams.width = Dimens.rowHeight * 5 / 5;
			infoLayout.setLayoutParams(infoParams);

			ViewGroup.LayoutParams itemParams = view.getLayoutParams();
			itemParams.height = Dimens.rowHeight;
			view.setLayoutParams(itemParams);

			// 动态调整 numberText 的宽度
			Paint paint = numberText.getPaint();
			// Measured after setTextSize above, so the fixed width fits five digits at the reduced
			// number size.
			int width = (int) paint.measureText("12345");
			ViewGroup.LayoutParams numberParams = numberText.getLayoutParams();
			numberParams.width = width;
			numberText.setLayoutParams(numberParams);

		}
	}
}
