/*
 * Draws a closed polygon from the inherited points, and draws nothing with fewer than three. It
 * builds one path that returns to the first point. It fills and/or strokes that path under the
 * optional matrix and rotation about the centre, then clips to it for fill-URL content.
 */
package com.solnoro.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.solnoro.util.ObjectPools;

public class Polygon extends PointsElement
{
    @Override
    public synchronized void draw(Canvas canvas, Matrix transform)
    {
        // Two points cannot enclose an area, so the method returns before saving the canvas.
        if (getPointCount() < 3)
        {
            return;
        }
        canvas.save();

        if (null != transform)
        {
            canvas.concat(transform);
        }


        /* update bounds */
        PointF c = updateCenter();

        if (getRotation() != 0)
        {
            canvas.translate(c.x, c.y);
            canvas.rotate(getRotation());
            canvas.translate(-c.x, -c.y);
        }

        /* draw shape */
        Paint p = ObjectPools.obtainPaint();
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(getStrokeColor());
        p.setAntiAlias(true);
        p.setStrokeWidth(getStrokeWidth());

        PointF last = getPoints()[0];
        Path path = ObjectPools.obtainPath();
        // The pooled path is cleared so segments left from earlier use are not drawn again.
        path.reset();
        path.moveTo(last.x, last.y);

        for (int i = 1; i < getPointCount(); i++)
        {
            PointF current = getPoints()[i];
            path.lineTo(current.x, current.y);
            // On the last point a segment is added back to the first, e.g. A, B, C gives A→B→C→A.
            if (i == getPointCount() - 1)
            {
                path.lineTo(getPoints()[0].x, getPoints()[0].y);
            }
        }

        /* Integer.MIN_VALUE marks "no fill" */
        if (getFillColor() != Integer.MIN_VALUE)
        {
            p.setColor(getFillColor());
            p.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, p);
        }
        // Same rule as the other shapes: the outline is always drawn when there is no fill, and
        // with a fill only when a stroke colour is set.
        if (getFillColor() == Integer.MIN_VALUE || getStrokeColor() != Integer.MIN_VALUE)
        {
            p.setColor(getStrokeColor());
            p.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, p);
        }

        if (getFillUrl() != null)
        {
            // The clip lives inside the save, and the path is returned to the pool only after the
            // restore.
            canvas.clipPath(path);
            super.draw(canvas, transform);
        }

        canvas.restore();
        ObjectPools.release(p);
        ObjectPools.release(path);

    }
}
