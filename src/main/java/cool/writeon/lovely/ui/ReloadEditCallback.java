package cool.writeon.lovely.ui;

class ReloadEditCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;

	ReloadEditCallback(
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
