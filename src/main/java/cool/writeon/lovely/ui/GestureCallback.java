package cool.writeon.lovely.ui;

import android.view.MotionEvent;

import cool.writeon.lovely.ui.widget.LGestureView;

class GestureCallback extends LGestureView.GestureListener {
    final MultiCategoriesIapFragment fragment;

    GestureCallback(MultiCategoriesIapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hides the card list on a tap.
     *
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onDown(MotionEvent e) {
        fragment.hideCardThumbnailList(null);
        return true;
    }

    /**
     * Hides the card list on a fling.
     *
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2) {
        fragment.hideCardThumbnailList(null);
        return true;
    }

    /**
     * Shows the card list on a swipe.
     *
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onSwipe(MotionEvent e1, MotionEvent e2) {
        fragment.showCardThumbnailList(null);
        return true;
    }
}
