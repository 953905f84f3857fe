/*
 * Handles taps on action-menu rows by reading the tapped row's ViewHolder id. For ids 0, 1 and 2
 * it dismisses the menu, then calls onDelete, onRename or onShare on the callback if one is set.
 */
package cool.writeon.lovely.ui.menu;

import android.view.View;
import android.widget.AdapterView;

class ActionMenuItemClickListener implements AdapterView.OnItemClickListener {
	final ActionMenu menu;
	
	ActionMenuItemClickListener(ActionMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The id comes from the row's tag rather than the position, so it follows the ids assigned
		// in createItems.
		ActionMenuAdapter.ViewHolder viewHolder = (ActionMenuAdapter.ViewHolder)view.getTag();
		
		// Any other id matches no case: the menu stays open and no callback runs.
		switch(viewHolder.id) {
			case 0:
			{
				menu.dismiss();
				if(menu.callback!=null) {
					menu.callback.onDelete();
				}
			}
			break;
			case 1:
			{
				menu.dismiss();
				if(menu.callback!=null)
					menu.callback.onRename();
			}
			break;
			case 2:
			{
				menu.dismiss();
				if(menu.callback!=null)
					menu.callback.onShare();
			}
			break;
		}
	}
}
