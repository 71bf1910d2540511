/*
 * Lists the titles of the SettingsGroup entries in a SettingsMenu, one row each, and highlights
 * the selected group from SettingsPopup state. Alongside SettingsListAdapter's check on focus
 * level 0, focus level 1 gives this list the draw0063 row background while the option list shows
 * only text colors; clicks report the row position to itemListener.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.xigua.live.R;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ChoiceViewHolder> {
	
	public Context context;
	public ItemSelectListener itemListener;
    /**
     * Every element must be a SettingsGroup, since onBindViewHolder casts each one and would throw
     * ClassCastException otherwise.
     */
    public SettingsMenu items;

    public SingleChoiceAdapter(Context context, SettingsMenu items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout002b, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, final int position) {
		holder.titleText.setText(((SettingsGroup)items.get(position)).title);
		
        // At focus level 1 text stays color004b and only the background marks
        // SettingsPopup.selectedGroup; at other levels backgrounds are transparent and color006b
        // text marks the selected group instead.
        if(SettingsPopup.focusLevel == 1) {
			holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
			if(SettingsPopup.selectedGroup == position)
				holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.draw0063));
			else
				holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
		} else {
			holder.itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));
			if(SettingsPopup.selectedGroup == position) {
				holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color006b));
			} else {
				holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color004b));
			}
		}
		holder.itemView.setOnClickListener(view -> {
				if (itemListener != null) {
					itemListener.onItemSelected(position);
				}
			});
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        /**
         * Sized from Dimens like the option rows, so both lists share item height and text size.
         */
        public ChoiceViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.id014e);
			
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.textSize);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = Dimens.itemHeight;
			view.setLayoutParams(params);
        }
    }
}
