/*
 * Click handler for an alert's positive button that was labelled from a resource id. It reports
 * onPositive to the callback when one is set, then dismisses the fragment.
 */
package cool.writeon.lovely.image;

import android.content.DialogInterface;

import cool.writeon.lovely.image.DialogFragments.AlertDialogFragment;

class PositiveResClickListener implements DialogInterface.OnClickListener
{
	final AlertDialogFragment dialog;

	PositiveResClickListener(AlertDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (this.dialog.listener != null) this.dialog.listener.onPositive();
		this.dialog.dismiss();
	}
}
