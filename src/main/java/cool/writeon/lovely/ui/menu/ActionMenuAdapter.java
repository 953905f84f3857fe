/*
 * Adapts a list of ActionMenuItem objects to ListView rows. getView inflates one of two layouts,
 * with or without a toggle button, depending on whether the item is checkable, and caches the
 * child views in a ViewHolder tag. On every call it then binds the title, id, icons, colors and
 * alpha. isEnabled defers to the item, so the list treats disabled rows as not selectable and they
 * are drawn faded.
 */
package cool.writeon.lovely.ui.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cool.writeon.lovely.Constants;
import cool.writeon.lovely.R;
import cool.writeon.lovely.image.ShapeDrawables;

import java.util.ArrayList;

public class ActionMenuAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected ArrayList<ActionMenuItem> items;
	
	public ActionMenuAdapter(Context context, ArrayList<ActionMenuItem> items){
		this.items = items;
		this.context = context;
		// The inflater is fetched once here and reused for every row.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ActionMenuItem getActionItem(int index){
		return items.get(index);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getActionItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the row id; the item's own id travels in the ViewHolder
		// instead.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionMenuItem item = getActionItem(position);
		// A layout is inflated only when convertView is null; a recycled view is reused with
		// whatever layout it was created with.
		if(item.isCheckable()){
			if( convertView == null){
				convertView = inflater.inflate(R.layout.listview_normal_row_with_check_button, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_action_title);
				viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.imv_left_icon);
				viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.imv_right_icon);
				viewHolder.toggle = (ToggleButton)convertView.findViewById(R.id.toggle_bt);
				// The toggle's listener and checked state are set only when the row is inflated,
				// not when a recycled row is bound again.
				viewHolder.toggle.setOnClickListener(item.getOnClickListener());
				viewHolder.toggle.setChecked(item.isChecked());
				convertView.setTag( viewHolder);
			}	
		} else {
			if( convertView == null){
				convertView = inflater.inflate(R.layout.listview_normal_row, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_action_title);
				viewHolder.leftIcon = (ImageView) convertView.findViewById(R.id.imv_left_icon);
				viewHolder.rightIcon = (ImageView) convertView.findViewById(R.id.imv_right_icon);
				convertView.setTag( viewHolder);
			}
		}
		// Each bind below overwrites the holder's title, id, icons, colors and alpha, so a
		// recycled row shows the current item rather than the previous one.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		
		viewHolder.title.setText(item.getTitleRes());
		viewHolder.id = item.getId();
		
		if( item.hasLeftIcon()){
			viewHolder.leftIcon.setVisibility(View.VISIBLE);
			viewHolder.leftIcon.setImageResource(item.getLeftIconRes());
		} else {
			viewHolder.leftIcon.setVisibility(View.GONE);
		}
		
		if( item.hasRightIcon()){
			viewHolder.rightIcon.setVisibility(View.VISIBLE);
			viewHolder.rightIcon.setImageResource(item.getRightIconRes());
			// Check-mark icons get the same fixed color for both state colors passed to
			// applyStateColors.
			if( item.getRightIconRes() == R.drawable.check_mark){
				ShapeDrawables.applyStateColors(viewHolder.rightIcon, 0xFF44A3E8, 0xFF44A3E8);
			}
		} else {
			viewHolder.rightIcon.setVisibility(View.GONE);
			viewHolder.rightIcon.setImageDrawable(null);
		}
		
		// The delete row is recognized by its title resource rather than its id, and is drawn bold
		// in red. All other rows use the menu color state list at normal weight.
		if( item.titleRes ==  R.string.delete) {
			viewHolder.title.setTextColor(Color.RED);
			viewHolder.title.setTypeface(null, Typeface.BOLD);
		} else {
			ColorStateList colorStates = context.getResources().getColorStateList(R.color.menu_listview_item_text_color);
			viewHolder.title.setTextColor(colorStates);
			viewHolder.title.setTypeface(null, Typeface.NORMAL);
		}
		if( item.isCheckable()){
			convertView.setClickable(false);
		}
		// DISABLED_ALPHA is on a 0 to 255 scale, so dividing by 255f maps it into the 0 to 1 range
		// that setAlpha takes. Only the left icon and the title fade; the right icon keeps its
		// opacity.
		if( !isEnabled(position)){
			viewHolder.leftIcon.setAlpha( Constants.DISABLED_ALPHA / 255f);
			viewHolder.title.setAlpha(Constants.DISABLED_ALPHA / 255f);
		} else {
			viewHolder.leftIcon.setAlpha( 1f);
			viewHolder.title.setAlpha(1f);
		}
		return convertView;
	}
	@Override
	public boolean isEnabled(int position) {
		return getActionItem(position).isEnabled();
	}
	/**
	 * Stored as the row's tag. id carries the ActionMenuItem id that the click listener switches
	 * on.
	 */
	public static class ViewHolder {
		public TextView title;
		public int id;
		public ImageView leftIcon, rightIcon;
		public ToggleButton toggle;
	}
}
