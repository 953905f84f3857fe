package com.samsung.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * An interface implemented to intercept a {@link MotionEvent touch event}.
 *
 */
public interface TouchInterceptor {

	/**
	 * Presents an event to the interceptor for preview.
	 *
	 * @param view
	 *            The view that received the event.
	 * @param event
	 *            The motion event.
	 */
	public boolean onTouchPreview(View view, MotionEvent event);

	/**
	 * Presents a consequent move event to the interceptor for preview.
	 *
	 * @param view
	 *            The view that received the event.
	 * @param event
	 *            The motion event.
	 */
	public boolean onTouchPreviewMove(View view, MotionEvent event);

	/**
	 * Presents the finale event to the interceptor for preview.
	 *
	 * @param view
	 *            The view that received the event.
	 * @param event
	 *            The motion event.
	 */
	public boolean onTouchPreviewEnd(View view, MotionEvent event);

	/**
	 * Called when the stream of motion events is consumed.
	 *
	 * @param view
	 *            The view that received the event.
	 * @param event
	 *            The motion event.
	 */
	public void onTouchConsumed(View view, MotionEvent event);

	/**
	 * Called when the stream of motion events is cancelled.
	 *
	 * @param view
	 *            The view that received the event.
	 * @param event
	 *            The motion event.
	 */
	public void onTouchCancelled(View view, MotionEvent event);
}
