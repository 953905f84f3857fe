package com.solnoro.gesture;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers each touch to detectors in registration order; the first that reports a gesture is locked
 * in and alone receives every later event, whatever it returns, until reset clears it.
 */
public class GestureTouchDispatcher implements GestureTouchHandler {
	
	private List<TouchGestureListener> listeners = new ArrayList<TouchGestureListener>();
	private TouchGestureListener activeListener;

	@Override
	public void reset() {
		activeListener = null;
	}

	@Override
	public void addListener(TouchGestureListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean onTouch(View view, MotionEvent e) {
		boolean processed = false;
		if(activeListener != null) {
			// Time passed is the wall clock, and finale is always false here.
			return activeListener.onTouchEvent(System.currentTimeMillis(), e, false);
		}
		for(TouchGestureListener listener: listeners) {
			if(listener.onTouchEvent(System.currentTimeMillis(), e, false)) {
				processed = true;
				activeListener = listener;
				break;
			}
		}
		return processed;
	}
}
