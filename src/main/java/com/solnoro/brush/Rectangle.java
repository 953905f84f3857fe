/*
 * An axis-aligned rectangle stored as x, y, width and height. Parsing sets these before
 * BaseElement reads rotation and aspect ratio, and export writes them with one decimal merged with
 * BaseElement's attributes. Drawing applies the optional matrix and rotation about the centre,
 * fills and/or strokes the box, and for a fill URL clips to the transformed bounds.
 */
package com.solnoro.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.solnoro.util.NumberParser;
import com.solnoro.util.ObjectPools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class Rectangle extends BaseElement
{
    @Override
    public Map<String, String> getExtraAttributes()
    {
        Map<String, String> attr = new HashMap<>();

        // One decimal place, e.g. 12.345 becomes "12.3".
        attr.put("x",       String.format(Locale.US, "%.1f", getX()));
        attr.put("y",       String.format(Locale.US, "%.1f", getY()));
        attr.put("width",   String.format(Locale.US, "%.1f", getWidth()));
        attr.put("height",  String.format(Locale.US, "%.1f", getHeight()));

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
        if (getRotation() != 0)
        {
            // The centre is computed only when rotating.
            PointF c = updateCenter();
            canvas.translate(c.x, c.y);
            canvas.rotate(getRotation());
            canvas.translate(-c.x, -c.y);
        }

        /* draw current shape */
        Paint p = ObjectPools.obtainPaint();

        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setAntiAlias(true);
        p.setStrokeWidth(getStrokeWidth());
        /* Integer.MIN_VALUE marks "no fill" */
        if (getFillColor() != Integer.MIN_VALUE)
        {
            p.setStyle(Paint.Style.FILL);
            p.setColor(getFillColor());
            // Right and bottom come from position plus size, e.g. x 10 and width 30 give right 40.
            canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), p);
        }
        if (getFillColor() == Integer.MIN_VALUE || getStrokeColor() != Integer.MIN_VALUE)
        {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(getStrokeColor());
            canvas.drawRect(getX(), getY(), getX() + getWidth(), getY() + getHeight(), p);
        }

        if (getFillUrl() != null)
        {
            // The clip uses BaseElement's transformed bounds, which extend past the rectangle by
            // the stroke width on each side.
            canvas.clipRect(computeTransformedBounds());
            super.draw(canvas, transform);
        }

        canvas.restore();
        ObjectPools.release(p);
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {
        // Geometry is set before the parent parse so BaseElement's updateCenter works from these
        // values; Ellipse does the reverse.
        setX(NumberParser.parseFloat(attributes.getValue("", "x")));
        setY(NumberParser.parseFloat(attributes.getValue("", "y")));

        setWidth(NumberParser.parseFloat(attributes.getValue("", "width")));
        setHeight(NumberParser.parseFloat(attributes.getValue("", "height")));

        updateCenter();
        super.parseAttributes(attributes);
    }
}
