/*
 * Makes every photo container visible and fades each one from transparent to opaque over 200 ms.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class FadeInViewsRunnable implements Runnable {
	final LCardEditingActivity activity;

	FadeInViewsRunnable(LCardEditingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (View view : activity.photoContainers) {
			view.setVisibility(View.VISIBLE);
			// Alpha is reset to zero first so each fade starts from transparent even if the view
			// was already shown.
			view.setAlpha(0.0f);
			view.animate().setDuration(200).alpha(1.0f);
		}
	}
}
