package com.solnoro.gesture;

import android.graphics.Point;
import android.graphics.PointF;

import com.solnoro.util.BitmapUtils;
import com.solnoro.util.GeometryUtils;

import java.util.List;

/**
 * Recognizes a two-finger scroll, where the fingers move while their distance stays nearly
 * constant, unlike a pinch, and reports each step of the primary finger, plus a velocity once
 * ended.
 */
public class ScrollGestureDetector extends BaseGestureDetector {

	private final int minDurationMs = 20;
	private final float maxSpreadChange = BitmapUtils.dpToPx(80);

    private static final float FLICK_MIN_VELOCITY = 1000;

	public ScrollGestureDetector(GestureListener listener) {
        super(listener);
	}

    @Override
    protected GestureType getGestureType() {
        return GestureType.SCROLL_GESTURE;
    }

    @Override
    protected boolean detectGesture(List<Point> primaryPoints,
            List<Point> secondaryPoints, long beginMs, long endMs, boolean finale) {
        float distanceBegin = GeometryUtils.distance(primaryPoints.get(0), secondaryPoints.get(0));
        float distanceEnd = GeometryUtils.distance(primaryPoints.get(primaryPoints.size() - 1), secondaryPoints.get(secondaryPoints.size() - 1));
        // Requires over 20 ms since the start, a spread change under 80 dp, and two primary points
        // so the size-2 index is valid.
        if((System.currentTimeMillis() - beginMs) > minDurationMs && (Math.abs(distanceEnd - distanceBegin) < maxSpreadChange) && primaryPoints.size() > 1) {
            Point previousPoint = primaryPoints.get(primaryPoints.size() - 2);
            Point lastPoint = primaryPoints.get(primaryPoints.size() - 1);
            Point firstPoint = primaryPoints.get(0);
            PointF velocity = null;
            long currentTimeMillis = System.currentTimeMillis();
            // While ongoing, a downward primary speed over 1000 px/s after 200 ms also signals the
            // tool bar, e.g. 300 px in 250 ms gives 1200.
            if(endMs != 0) {
                // Pixels per second over the whole gesture: a 300 px move in 300 ms gives 1000.
                float velX = (lastPoint.x - firstPoint.x) * 1000 / (float)(endMs - beginMs);
                float velY = (lastPoint.y - firstPoint.y) * 1000 / (float)(endMs - beginMs);
                velocity = new PointF(velX, velY);
            } else if(((lastPoint.y - firstPoint.y) * 1000 / (float)(currentTimeMillis - beginMs) > FLICK_MIN_VELOCITY)
                    && (currentTimeMillis - beginMs > 200)) {
                // Check for possible tool-bar gesture.
                notifyListeners(GestureType.SHOW_TOOL_BAR_GESTURE, new Point(firstPoint.x - lastPoint.x, firstPoint.y - lastPoint.y), null, endMs != 0);
            }
            // Delta is previous minus last, so moving down 10 px yields y = -10; the tag is the
            // velocity, null while ongoing.
            notifyListeners(getGestureType(), new Point(previousPoint.x - lastPoint.x, previousPoint.y - lastPoint.y), velocity, endMs != 0);
            return true;
        }
        return false;
    }
}
