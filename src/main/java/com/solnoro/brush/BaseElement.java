/*
 * Adds rotation and aspect-ratio handling for simple shapes. Parsing turns preserveAspectRatio
 * into the clipped flag and reads the first number after "rotate(" as degrees, which it stores as
 * radians. Export writes both back and merges them with the parent's attributes. When clipped,
 * scaling uses the average of the two factors, and transformed bounds grow by the stroke width
 * before they are rotated.
 */
package com.solnoro.brush;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.svg.element.ShapeElement;
import com.solnoro.util.NumberParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class BaseElement extends ShapeElement
{
    @Override
    public Map<String, String> getExtraAttributes()
    {
        Map<String, String> attr = new HashMap<>();

        // Export writes "xMidYMid" for any clipped element, and parsing treats every value except
        // "none" as clipped.
        String preserveOption = isClipped() ? "xMidYMid" : "none";
        float centerX = getX() + getWidth()/2;
        float centerY = getY() + getHeight()/2;

        // Rotation is held in radians and truncated to whole degrees here, e.g. 0.5 rad gives
        // 28.6, written as 28.
        int rotAngle = (int)(getRotation()*180/Math.PI);

        // %4d pads each number to four characters, e.g. "rotate(  28,  150,   75)".
        // parseAttributes trims this padding before it reads the angle.
        String transformAngle = String.format(Locale.US,
                "rotate(%4d, %4d, %4d)",
                rotAngle, (int)centerX, (int)centerY);
        attr.put("transform",      transformAngle);
        attr.put("preserveAspectRatio", preserveOption);
        // Parent entries are merged last, so a parent key with the same name replaces these
        // values.
        attr.putAll(super.getExtraAttributes());

        return attr;
    }

    @Override
    public void scaleAround(float sx, float sy, PointF pivot)
    {
        /* fix ratio if we use PreserveAspectRatio YES */
        if (clipped)
        {
            // Averaging keeps the shape's proportions, e.g. sx 2 and sy 1 both become 1.5.
            sx = sy = (sx+sy)/2;
        }
        super.scaleAround(sx, sy, pivot);
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {
        String preservedValue = attributes.getValue("", "preserveAspectRatio");

        // Resetting first means an element with no preserveAspectRatio attribute is not clipped.
        setClipped(false);
        if (preservedValue != null)
        {
            setClipped(preservedValue.equals("none") ? false : true);
        }

        /* parse transform attributes */
        setRotation(0);
        String transform = attributes.getValue("", "transform");
        /* parse string rotate(0, 0, 0) */
        if (null != transform && transform.contains("rotate("))
        {
            // Example: "rotate(  30, 10, 10)" becomes "30, 10, 10)" after substring and trim. The
            // split (limit 2, on whitespace, comma or ')') yields "30", and 30*π/180 ≈ 0.5236 rad.
            // Only the angle is read; the centre values are ignored.
            int rotateIndex = transform.indexOf("rotate(") + "rotate(".length();
            setRotation((float)(NumberParser.parseFloat(transform.substring(rotateIndex).trim().split("[\\s,)]", 2)[0]) * Math.PI/180));
        }

        /* update center */
        updateCenter();
        /* Note: this one should be called at the end*/
        super.parseAttributes(attributes);
    }

    @Override
    public RectF computeTransformedBounds()
    {
        RectF rect = computeBounds();
        // A negative inset grows each side outward by the stroke width.
        rect.inset(-getStrokeWidth(), -getStrokeWidth());
        return rotatedRect(rect);
    }
}
