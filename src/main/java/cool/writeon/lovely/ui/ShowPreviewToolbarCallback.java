/*
 * Completion callback that pushes the preview toolbar onto the activity's toolbar stack with no
 * anchor view.
 */
package cool.writeon.lovely.ui;

class ShowPreviewToolbarCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;

	ShowPreviewToolbarCallback(
			LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onFinished() {
		activity.addToolbarToStack(
				activity.getPreviewToolbar(),
				null, true);
	}
}
