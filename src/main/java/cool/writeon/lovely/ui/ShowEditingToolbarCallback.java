/*
 * Completion callback that pushes the editing toolbar onto the activity's toolbar stack with no
 * anchor view.
 */
package cool.writeon.lovely.ui;

class ShowEditingToolbarCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;

	ShowEditingToolbarCallback(
			LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onFinished() {
		activity.addToolbarToStack(
				activity.getEditingToolbar(),
				null, true);
	}
}
