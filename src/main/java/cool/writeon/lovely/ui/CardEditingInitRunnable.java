package cool.writeon.lovely.ui;

class CardEditingInitRunnable implements Runnable {
    final LCardEditingActivity activity;

    CardEditingInitRunnable(LCardEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideRedoToolbar();
    }
}
