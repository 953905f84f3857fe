package cool.writeon.lovely.ui;

import android.view.MotionEvent;

import cool.writeon.lovely.ui.widget.LGestureView;

/**
 * Used only on small screens. Taps and right swipes slide the thumbnail list out, and left swipes
 * slide it in. Every handler consumes its event.
 */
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
    public boolean onSingleTapConfirmed(MotionEvent e) {
        fragment.hideCardThumbnailList(null);
        return true;
    }

    /**
     * Hides the card list on a swipe to the right.
     *
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onSwipeRight(MotionEvent e1, MotionEvent e2) {
        fragment.hideCardThumbnailList(null);
        return true;
    }

    /**
     * Shows the card list on a swipe to the left.
     *
     * @return true if the event is consumed, else false
     */
    @Override
    public boolean onSwipeLeft(MotionEvent e1, MotionEvent e2) {
        fragment.showCardThumbnailList(null);
        return true;
    }
}
