/*
 * Feeds one shaky hand-drawn stroke into ShapeDetector and expects it to be classified as a line.
 */
package com.solnoro.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import com.solnoro.path.SmoothPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeDetectorTest {

    @Test
    public void aHandDrawnStraightStrokeIsALine() {
        SmoothPath stroke = new SmoothPath();
        // 41 points 10 apart run from x 100 to 500, with y wobbling up to 3 above and below 300.
        for (int i = 0; i <= 40; i++) {
            stroke.appendPoint(new PointF(100 + i * 10, 300 + 3 * (float) Math.sin(i * 0.7)));
        }
        ShapeDetector detector = new ShapeDetector();
        // reset comes before processStroke so the detector starts with no earlier stroke data.
        detector.reset();
        detector.processStroke(stroke);

        assertEquals(ShapeDetector.T_LINE, detector.classifyShape());
    }
}
