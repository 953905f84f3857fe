package cool.writeon.lovely.image;

import android.graphics.PointF;

public class GeometryUtils {
    /**
     * @return the direction from one point to another, in degrees (0 = rightwards, ±180 = leftwards)
     */
    public static double calculateAngle(PointF from, PointF to) {
        return Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
    }
}
