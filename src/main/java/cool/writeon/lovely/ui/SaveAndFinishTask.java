/*
 * Saves the card state in the background, then on the UI thread clears the image cache, drops the
 * activity's card references and finishes the activity.
 */
package cool.writeon.lovely.ui;

import cool.writeon.lovely.image.AppProgressTask;
import cool.writeon.lovely.image.ImageLoader;

class SaveAndFinishTask extends AppProgressTask {
	final LCardEditingActivity activity;

	SaveAndFinishTask(
			LCardEditingActivity lCardEditingActivity) {
		super();
		activity = lCardEditingActivity;
	}

	protected Void runSave(Void... params) {
		this.activity.saveCardState();
		return (Void) super.doInBackground(new Void[0]);
	}

	protected void onSaved(Void v) {
		super.onPostExecute(v);
		ImageLoader.getInstance()
				.clearCache();
		activity.cardHelper = null;
		// The writing source is detached before the card reference is dropped.
		if (activity.card != null)
			activity.card
					.setWritingSource(null);
		activity.card = null;
		activity.finish();
	}

	// the task is used raw; forward to the typed methods
	@Override
	protected Object doInBackground(Object[] params) {
		return runSave();
	}

	@Override
	protected void onPostExecute(Object result) {
		onSaved((Void) result);
	}
}
