/*
 * Closes the action menu of MyCardsFragment on any touch when that is the current fragment, then
 * returns false so the touch keeps its normal handling.
 */
package cool.writeon.lovely.ui;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener implements View.OnTouchListener {
    final LLovelyActivity activity;

    ActivityTouchListener(LLovelyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.currentFragment instanceof MyCardsFragment) {
            ((MyCardsFragment) activity.currentFragment).dismissActionMenu();
        }
        return false;
    }
}
