/*
 * Reads a scale gesture's horizontal or vertical span on API 11 and later. Older versions lack
 * per-axis spans, so there both methods return the combined span.
 */
package com.solnoro.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

public class ScaleGestureCompat {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getSpanX(ScaleGestureDetector gestureDetector) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return gestureDetector.getCurrentSpanX();
        } else {
            return gestureDetector.getCurrentSpan();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getSpanY(ScaleGestureDetector gestureDetector) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return gestureDetector.getCurrentSpanY();
        } else {
            return gestureDetector.getCurrentSpan();
        }
    }
}
