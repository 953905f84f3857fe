/*
 * Routes clicks from the image-manipulation toolbar's close, select-image and done buttons to the
 * activity's cancel, picker and apply methods; any other view id is ignored.
 */
package cool.writeon.lovely.ui;

import android.view.View;

import cool.writeon.lovely.R;

class ToolbarClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	ToolbarClickListener( LCardEditingActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_image_manipulation_bt_close :
				activity.cancelAlignment(v);
				break;
			case R.id.toolbar_image_manipulation_bt_select_image :
				activity.openImagePicker();
				break;
			case R.id.toolbar_image_manipulation_bt_done :
				activity.applyAlignment();
				break;
		}
	}
}
