/*
 * Completion callback for the editor long-press handler that shows the redo toolbar once the top
 * toolbars have closed.
 */
package cool.writeon.lovely.ui;

class ShowRedoToolbarCallback implements LCardEditingActivity.Callback {
	final EditorLongClickListener parent;

	ShowRedoToolbarCallback(
			EditorLongClickListener editorLongClickListener) {

		parent = editorLongClickListener;
	}

	@Override
	public void onFinished() {
		parent.activity.showRedoToolbar();
	}
}
