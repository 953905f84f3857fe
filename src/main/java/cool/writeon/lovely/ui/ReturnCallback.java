package cool.writeon.lovely.ui;

class ReturnCallback implements LCardEditingActivity.Callback {
	final EditorLongClickListener parent;

	ReturnCallback(
			EditorLongClickListener editorLongClickListener) {

		parent = editorLongClickListener;
	}

	@Override
	public void onFinished() {
		parent.activity.showRedoToolbar();
	}
}
