/*
 * When the awaited step finishes, pushes the activity's image-manipulation toolbar onto the
 * toolbar stack with no anchor view.
 */
package cool.writeon.lovely.ui;

class ShowImageToolbarCallback implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;
	
	ShowImageToolbarCallback( LCardEditingActivity a) {
		activity = a;
	}
	
	@Override
	public void onFinished(){
		activity.addToolbarToStack(activity.getImageManipulationToolbar(), null, true);
	}
}
