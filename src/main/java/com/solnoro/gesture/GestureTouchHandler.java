package com.solnoro.gesture;

import android.view.View;

/**
 * A touch listener whose gesture detectors can be registered and reset.
 */
public interface GestureTouchHandler extends View.OnTouchListener {

    public void addListener(TouchGestureListener listener);

    public void reset();
}
