/*
 * When run, calls refreshAfterPurchase on the fragment of its LoadCategoriesTask, so that refresh
 * can be queued as a task.
 */
package cool.writeon.lovely.ui;

class ReloadRunnable implements Runnable {
    final LoadCategoriesTask host;

    ReloadRunnable(LoadCategoriesTask task) {
        host = task;
    }

    @Override
    public void run() {
        host.fragment.refreshAfterPurchase();
    }
}
