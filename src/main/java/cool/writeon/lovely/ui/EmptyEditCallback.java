/*
 * Dialog callback for the editing activity in which both the positive and the negative answer take
 * no action.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.DialogFragments;

class EmptyEditCallback implements
		DialogFragments.DialogCallback {
	final LCardEditingActivity activity;

	EmptyEditCallback(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onPositive() {
	}

	@Override
	public void onNegative() {
		// do nothing
	}
}
