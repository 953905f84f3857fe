/*
 * Long-press handler for the editor that shows the redo toolbar; when more than one toolbar is
 * visible it first closes the top ones and shows redo from the completion callback.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class EditorLongClickListener implements
		View.OnLongClickListener {
	final LCardEditingActivity activity;

	EditorLongClickListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public boolean onLongClick(View v) {
		if (activity.visibleToolbars.size() > 1)
			activity
					.closeTopToolbars(
							new ShowRedoToolbarCallback(
									this));
		else
			activity.showRedoToolbar();
		// Returning true consumes the long press.
		return true;
	}
}
