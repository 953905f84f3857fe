/*
 * Click handler for a color swatch that applies the color stored in the view's tag as the stroke
 * color, then marks that swatch selected.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class ColorClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	ColorClickListener(LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onClick(View v) {
		// A swatch without a tag passes -1.
		activity.applyStrokeColor(
				v.getTag() != null ? (Integer) v
						.getTag() : -1);
		activity.selectColorView(v);
	}
}
