/*
 * Drag handler that moves the thickness indicator vertically inside the stroke-style view and maps
 * its position to a stroke thickness from 2 to 16, applied on release.
 */
package cool.writeon.lovely.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

class ResizeTouchListener implements View.OnTouchListener {
	final LCardEditingActivity activity;
	private float startRawY;
	private int maxTop;
	private int minTop;
	private int startTopMargin;

	ResizeTouchListener(
			LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.thicknessIndicator
				.getLayoutParams();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_OUTSIDE:
			startTopMargin = layoutParams.topMargin;
			startRawY = event.getRawY();
			// Bounds sit half a thickness step beyond the base margin at the top and bottom.
			minTop = (int) (activity.indicatorBaseMargin - activity.thicknessStep / 2f);
			maxTop = activity.strokeStyleView.getHeight()
					- (int) (activity.indicatorBaseMargin + activity.thicknessStep / 2f);
			break;
		case MotionEvent.ACTION_MOVE:
			float changeRawY = event.getRawY();
			// New margin is the start margin plus finger travel, clamped to the bounds.
			layoutParams.topMargin = (int) (changeRawY
					- startRawY + startTopMargin);
			layoutParams.topMargin = Math
					.min(Math.max(
							layoutParams.topMargin,
							minTop), maxTop);
			activity.thicknessIndicator
					.requestLayout();
			// Example: minTop 10, maxTop 150, margin 80 gives 2 + 14 * 0.5 = 9.0, rounded to one
			// decimal.
			float newThickness = Math
					.round((2 + 14
							* (float) (layoutParams.topMargin - minTop)
							/ (maxTop - minTop)) * 10) / 10f;
			activity.updateThicknessIndicator(
					newThickness, false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel applies activity.strokeWidth, not the last computed value.
			activity.applyStrokeWidth(activity.strokeWidth);
			break;
		}
		// Consuming DOWN is what lets MOVE events reach this listener.
		return true;
	}
}
