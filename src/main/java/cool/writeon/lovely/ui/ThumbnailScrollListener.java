/*
 * Pauses the shared ImageLoader while the thumbnail list settles after a fling and resumes it in
 * any other scroll state, idle or dragging.
 */
package cool.writeon.lovely.ui;

import androidx.recyclerview.widget.RecyclerView;

import cool.writeon.lovely.image.ImageLoader;

class ThumbnailScrollListener extends RecyclerView.OnScrollListener {
    final MultiCategoriesIapFragment fragment;

    ThumbnailScrollListener(MultiCategoriesIapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView rcv, int newState) {
        // Pause image loading while the list is settling after a fling
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ImageLoader.getInstance().setPaused(true);
        } else {
            ImageLoader.getInstance().setPaused(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only delegates to the base class; scrolling itself changes nothing here.
        super.onScrolled(recyclerView, dx, dy);
    }
}
