package cool.writeon.lovely.ui;

import android.view.View;

class ToolClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	ToolClickListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onClick(View v) {
		activity.onMoreColorsClick(v);
	}
}
