/*
 * Ignores every touch on the fragment's root view and returns false, so the event is not consumed.
 */
package cool.writeon.lovely.ui;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
    final MultiCategoriesIapFragment fragment;

    NoOpTouchListener(MultiCategoriesIapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //No op
        return false;
    }
}
