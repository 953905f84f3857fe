/*
 * Holds shape children and forwards every transform to them instead of storing one of its own.
 * Bounds and centre are recomputed from the union of the children on each call. The clipped flag
 * comes from preserveAspectRatio and defaults to true when the attribute is absent. draw renders
 * each visible child inside its own save/restore. clone rebuilds the type and clones each child.
 */
package com.solnoro.brush;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.svg.element.ShapeElement;
import com.solnoro.svg.element.XmlNode;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class Group extends ShapeElement
{
    /**
     * Reused RectF that getBounds overwrites on every call, so callers share this one instance.
     */
    private RectF bounds;
    /**
     * Reused RectF holding the union of the visible children's transformed bounds, written under
     * the object's lock.
     */
    private RectF visibleBounds;

    private boolean preserveAspectRatio = true;
    private String type;

    public String getType() {
        return type;
    }

    public Group()
    {
        super();
    }

    @Override
    public Map<String, String> getExtraAttributes()
    {
        Map<String, String> attr = new HashMap<>();
        // A group without a type is exported as "type-normal".
        attr.put("type", getType() != null ? getType() : "type-normal");
        // Only these two keys are returned; unlike BaseElement, the parent's extra attributes are
        // not merged in.
        attr.put("preserveAspectRatio", isClipped() ? "xMidYMid" : "none");

        return attr;
    }

    @Override
    public void scale(float sx, float sy)
    {
        // Every child, hidden ones included, is scaled about the group's current centre. No
        // averaging happens here; setBounds averages before it calls scale.
        PointF center = updateCenter();
        for (XmlNode child : getChildren())
        {
            if (child instanceof ShapeElement)
            {
                ShapeElement element = (ShapeElement)child;
                element.scaleAround(sx, sy, center);
            }
        }
    }

    /** scale around the center */
    @Override
    public void scaleAround(float sx, float sy, PointF center)
    {
        if (isClipped())
        {
            // When clipped, both axes get the mean, e.g. 2 and 1 become 1.5.
            sx = sy = (sx+sy)/2;
        }

        for (XmlNode child : getChildren())
        {
            if (child instanceof ShapeElement)
            {
                ShapeElement el = (ShapeElement)child;
                // Hidden children are left unscaled here, unlike in scale.
                if (!el.isHidden())
                {
                    el.scaleAround(sx, sy, center);
                }
            }
        }
    }

    @Override
    public synchronized void draw(Canvas canvas, Matrix transform)
    {
        if (isHidden())
        {
            return;
        }
        for (XmlNode child : getChildren())
        {
            // The cast assumes every child is a ShapeElement; any other XmlNode child would throw
            // ClassCastException.
            ShapeElement currentShape = (ShapeElement)child;
            if (currentShape.isHidden())
            {
                continue;
            }
            // Each child gets its own save/restore, so canvas changes it leaves behind do not
            // reach its siblings.
            canvas.save();


            currentShape.draw(canvas, transform);
            canvas.restore();

        }
    }

    @Override
    public void setBounds(RectF rect)
    {
        /* Here we should consider not only the position but also the scale ratio */
        RectF r = computeTransformedBounds();
        // The factors are the target size over the current transformed size, e.g. bounds 100x50
        // and rect 200x150 give 2 and 3, averaged to 2.5 when clipped. With zero-width bounds the
        // float division gives infinity or NaN.
        float sx = rect.width()/r.width();
        float sy = rect.height()/r.height();
        if (isClipped())
        {
            sx = sy = (sx+sy)/2;
        }
        scale(sx, sy);

        // Positioning runs after scaling, so the scaled group's top-left lands on rect.left and
        // rect.top.
        setPosition(new PointF(rect.left, rect.top));
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {
        /* parse style should be first */
        setType(attributes.getValue("", "type"));

        String ratio = attributes.getValue("", "preserveAspectRatio");
        // Defaults to true when the attribute is absent, the opposite of BaseElement's default.
        setClipped(true);
        if (ratio != null)
        {
            setClipped(ratio.equals("none") ? false : true);
        }
        /* parse other attributes, children, etc ... */
        super.parseAttributes(attributes);
    }

    @Override
    public String getStyle()
    {
        // Groups carry no style of their own.
        return "";
    }

    @Override
    public void translate(PointF offset)
    {
        /* translate its children */
        for (XmlNode child : getChildren())
        {
            ShapeElement el = (ShapeElement)child;
            el.translate(offset);
        }
        /* translate itself */
        if(center == null)
        {
            RectF rect = getBounds();
            center = new PointF(rect.left + (rect.right - rect.left)/2, rect.top + (rect.bottom - rect.top)/2);
        }
        center = new PointF(center.x + offset.x, center.y + offset.y);
    }

    @Override
    public void setPosition(PointF point)
    {
        RectF rect = getBounds();
        // Example: bounds left 10, top 20 and point (50, 70) give an offset of (40, 50), which is
        // applied to each shape child.
        PointF offset = new PointF(point.x - rect.left, point.y - rect.top);
        for (XmlNode child: getChildren())
        {
            if (child instanceof ShapeElement)
            {
                ((ShapeElement)child).translate(offset);
            }
        }
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public PointF updateCenter()
    {
        RectF rect = getBounds();
        float centerX = rect.left + rect.width()/2;
        float centerY = rect.top + rect.height()/2;
        // The centre is stored via setCenter as well as returned.
        setCenter(new PointF(centerX, centerY));
        return getCenter();
    }

    @Override
    public RectF getBounds()
    {
        if (bounds == null)
        {
            bounds = new RectF();
        }

        // setEmpty followed by union makes the first child's rect the starting value. An empty
        // group returns an empty rect, and hidden children are still included.
        bounds.setEmpty();
        for (XmlNode child : getChildren())
        {
            ShapeElement el = (ShapeElement)child;
            bounds.union(el.getBounds());
        }

        return bounds;
    }

    @Override
    public RectF computeBounds()
    {
        return getBounds();
    }

    @Override
    public RectF getTransformedBounds()
    {
        // Uses the same lock as draw, so the shared rect is not rebuilt while a draw is running.
        synchronized (this)
        {
            if (visibleBounds == null)
            {
                visibleBounds = new RectF();
            }

            visibleBounds.setEmpty();
            for (XmlNode child : getChildren())
            {
                ShapeElement el = (ShapeElement) child;
                if (!el.isHidden())
                {
                    // Each child contributes its own transformed bounds; for BaseElement children
                    // these include the stroke-width growth and the rotation.
                    visibleBounds.union(el.computeTransformedBounds());
                }
            }
        }
        // The shared instance is returned after the lock is released, so a later call can
        // overwrite it.
        return visibleBounds;
    }

    @Override
    public RectF computeTransformedBounds()
    {
        return getTransformedBounds();
    }

    public void addElement(ShapeElement element) {
        addChild(element);
    }

    public void removeElement(ShapeElement element) {
        removeChild(element);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Only the type and cloned children are carried into the copy.
        Group other = new Group();
        other.setType(type);
        for (XmlNode child : getChildren())
        {
            ShapeElement el = (ShapeElement)child;
            other.addChild((ShapeElement)el.clone());
        }
        return other;
    }
}
