/*
 * Completion callback that pushes the pen-types toolbar onto the activity's stack, passing along
 * the view given at construction.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class ShowPenTypesCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;
	final View view;

	ShowPenTypesCallback(LCardEditingActivity lCardEditingActivity, View v) {

		activity = lCardEditingActivity;
		view = v;
	}

	@Override
	public void onFinished() {
		activity.addToolbarToStack(
				activity.getPenTypesToolbar(),
				view, true);
	}
}
