/*
 * Eases a float from startValue to endValue over 200 ms along a decelerating curve; callers poll
 * computeOffset and then read getCurrentValue. finished starts true, so computeOffset returns
 * false and leaves currentValue alone until an animation is active.
 */
package com.solnoro.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class ScrollAnimator {

	private boolean finished = true;

	private Interpolator interpolator;

	private long startTime;

	private int duration;

	private float startValue;

	private float endValue;

	private float currentValue;

	public ScrollAnimator(Context context) {
		interpolator = new DecelerateInterpolator();
		duration = 200;
	}

	public boolean computeOffset() {
		if (finished) {
			return false;
		}

		long systemClock = SystemClock.elapsedRealtime();
        long timePassed = systemClock - startTime;

		// A 100 ms grace period follows the duration. Between 200 and 300 ms the clamped fraction
		// holds the value at endValue while computeOffset still returns true, and after that the
		// animation is marked finished.
		if (timePassed > duration + 100) {
            finished = true;
            currentValue = endValue;
			return false;
        }

		float q = 1f * timePassed / duration;
		q = (q > 1f) ? 1f : q;
		// For example, going from 0 to 100, at 100 ms q is 0.5 and the curve gives 1 - 0.5² =
		// 0.75, so currentValue is 75.
		currentValue = startValue + (endValue - startValue) * interpolator.getInterpolation(q);
        return true;
    }

	public float getProgress() {
		long timePassed = SystemClock.elapsedRealtime() - startTime;
		// Uses the same clamped fraction as computeOffset, but reading it changes no state.
		float q = 1f * timePassed / duration;
		q = (q > 1) ? 1 : q;

		return interpolator.getInterpolation(q);
	}

	public float getCurrentValue() {
		return currentValue;
	}
}
