/*
 * Completion callback that pushes the default toolbar onto the activity's stack: the full toolbar
 * view on large screens, the preview toolbar otherwise.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.Utils;

class ShowDefaultToolbarCallback implements
		LCardEditingActivity.Callback {
	final LCardEditingActivity activity;

	ShowDefaultToolbarCallback(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onFinished() {

		if (Utils
				.isLargeScreen(activity
						.getApplicationContext()))
			activity.addToolbarToStack(
					activity.getToolbarView(),
					null,
					true);
		else
			activity.addToolbarToStack(
					activity.getPreviewToolbar(),
					null,
					true);
	}
}
