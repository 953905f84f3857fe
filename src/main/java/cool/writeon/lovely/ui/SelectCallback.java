package cool.writeon.lovely.ui;

import android.view.View;

class SelectCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;
	final View view;

	SelectCallback(LCardEditingActivity lCardEditingActivity, View v) {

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
