/*
 * View click handler for the question dialog's positive button. It calls onPositive on the
 * callback if present, then dismisses the dialog.
 */
package cool.writeon.lovely.image;

import android.view.View;

import cool.writeon.lovely.image.DialogFragments.QuestionDialog;

class QuestionPositiveClickListener implements View.OnClickListener
{
	final QuestionDialog dialog;

	QuestionPositiveClickListener(QuestionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if (this.dialog.listener != null) this.dialog.listener.onPositive();
		this.dialog.dismiss();
	}
}
