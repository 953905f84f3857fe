/*
 * Consumes every touch event by returning true, so the view's onTouchEvent never runs.
 */
package cool.writeon.lovely.image;

import android.view.MotionEvent;
import android.view.View;

final class TouchConsumer implements View.OnTouchListener {

    @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
