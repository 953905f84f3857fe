/*
 * Callbacks for a touch's down, move and up phases; only down returns a result.
 */
package com.samsung.touch;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {

	public boolean onTouchDown(View view, MotionEvent event);
	public void onTouchMove(View view, MotionEvent event);
	public void onTouchUp(View view, MotionEvent event);
}
