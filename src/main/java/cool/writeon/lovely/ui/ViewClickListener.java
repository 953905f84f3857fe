package cool.writeon.lovely.ui;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	ViewClickListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onDoneClick(v);
	}
}
