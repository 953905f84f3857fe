package com.solnoro.gesture;

import android.graphics.Point;

/**
 *
 * Gesture detection events.
 *
 */
public interface GestureListener {

	/**
	 * Notify about the occurrence of the gesture event.
	 * @param type The type of gesture detected.
	 * @param velocity A point describing the movement of the gesture, if applicable for the gesture type.
	 * @param tag Gesture-specific tag object.
	 * @param isFromFinalMotionEvent <code>true</code> if processing of the notified gesture occurred from a finale motion-event.
	 */
	public void onGestureDetected(GestureType type, Point velocity, Object tag, boolean isFromFinalMotionEvent);
}
