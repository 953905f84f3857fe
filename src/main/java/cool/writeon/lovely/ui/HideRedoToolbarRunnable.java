/*
 * Lets LCardEditingActivity.hideRedoToolbar be posted as a Runnable, for example with a delay.
 */
package cool.writeon.lovely.ui;

class HideRedoToolbarRunnable implements Runnable {
    final LCardEditingActivity activity;

    HideRedoToolbarRunnable(LCardEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideRedoToolbar();
    }
}
