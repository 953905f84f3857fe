/*
 * Runs once before the editor's first draw, when view sizes are known, to load the card image and
 * set up the entrance animation. It reads the thumbnail's screen rectangle and the orientation
 * from the launching intent, centres the image view with margins, decodes the image at the view's
 * size, and stores the translation and scale that map the view back onto the thumbnail before
 * calling animateEntrance.
 */
package cool.writeon.lovely.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.solnoro.util.BitmapUtils;

import cool.writeon.lovely.image.Utils;

class EditorPreDrawListener implements
		ViewTreeObserver.OnPreDrawListener {
	final LCardEditingActivity activity;

	EditorPreDrawListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public boolean onPreDraw() {
		// Removed first so this setup runs only once.
		activity.handwritingView
				.getViewTreeObserver()
				.removeOnPreDrawListener(this);
		final Bundle extras = activity.getIntent()
				.getExtras();
		int top = extras.getInt("top");
		int left = extras.getInt("left");
		int width = extras.getInt("width");
		int height = extras.getInt("height");
		activity.orientation = extras
				.getInt("orientation");
		// Each margin is a tenth of the container side, so the image fills 80% of it; a 1000 px
		// wide container gives 100 px left and right.
		int horizontalOffset = (int) (activity.editingContainer
				.getWidth() * 0.2f / 2);
		int verticalOffset = (int) (activity.editingContainer
				.getHeight() * 0.2f / 2);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.imageView
				.getLayoutParams();
		params.leftMargin = params.rightMargin = horizontalOffset;
		params.topMargin = params.bottomMargin = verticalOffset;
		params.gravity = Gravity.CENTER;
		activity.imageView.setLayoutParams(params);
		// An asset path wins over an image path; with neither, bitmapDrawable keeps whatever value
		// it already held.
		if (extras.getString("assetPath") != null) {
			String assetPath = extras
					.getString("assetPath");
			activity.bitmapDrawable = new BitmapDrawable(
					activity.getResources(),
					BitmapUtils.decodeAsset(
							activity.getApplicationContext(),
							assetPath,
							activity.imageView
									.getWidth(),
							activity.imageView
									.getHeight()));

		} else if (extras.getString("imagePath") != null) {
			String imagePath = extras
					.getString("imagePath");
			activity.bitmapDrawable = new BitmapDrawable(
					activity.getResources(),
					BitmapUtils.decodeFile(
							imagePath,
							activity.imageView
									.getWidth(),
							activity.imageView
									.getHeight()));

		}
		Utils.setBackground(activity.imageView,
				activity.bitmapDrawable);
		final int[] xy = new int[2];
		activity.imageView.getLocationOnScreen(xy);
		// Example: thumbnail at x 40 and view at x 100 gives translation -60; thumbnail width 200
		// over view width 800 gives scale 0.25.
		activity.initialTranslationX = left - xy[0];
		activity.initialTranslationY = top - xy[1];
		activity.initialScaleX = width
				/ (float) activity.imageView
						.getWidth();
		activity.initialScaleY = height
				/ (float) activity.imageView
						.getHeight();
		activity.animateEntrance();
		return true;
	}
}
