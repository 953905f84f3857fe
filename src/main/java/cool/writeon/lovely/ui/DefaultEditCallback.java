package cool.writeon.lovely.ui;

class DefaultEditCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;

	DefaultEditCallback(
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
