package com.solnoro.gesture;

import android.view.MotionEvent;

/**
 *
 * A touch-event processor that performs gesture detection on {@link MotionEvent} processed by it. It identifies
 * the type of gesture on the incoming touch-events and communicates this information to interested
 * components through the {@link GestureListener} interface.
 *
 */
public interface TouchGestureListener {

	/**
	 * Process the motion-event that has been presented to the gesture detector.
	 * @param elapsedTime Event time in milliseconds.
	 * @param event The motion event
	 * @param finale <code>true</code> if the event is a finale motion-event.
	 * @return <code>true</code> if a gesture had been detected from the motion event. <code>false</code> otherwise.
	 */
	public boolean onTouchEvent(long elapsedTime, MotionEvent event, boolean finale);
}
