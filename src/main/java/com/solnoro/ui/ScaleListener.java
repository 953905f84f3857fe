/*
 * Feeds pinch-zoom gestures to the event view's listener, but refuses them while the S Pen is in
 * use or right after the switch to finger touch. Begin marks the action as a zoom and creates
 * mScaleCenter, each scale step updates it in place, and the end clears it and redraws.
 */
package com.solnoro.ui;

import android.graphics.PointF;
import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
    final WRKEventView view;

    ScaleListener(WRKEventView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (view.mSpenJustChangedToFingerTouch || view.mTouchMode == WRKEventView.TOUCH_MODE_SPEN) {
            return false;
        }
        view.mScaleCenter.set(detector.getFocusX(), detector.getFocusY());
        // The zoom scale as a whole percentage; for example, 1.234 becomes 123.
        view.mCurrentPercentage = Math.round(view.getZoomScale() * 100);
        return view.mEventViewListener.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (view.mSpenJustChangedToFingerTouch || view.mTouchMode == WRKEventView.TOUCH_MODE_SPEN) {
            return false;
        }

        view.mCurrentActionType = WRKEventView.ActionType.WRKEventViewActionZoom;
        view.mScaleCenter = new PointF(detector.getFocusX(), detector.getFocusY());
        return view.mEventViewListener.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        view.mScaleCenter = null;
        view.invalidate();
    }
}
