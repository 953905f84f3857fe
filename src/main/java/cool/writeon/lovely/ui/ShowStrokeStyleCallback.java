/*
 * Once the awaited step finishes, marks the stroke-style button selected and, unless read-only is
 * on, switches to pen and smart edit mode. It then shows the stroke-style toolbar and schedules a
 * delayed refresh of palette and thickness.
 */
package cool.writeon.lovely.ui;

import android.view.View;

import com.solnoro.Constants;

import cool.writeon.lovely.image.Utils;

class ShowStrokeStyleCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;
	final View view;
	
	ShowStrokeStyleCallback(LCardEditingActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onFinished() {
		activity.strokeStyleButton.setSelected(true);
		// set defaults
		if(activity.readonlyButton!=null && !activity.readonlyButton.isSelected()) {
			if(activity.penButton!=null)
			activity.penButton.setSelected(true);
			if(activity.eraserButton!=null)
			activity.eraserButton.setSelected(false);
			activity.handwritingView.setEditMode(Constants.EditMode.WRKEditModeSmart);
		}
		// On large screens the toolbar is anchored to the tapped view; on other screens null is
		// passed as the anchor.
		if(Utils.isLargeScreen(activity.getApplicationContext())) {
			activity.addToolbarToStack(activity.getStrokeStyleView(), view, true);	
		} else {
			activity.addToolbarToStack(activity.getStrokeStyleView(), null, true);
		}
		// The palette and thickness refresh runs 100 ms later on the UI handler, after the toolbar
		// has been pushed.
		activity.uiHandler.postDelayed(new DelayedRefreshRunnable(this), 100);
		if(activity.moreColorsButton!=null)
		activity.moreColorsButton.setSelected(false);
	}
}
