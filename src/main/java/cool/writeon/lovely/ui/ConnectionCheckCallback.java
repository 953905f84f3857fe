package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.Utils;

class ConnectionCheckCallback implements
		LCardEditingActivity.Callback {
	final LCardEditingActivity activity;

	ConnectionCheckCallback(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onFinished() {

		if (Utils
				.isLargeScreen(activity
						.getApplicationContext()))
			activity.animateToolbar(
					activity.getToolbarView(),
					null,
					true);
		else
			activity.animateToolbar(
					activity.getPreviewToolbar(),
					null,
					true);
	}
}
