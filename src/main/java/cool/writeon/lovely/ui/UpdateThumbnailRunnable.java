/*
 * Updates one photo slot in the editing activity: with a bitmap it shows the edit-photo background
 * and hides the slot's white circle, without one it shows the empty photo background and the
 * circle. The index must be valid for both photoViews and whiteCircles.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;
import android.view.View;

import cool.writeon.lovely.R;

class UpdateThumbnailRunnable implements
		Runnable {
	final LCardEditingActivity activity;

	UpdateThumbnailRunnable(
			LCardEditingActivity lCardEditingActivity,
			int index, Bitmap bmp) {

		activity = lCardEditingActivity;
		this.index = index;
		bitmap = bmp;
	}

	final int index;
	final Bitmap bitmap;

	@Override
	public void run() {
		activity.photoViews
				.get(index)
				.setBackgroundResource(
						bitmap != null ? R.drawable.edit_photo
								: R.drawable.photo);
		activity.whiteCircles
				.get(index)
				.setVisibility(
						bitmap != null ? View.GONE
								: View.VISIBLE);
	}
}
