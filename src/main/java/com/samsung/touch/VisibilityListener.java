/*
 * Single callback told whether something became visible or hidden.
 */
package com.samsung.touch;

public interface VisibilityListener {

	public void onVisibilityChanged(boolean isVisible);
}
