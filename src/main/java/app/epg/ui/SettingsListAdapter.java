/*
 * Binds the option labels of one SettingsGroup to RecyclerView rows and marks the option currently
 * in effect. onBindViewHolder picks its rule from the group title: some groups compare the row
 * position with an index stored in MySettings or PlaybackState, some compare labels with a stored
 * value, and toggle groups read one boolean per label. A second step overlays
 * SettingsPopup.focusLevel and selectedIndex for the focused row, and a click reports the row
 * position to clickListener. Holders take row height and text size from Dimens.
 */
package app.epg.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.model.PlaybackState;

import com.xigua.live.R;

import setting.MySettings;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.SettingsViewHolder> {

	/**
	 * Optional; when it is null a click on a row does nothing.
	 */
	public ItemSelectListener clickListener;
    public Context context;
    /**
     * Its title picks the case in onBindViewHolder and its items are the row labels, in display
     * order.
     */
    public SettingsGroup settingItems;

    public SettingsListAdapter(Context context, SettingsGroup menuItems) {
        this.context = context;
        this.settingItems = menuItems;
    }

    @Override
    public int getItemCount() {
        return settingItems.items.size();
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_name, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, final int position) {
        // The label is set before the switch, which only recolors it; the setText calls inside
        // write the same text again.
        String item = settingItems.items.get(position);
        holder.titleText.setText(item);
		
		// Dispatches on exact title text; in each case the row matching the stored setting gets
		// color006b and the others color004b.
		switch(settingItems.title) {
			case "画面比例": 
				// Index-based groups need the label order to match the stored value: if
				// getScreenScale returns 2, the third row is marked.
				if(position == MySettings.get().getScreenScale()) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
			case "解码方式": 
				// Same rule with getMediaCodec, so a stored 0 marks the first row.
				if(position == MySettings.get().getMediaCodec()) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
			case "超时换源": 
				// The stored timeout value is compared as a row index, like the other index
				// groups.
				if(position == MySettings.get().getTimeOut()) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
			case "频道管理":
				// Hidden categories are drawn gray with a strike-through; setFlags replaces every
				// paint flag, so anti-aliasing is restored after the branch.
				if (MySettings.get().isCategoryHide(item)) {
					holder.titleText.setTextColor(Color.GRAY);
					holder.titleText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					holder.titleText.setTextColor(Color.WHITE);
					// Clears only the strike-through bit and keeps the other flags, which undoes
					// the mark on a recycled row.
					holder.titleText.getPaint().setFlags(holder.titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
				}
				// Needed because the hidden branch's setFlags leaves the strike-through flag as
				// the only one set.
				holder.titleText.getPaint().setAntiAlias(true);
				break;
			case "列表风格":
				// getChannelListStyle is compared as a position as well.
				if(position == MySettings.get().getChannelListStyle()) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
			
			case "省份选择": 
				// Substring match: any label containing the stored province name is marked, so
				// more than one row can be.
				if(item.contains(MySettings.get().getProvince())) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
			case "线路选择": 
				// The current line comes from the static PlaybackState.lineIndex, not from
				// MySettings.
				if(position == PlaybackState.lineIndex) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
				
			case "显示设置":
				// Toggle group: each known label maps to one boolean getter, and true marks the
				// row; labels not listed get no color change here.
				if(item.equals("显示时间")) {
					if (MySettings.get().isShowTime()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				} else if(item.equals("显示网速")) {
					if (MySettings.get().isShowNetSpeed()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				} else if(item.equals("护眼模式")) {
					if (MySettings.get().isEyeProtectMode()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				} else if(item.equals("节目信息")) {
					if (MySettings.get().isEpg()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				} else if(item.equals("隐藏序号")) {
					if (MySettings.get().isChannelNumHide()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				} else if(item.equals("传统列表")) {
					if (MySettings.get().isShiJiListStyle()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				} else if(item.equals("列表EPG")) {
					if (MySettings.get().isShowEpgList()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else {
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
					}
				}
				
				break;
			case "偏好设置": 
				// Same toggle pattern for preference labels, each tied to its own getter such as
				// isReverseSwitchStyle or isUseP2P.
				if(item.equals("换台反转")) {
					if(MySettings.get().isReverseSwitchStyle()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("开机自启")) {
					if(MySettings.get().isStartAtPowerOn()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("开启传源")) {
					if(MySettings.get().isUseWebDiy()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("快速退出")) {
					if(MySettings.get().isQuickExitStyle()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("开启时移")) {
					if(MySettings.get().isShowSeekBack()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("跨选分类")) {
					if(MySettings.get().isSwitchChannelInAll()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("记忆进度")) {
					if(MySettings.get().isRememberPlay()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("记忆多源")) {
					if(MySettings.get().isRememberURLIndex()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} else if(item.equals("玩转原力")) {
					if(MySettings.get().isUseP2P()) {
						holder.titleText.setText(""+item+"");
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
					} else
						holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				} break;
			
				case "EPG设置": 
				// indexOf gives -1 when the stored URL is not in SettingsPopup.epgLineUrls, so no
				// row is marked then; a match at index 1 marks the second row.
				if(SettingsPopup.epgLineUrls.indexOf(MySettings.get().getEpgLineUrl()) == position) {
					holder.titleText.setText("" + item + "");
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
				} else
					holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
				break;
		}
		
		// Runs after the switch so it wins: at focus level 0 the row at
		// SettingsPopup.selectedIndex gets the draw0063 background and color004b text even if it
		// is the current choice; at other levels every background is transparent and the switch
		// colors stand.
		if(SettingsPopup.focusLevel == 0) {
			if(SettingsPopup.selectedIndex == position) {
				holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0063));
				holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
			} else
				holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
		} else
			holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
			
		// The position captured at bind time is passed to clickListener.
		holder.itemView.setOnClickListener(view -> {
				if (clickListener != null)
					clickListener.onItemSelected(position);
			});
    }

	public static class SettingsViewHolder extends RecyclerView.ViewHolder {
		public TextView titleText;
		
		/**
		 * view.getLayoutParams() is non-null because onCreateViewHolder inflates with the parent;
		 * every row gets Dimens.itemHeight and Dimens.textSize.
		 */
		public SettingsViewHolder(View view) {
			super(view);
			titleText = view.findViewById(R.id.id014f);
			
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = Dimens.itemHeight;
			view.setLayoutParams(params);
		}
	}
}
