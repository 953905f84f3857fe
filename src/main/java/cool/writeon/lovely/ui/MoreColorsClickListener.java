/*
 * Forwards clicks on the more-colors control to the activity's onMoreColorsClick.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class MoreColorsClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	MoreColorsClickListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onMoreColorsClick(v);
	}
}
