/*
 * Draws an open line through the inherited points in order, stroke only. It uses the optional
 * matrix and rotation about the centre. Fewer than two points draw nothing, and neither fill
 * colour nor fill URL is used.
 */
package com.solnoro.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.solnoro.util.ObjectPools;

public class Polyline extends PointsElement
{
    @Override
    public synchronized void draw(Canvas canvas, Matrix transform)
    {
        if (getPointCount() < 2)
        {
            return;
        }
        canvas.save();

        if (null != transform)
        {
            canvas.concat(transform);
        }
        /* update bounds */

        if (getRotation() != 0)
        {
            // The centre is computed only when a rotation needs a pivot.
            PointF c = updateCenter();
            canvas.translate(c.x, c.y);
            canvas.rotate(getRotation());
            canvas.translate(-c.x, -c.y);
        }

        Paint p = ObjectPools.obtainPaint();
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setAntiAlias(true);
        p.setColor(getStrokeColor());
        p.setStrokeWidth(getStrokeWidth());
        // Stroke style only, so the open path is never closed into a filled area.
        p.setStyle(Paint.Style.STROKE);
        PointF last, current;

        last = getPoints()[0];

        Path path = ObjectPools.obtainPath();
        path.moveTo(last.x, last.y);

        // Consecutive points are joined, e.g. A, B, C gives the segments A→B and B→C.
        for (int i = 1; i < getPointCount(); i++)
        {
            current = getPoints()[i];
            path.lineTo(current.x, current.y);
        }

        /* draw current shape */
        canvas.drawPath(path, p);
        canvas.restore();

        ObjectPools.release(p);
        ObjectPools.release(path);
    }
}
