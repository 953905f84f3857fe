/*
 * Relays gestures from a GestureDetector to the owning WRKView. Double taps and long presses go to
 * every registered WRKViewGestureListener, and down events go to view.onDown. A single tap that
 * view.onSingleTap reports as handled also clears the event view's current path.
 */
package com.solnoro.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solnoro.util.Logger;

class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final WRKView view;

    GestureListener(WRKView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Logger.debug("WRKView", "WRKView gesture onDoubleTap");
        for (final WRKView.WRKViewGestureListener listener : view.mWRKViewGestureListeners) {
            listener.onDoubleTap(e);
        }

        // Returning false leaves the double tap unconsumed after all listeners have run.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The view's own onDown result is returned to the detector unchanged.
        return view.onDown(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        for(WRKView.WRKViewGestureListener listener : view.mWRKViewGestureListeners) {
            listener.onLongPress(e);
        }

        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (view.onSingleTap(e)) {
            view.mEventView.clearCurrentPath();
        }

        Logger.debug("WRKView", "WRKView gesture onSingleTapUp");
        return false;
    }

}
