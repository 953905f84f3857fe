package cool.writeon.lovely.ui;

class ResetCallback2 implements LCardEditingActivity.Callback {
	final LCardEditingActivity activity;
	
	ResetCallback2( LCardEditingActivity a) {
		activity = a;
	}
	
	@Override
	public void onFinished(){
		activity.addToolbarToStack(activity.getImageManipulationToolbar(), null, true);
	}
}
