/*
 * Forwards clicks to the editing activity's onDoneClick, passing along the clicked view.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class DoneClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	DoneClickListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onDoneClick(v);
	}
}
