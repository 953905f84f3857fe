/*
 * An element that draws a bitmap. The factory places it at a point with the bitmap's pixel size
 * and marks it clipped, so scaling keeps the image's proportions. Drawing applies the optional
 * matrix and rotation about the centre, then stretches the bitmap into the transformed bounds.
 * Export returns no extra attributes, and parsing reads nothing.
 */
package com.solnoro.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.solnoro.svg.element.ShapeElement;
import com.solnoro.util.Logger;

import java.util.Map;

import org.xml.sax.Attributes;

public class ImageElement extends ShapeElement
{
    private Bitmap bitmap;

    public ImageElement()
    {

    }

    public static ImageElement create(Bitmap bitmap, PointF point)
    {
        if (null == bitmap)
        {
            // A null bitmap gives no element, so callers must check the result.
            return null;
        }
        ImageElement el = new ImageElement();
        el.bitmap = bitmap;
        el.setX(point.x);
        el.setY(point.y);
        el.setWidth(bitmap.getWidth());
        el.setHeight(bitmap.getHeight());
        // Clipped, so later scaling averages the two factors.
        el.setClipped(true);
        el.invalidateCache();
        return el;
    }
    @Override
    public Map<String, String> getExtraAttributes() {
        return null;
    }

    @Override
    public void scaleAround(float sx, float sy, PointF pivot)
    {
        /* fix ratio if we use PreserveAspectRatio YES */
        if (clipped)
        {
            // For example, factors 1.2 and 0.8 both become 1.0.
            sx = sy = (sx+sy)/2;
        }
        super.scaleAround(sx, sy, pivot);
    }

    @Override
    public synchronized void draw(Canvas canvas, Matrix transform)
    {
        /* draw current shape */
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

        if (bitmap != null)
        {
            // A null source rect draws the whole bitmap scaled into the destination, and a null
            // paint uses default settings.
            canvas.drawBitmap(bitmap, null, computeTransformedBounds(), null);
        }
        else
        {
            // An element made with the no-argument constructor has no bitmap and only logs this.
            Logger.info("NImageElement", "Can't get image");
        }
        canvas.restore();
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {

    }
}
