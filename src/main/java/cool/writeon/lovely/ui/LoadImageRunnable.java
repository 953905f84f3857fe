/*
 * Each run starts a new SetupDocumentTask, passing this runnable rather than the activity to it.
 */
package cool.writeon.lovely.ui;

class LoadImageRunnable implements Runnable {
	final LCardEditingActivity activity;
	LoadImageRunnable(LCardEditingActivity a) {
		activity = a;
	}
	
	@Override
	public void run() {
		new SetupDocumentTask( this).execute();
	}
}
