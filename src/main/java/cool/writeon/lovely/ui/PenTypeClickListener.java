/*
 * Maps each of the five pen-type buttons, by view id, to its pen type and asks the activity to
 * show that type as selected, passing the button so it can be highlighted.
 */
package cool.writeon.lovely.ui;

import android.view.View;

import com.solnoro.Constants;

import cool.writeon.lovely.R;

class PenTypeClickListener implements View.OnClickListener {
	final LCardEditingActivity activity;

	PenTypeClickListener(
			LCardEditingActivity lCardEditingActivity) {

		activity = lCardEditingActivity;
	}

	@Override
	public void onClick(View v) {
		// A click from any other view id falls through the switch with no effect.
		switch (v.getId()) {
		case R.id.pen_types_bt_no_style:
			activity
					.showSelectedPenType(
							v,
							Constants.PenType.WRKPenTypeNoStyle);
			break;

		case R.id.pen_types_bt_fountain:
			activity
					.showSelectedPenType(
							v,
							Constants.PenType.WRKPenTypeFountain);
			break;
		case R.id.pen_types_bt_wet_brush:
			activity
					.showSelectedPenType(
							v,
							Constants.PenType.WRKPenTypeWetBrush);
			break;
		case R.id.pen_types_bt_calligraphy:
			activity
					.showSelectedPenType(
							v,
							Constants.PenType.WRKPenTypeCalligraphy);
			break;
		case R.id.pen_types_bt_ballpoint:
			activity
					.showSelectedPenType(
							v,
							Constants.PenType.WRKPenTypeBallPoint);
			break;
		}
	}
}
