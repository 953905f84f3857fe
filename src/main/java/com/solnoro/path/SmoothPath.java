/*
 * Turns a stream of input points into a smoothed stroke held in fixed 512-slot arrays of points,
 * Bezier control points and widths. addPoint is the main entry: it drops points too close to the
 * last one, stores the mean of the newest three raw points, and recomputes control points over the
 * last three stored points. It then either updates a per-point width (filled brushes) or extends
 * the drawn path by one segment. appendPoint and addPointMerged feed the same arrays. reset
 * returns everything to an empty stroke. getBounds scans the stored points whenever the
 * transformed flag is set.
 */
package com.solnoro.path;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.brush.Brush;
import com.solnoro.util.GeometryUtils;
import com.solnoro.util.Logger;

import java.util.Arrays;
import java.util.Locale;

public class SmoothPath extends Brush {
    private Object cache = null;

    /**
     * The last three accepted raw input points, newest at index 2; addPoint shifts them left by
     * one each time it accepts a point.
     */
    protected PointF[] recentPoints;
    /**
     * Scratch point reused by addPoint for the mean of the recent points; its value is copied into
     * points, so the stored entries never alias it.
     */
    PointF average;

    /**
     * Three-slot windows over the newest three entries of points, ctrl1 and ctrl2, passed to
     * computeBezierControls; they are created when the first point of a stroke is added.
     */
    private PointF[] pointBuf;
    private PointF[] ctrl1Buf;
    private PointF[] ctrl2Buf;

    public SmoothPath() {
        super();

        transformed = false;
        recentPoints = new PointF[3];
        // A stroke holds at most 511 points, because addPoint and appendPoint refuse a point once
        // pointCount + 1 reaches 512.
        points = new PointF[512];
        ctrl1 = new PointF[512];
        ctrl2 = new PointF[512];
        widths = new float[512];
        average = new PointF();
        // reset zeroes average, so this call must stay after average is created.
        reset();
    }

    /**
     * Appends only the newest segment to path. One point gives a zero-length line so a single tap
     * still draws. Two points give a straight line. From three points on, it draws a cubic from
     * the previous point using the control points stored at the previous index.
     */
    private void drawSegment() {
        final int npointer = pointCount;
        final int ncurrent = pointCount - 1;

        switch (npointer) {
            case 0:
                break;

            case 1:
                path.moveTo(points[ncurrent].x, points[ncurrent].y);
                path.lineTo(points[ncurrent].x, points[ncurrent].y);
                break;

            default:
                if (npointer < 3) {
                    path.moveTo(points[ncurrent - 1].x, points[ncurrent - 1].y);
                    path.lineTo(points[ncurrent].x, points[ncurrent].y);
                } else {
                    path.moveTo(points[ncurrent - 1].x, points[ncurrent - 1].y);
                    path.cubicTo(ctrl1[ncurrent - 1].x, ctrl1[ncurrent - 1].y,
                            ctrl2[ncurrent - 1].x, ctrl2[ncurrent - 1].y,
                            points[ncurrent].x, points[ncurrent].y);
                }
                break;
        }
    }

    /**
     * Fills null slots with new instances of the array's component type through reflection, with
     * start clamped to 0 and end to the array length; a reflection failure is printed and leaves
     * that slot null.
     */
    private <T> void allocateEntries(T[] entries, int start, int end) {
        if (entries == null)
            return;

        if (start < 0)
            start = 0;

        if (end > entries.length)
            end = entries.length;

        final Class type = entries.getClass().getComponentType();
        // the index only advances past entries that were allocated here
        int index = 0;
        for (; start < end; start++) {
            try {
                if (entries[index] == null)
                    entries[index++] = (T) type.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public PointF[] getPoints() {
        return this.points;
    }

    public int getPointCount() {
        return pointCount;
    }

    /**
     * Keeps the allocated PointF objects for reuse and zeroes the widths. Bounds and path are
     * dropped rather than cleared; getBounds creates a new RectF when asked.
     */
    public void reset() {
        if (this.points != null)
            allocateEntries(this.points, 0, this.points.length);

        if (this.ctrl1 != null)
            allocateEntries(this.ctrl1, 0, this.ctrl1.length);

        if (this.ctrl2 != null)
            allocateEntries(this.ctrl2, 0, this.ctrl2.length);

        if (this.recentPoints != null)
            allocateEntries(this.recentPoints, 0, this.recentPoints.length);

        if (this.widths != null)
            Arrays.fill(this.widths, 0);

        average.set(0, 0);
        pointCount = 0;
        transformed = false;
        bounds = null;
        path = null;
    }

    @Override
    public void refreshControls() {

    }

    /**
     * Sets the width at the newest point from the distance d to the previous point as strokeWidth
     * * atan(strokeWidth / d), so wider gaps (faster strokes) give thinner lines and widths stay
     * below strokeWidth * pi / 2.
     */
    public void updateWidths() {
        final int npointer = pointCount;
        final int ncurrent = pointCount - 1;

        // With zero or one point there is nothing to measure from, so the first width is the plain
        // stroke width.
        if (npointer <= 1) {
            widths[0] = strokeWidth;
        } else {
            switch (brushType) {
                case 2:
                case 6: {
                    // denominator - d1 = distance(P0, P1)
                    final float alpha = widthExponentAt(pointCount);
                    // For example, strokeWidth 2 and d 2 give a ratio of 1; with alpha 1 that is 2
                    // * atan(1), about 1.57.
                    final float tempWidth = strokeWidth / GeometryUtils.distance(points[ncurrent], points[ncurrent - 1]);
                    widths[ncurrent] = (float) (strokeWidth * Math.atan(Math.pow(tempWidth, alpha)));
                    break;
                }
                default: {
                    final float width = strokeWidth / GeometryUtils.distance(points[ncurrent], points[ncurrent - 1]);
                    widths[ncurrent] = (float) (strokeWidth * Math.atan(width));
                    break;
                }
            }
        }
    }

    public boolean addPoint(PointF point) {
        // Rejects the point once 511 are stored, leaving the last slot unused.
        if (pointCount + 1 >= 512)
            return false;

        average.set(0, 0);

        // A point must lie more than half the stroke width from the last stored point: with
        // strokeWidth 4, a point 1.5 away is refused and 2.5 away is accepted.
        boolean canAdd = pointCount < 1 || GeometryUtils.distance(point, points[pointCount - 1]) > strokeWidth / 2;
        if (!canAdd) {
            Logger.debug("NPath", "Don't add this point - " + point.x + "," + point.y);
            return false;
        }

        recentPoints[0] = recentPoints[1];
        recentPoints[1] = recentPoints[2];
        recentPoints[2] = point;
        // Averages only as many raw points as exist: pointCount 0 uses the new point alone, 1 uses
        // two, and 2 or more use all three, so raw points (0,0), (3,0), (6,3) store (3,1).
        int start = 2 - Math.min(2, pointCount);
        int nGot = 0;

        for (int i = 2; i >= start; i--) {
            average.x += recentPoints[i].x;
            average.y += recentPoints[i].y;
            nGot++;
        }

        average.x /= nGot;
        average.y /= nGot;

        if (points[pointCount] == null)
            points[pointCount] = new PointF();

        points[pointCount++].set(average);

        // arraycopy copies references, so the buffers share the PointF objects of the newest three
        // entries, and in-place changes to those objects show up in points, ctrl1 and ctrl2.
        if (pointCount >= 3) {
            final int offset = pointCount - 3;
            System.arraycopy(points, offset, pointBuf, 0, 3);
            System.arraycopy(ctrl1, offset, ctrl1Buf, 0, 3);
            System.arraycopy(ctrl2, offset, ctrl2Buf, 0, 3);
            computeBezierControls(pointBuf, 3, ctrl1Buf, ctrl2Buf);
        }

        // The first point of a stroke resets the path before drawSegment issues its moveTo, and it
        // allocates the buffers that the three-point branch above needs later.
        if (pointCount == 1) {
            resetPath();

            if (pointBuf == null)
                pointBuf = new PointF[3];

            if (ctrl1Buf == null)
                ctrl1Buf = new PointF[3];

            if (ctrl2Buf == null)
                ctrl2Buf = new PointF[3];
        }

        if (isFilled())
            updateWidths();
        else {
            drawSegment();
            invalidateCache();
        }

        setTransformed(true);
        return true;
    }

    @Override
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    /**
     * If the new point lies within half the stroke width of the last stored point, that stored
     * point is dropped and the new one is added in its place; otherwise this behaves like
     * addPoint.
     */
    public void addPointMerged(PointF point) {
        switch (pointCount) {
            case 0:
                addPoint(point);
                break;

            default:
                if (GeometryUtils.distance(points[pointCount - 1], point) < strokeWidth / 2)
                    pointCount--;

                addPoint(point);
                break;
        }
        // Marks the stroke changed even when addPoint refused the point.
        setTransformed(true);
    }

    /**
     * Stores the point as given, with no spacing check, averaging, control points, width or
     * drawing.
     */
    public void appendPoint(PointF point) {
        if (pointCount + 1 >= 512)
            return;

        if (points[pointCount] == null)
            points[pointCount] = new PointF();

        points[pointCount++].set(point);
        setTransformed(true);
    }

    @Override
    public RectF getBounds() {
        if (bounds == null)
            bounds = new RectF();

        // Bounds are recomputed only while the transformed flag is set and points exist; otherwise
        // the previous rectangle, or an empty new one, is returned as is. The flag is not cleared
        // here, so every call while it is set rescans all points.
        if (pointCount > 0 && isTransformed()) {
            float minx = points[0].x;
            float miny = points[0].y;

            float maxx = points[0].x;
            float maxy = points[0].y;

            for (int i = 0; i < pointCount; i++) {
                if (minx > points[i].x)
                    minx = points[i].x;

                if (miny > points[i].y)
                    miny = points[i].y;

                if (maxx < points[i].x)
                    maxx = points[i].x;

                if (maxy < points[i].y)
                    maxy = points[i].y;
            }
            this.x = minx;
            this.y = miny;
            this.width = maxx - minx;
            this.height = maxy - miny;
            bounds.set(x, y, x + this.width, y + this.height);
        }
        return bounds;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Uses the US locale so the decimal separator is always a dot, giving for example
        // "|(1.50,2.00)|(3.00,4.25)".
        for (int i = 0; i < pointCount; i++)
            sb.append(String.format(Locale.US, "|(%.2f,%.2f)", points[i].x, points[i].y));
        return sb.toString();
    }
}
