/*
 * Models an ellipse as its bounding box. Parsing turns cx, cy, rx and ry into x, y, width and
 * height, and export turns them back with one decimal. Drawing applies the optional matrix and
 * rotates about the centre. It then fills and/or strokes the oval, and for a fill URL clips to the
 * oval and lets the parent draw its content.
 */
package com.solnoro.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.solnoro.util.NumberParser;
import com.solnoro.util.ObjectPools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class Ellipse extends BaseElement
{
    @Override
    public Map<String, String> getExtraAttributes()
    {
        Map<String, String> attr = new HashMap<>();
        // Centre and radii come from the box, e.g. x 10 and width 40 give cx "30.0" and rx "20.0".
        attr.put("cx", String.format(Locale.US, "%.1f", getX() + getWidth()/2));
        attr.put("cy", String.format(Locale.US, "%.1f", getY() + getHeight()/2));
        attr.put("rx", String.format(Locale.US, "%.1f", getWidth()/2));
        attr.put("ry", String.format(Locale.US, "%.1f", getHeight()/2));

        attr.putAll(super.getExtraAttributes());

        return attr;
    }

    @Override
    public synchronized void draw(Canvas canvas, Matrix transform)
    {
        canvas.save();

        if (null != transform)
        {
            canvas.concat(transform);
        }

        /* update bounds */
        PointF c = updateCenter();

        // Translating to the centre, rotating and translating back pivots the rotation on the
        // shape's centre instead of the canvas origin.
        if (getRotation() != 0)
        {
            canvas.translate(c.x, c.y);
            canvas.rotate(getRotation());
            canvas.translate(-c.x, -c.y);
        }

        /* draw current shape */
        Paint paint = ObjectPools.obtainPaint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(getStrokeWidth());
        /* Integer.MIN_VALUE marks "no fill" */
        if (getFillColor() != Integer.MIN_VALUE)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getFillColor());
            canvas.drawOval(getBounds(), paint);
        }
        // With no fill the outline is always drawn; with a fill it is drawn only when a stroke
        // colour is set.
        if (getFillColor() == Integer.MIN_VALUE || getStrokeColor() != Integer.MIN_VALUE)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(getStrokeColor());
            canvas.drawOval(getBounds(), paint);
        }

        if (getFillUrl() != null)
        {
            // The clip is added inside the save at the top, so the restore below removes it before
            // any later drawing.
            Path path = ObjectPools.obtainPath();
            path.addOval(getBounds(), Path.Direction.CW);
            canvas.clipPath(path);
            super.draw(canvas, transform);
            ObjectPools.release(path);
        }

        // Restore comes before the pooled paint is returned, and both are handled on every path
        // through the method.
        canvas.restore();
        ObjectPools.release(paint);
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {
        /* parse style attribute first */
        super.parseAttributes(attributes);

        // Example: cx 50, cy 40, rx 20, ry 10 give x 30, y 30, width 40, height 20.
        float radiusX = NumberParser.parseFloat(attributes.getValue("", "rx"));
        float radiusY = NumberParser.parseFloat(attributes.getValue("", "ry"));
        float centerX = NumberParser.parseFloat(attributes.getValue("", "cx"));
        float centerY = NumberParser.parseFloat(attributes.getValue("", "cy"));

        setX(centerX - radiusX);
        setY(centerY - radiusY);
        setWidth(2 * radiusX);
        setHeight(2 * radiusY);
        // The box is set only after super.parseAttributes has run, so the cache is invalidated
        // once the new geometry is in place.
        invalidateCache();
    }
}
