/*
 * Completion callback that clears the selected state of the view given at construction once the
 * activity reports it has finished.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class DeselectCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;
	final View view;

	DeselectCallback(LCardEditingActivity lCardEditingActivity, View v) {

		activity = lCardEditingActivity;
		view = v;
	}

	@Override
	public void onFinished() {
		view.setSelected(false);
	}
}
