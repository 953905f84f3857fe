/*
 * When run, replays a click on the fragment's selectedCategory row through performItemClick, using
 * a row view built by the adapter. It then scrolls the thumbnail list to selectedCardIndex.
 */
package cool.writeon.lovely.ui;

class ItemClickRunnable implements Runnable {
    final LoadCategoriesTask host;

    ItemClickRunnable(LoadCategoriesTask task) {
        host = task;
    }

    @Override
    public void run() {
        host.fragment.categoryList.performItemClick(host.fragment.categoryList.getAdapter().getView(host.fragment.selectedCategory, null, null), host.fragment.selectedCategory, host.fragment.categoryList.getAdapter().getItemId(host.fragment.selectedCategory));
        host.fragment.thumbnailList.getLayoutManager().scrollToPosition(host.fragment.selectedCardIndex);
    }
}
