/*
 * View click handler for the question dialog's negative button. It reports onNegative to the
 * callback when one is set, then dismisses the dialog.
 */
package cool.writeon.lovely.image;

import android.view.View;

import cool.writeon.lovely.image.DialogFragments.QuestionDialog;

class QuestionNegativeClickListener implements View.OnClickListener
{
	final QuestionDialog dialog;

	QuestionNegativeClickListener(QuestionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if (this.dialog.listener != null) this.dialog.listener.onNegative();
		this.dialog.dismiss();
	}
}
