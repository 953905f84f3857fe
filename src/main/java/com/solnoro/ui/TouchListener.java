/*
 * Routes S Pen and finger touches to the view's onTouchEvent and tracks which input is active in
 * mTouchMode. Switching input resets the current stroke. A switch to finger also sets
 * mSpenJustChangedToFingerTouch, which makes ScaleListener refuse zooming, and calls
 * delayFingerTouch with a 100 ms delay. Finger touches are swallowed while
 * mSPenShouldDelayFingerTouch is set by hover or detach handling.
 */
package com.solnoro.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solnoro.util.Logger;
import com.samsung.spensdk.applistener.SPenTouchListener;

/**
 * This listener is called by SPen library when user starts touching input with SPen
 */
class TouchListener implements SPenTouchListener {
    final WRKEventView view;

    TouchListener(WRKEventView view) {
        this.view = view;
    }

    @Override
    public boolean onTouchPen(final View eventView, final MotionEvent event) {
        if (view.mTouchMode != WRKEventView.TOUCH_MODE_SPEN) {
            view.mTouchMode = WRKEventView.TOUCH_MODE_SPEN;
            view.resetCurrentStroke(event);
        }

        // Side scrolling stays off during a pen stroke unless the stroke starts inside one of the
        // three scroll-bound rects; lifting the pen turns it back on.
        view.mCanSideScroll = false;
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (view.mScrollBoundHorizontal.contains(event.getX(), event.getY())
                        || view.mScrollBoundHorizontalTop.contains(event.getX(), event.getY())
                        || view.mScrollBoundVertical.contains(event.getX(), event.getY())) {
                    view.mCanSideScroll = true;
                }

                view.resetSPenHoverIcon();
                break;
            case MotionEvent.ACTION_UP:
                view.mCanSideScroll = true;
                break;
        }

        return view.onTouchEvent(event);
    }

    @Override
    public boolean onTouchPenEraser(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onTouchPenEraser");
        // Returning false leaves eraser-tip touches unhandled.
        return false;
    }

    @Override
    public boolean onTouchFinger(View eventView, MotionEvent event) {
        if (view.mSPenShouldDelayFingerTouch) {
            // Returning true consumes the finger event without passing it to the view.
            return true;
        }

        if (view.mTouchMode != WRKEventView.TOUCH_MODE_FINGER) {
            view.mSpenJustChangedToFingerTouch = true;
            view.delayFingerTouch(WRKEventView.MESSAGE_SPEN_JUST_CHANGE_TO_FINGER_TOUCH, 100);

            view.mTouchMode = WRKEventView.TOUCH_MODE_FINGER;
            view.resetCurrentStroke(event);
        }

        return view.onTouchEvent(event);
    }

    @Override
    public void onTouchButtonDown(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onTouchButtonDown");
    }

    @Override
    public void onTouchButtonUp(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onTouchButtonUp");
    }
}
