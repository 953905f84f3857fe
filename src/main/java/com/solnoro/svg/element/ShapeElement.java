/*
 * Holds the geometry and paint style of a drawable SVG element and converts between that state and
 * SVG text. Parsing reads the inline style declarations into fill, stroke, opacity, width and
 * display fields, takes a gradient reference from the fill attribute, and then lets the parent
 * read the id. getStyle and getExtraAttributes write the same state back as a style string and a
 * fill url for the parent's attribute map. Moving and resizing keep a centre point up to date, and
 * that centre is the pivot when rotation is turned into bounds. The bounds methods reuse cached
 * RectF instances, so the rectangles they return change on the next call.
 */
package com.solnoro.svg.element;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.util.Logger;
import com.solnoro.util.NumberParser;
import com.solnoro.util.ObjectPools;
import com.solnoro.util.PathUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.xml.sax.Attributes;

/**
 * Drawable element of the SVG tree with position, size, rotation, fill and stroke style.
 */
@SuppressLint("DefaultLocale")
public abstract class ShapeElement extends IdentifiedElement {

    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /**
     * Integer.MIN_VALUE marks a colour as not set. Opacity handling and style output check for it
     * before using the colour.
     */
    protected int fillColor = Integer.MIN_VALUE;
    protected int strokeColor = Integer.MIN_VALUE;
    protected float strokeWidth;
    protected float rotation;
    protected PointF center;
    protected boolean locked;
    protected boolean clipped;
    protected boolean selectable;
    protected boolean hidden;
    protected boolean cached;
    protected boolean transformed;
    protected PointF cachedCenter;
    /**
     * localBounds, transformedBounds and transformBuffer are created once and then overwritten on
     * every call that returns them.
     */
    protected RectF localBounds;
    protected RectF transformedBounds;
    private String fillUrl;
    private RectF transformBuffer;

    private void applyStyle(String style) {
        //if no stroke or fill is provided, default to not set
        fillColor = Integer.MIN_VALUE;
        strokeColor = Integer.MIN_VALUE;

        if (style != null) {
            // Declarations are split on ';' and then on ':'. Any declaration that does not give
            // exactly two parts is ignored, such as "a:b:c" or a bare "fill".
            Scanner styleScanner = new Scanner(style);
            styleScanner.useDelimiter(";");

            // Records which keys have been seen so that an opacity given before its colour can
            // still be applied. Only the opacity entries keep their value.
            Map<String, String> appliedStyles = new HashMap<>();
            while (styleScanner.hasNext()) {
                String[] parts = styleScanner.next().split(":");

                //valid style
                if (parts.length == 2) {

                    String key = parts[0].trim();
                    String value = parts[1].trim();

                    if (key.equals("display")) {
                        applyDisplay(value);
                        appliedStyles.put("display", "");
                    } else if (key.equals("fill")) {
                        applyFill(value);
                        appliedStyles.put("fill", "");
                        //we have to check if fill opacity was already set
                        if (fillColor != Integer.MIN_VALUE) {
                            applyFillOpacity(appliedStyles.get("fill-opacity") == null ? "1.0" : appliedStyles.get("fill-opacity"));
                        }
                    } else if (key.equals("fill-opacity")) {
                        // Before any fill colour is known the opacity is only stored, and the fill
                        // branch applies it later.
                        if (fillColor != Integer.MIN_VALUE) {
                            applyFillOpacity(value);
                        }
                        appliedStyles.put("fill-opacity", value);
                    } else if (key.equals("stroke")) {
                        applyStroke(value);
                        appliedStyles.put("stroke", "");
                        // Handles an earlier stroke-opacity the same way the fill branch does.
                        if (strokeColor != Integer.MIN_VALUE) {
                            applyStrokeOpacity(appliedStyles.get("stroke-opacity") == null ? "1.0" : appliedStyles.get("stroke-opacity"));
                        }
                    } else if (key.equals("stroke-opacity")) {
                        if (strokeColor != Integer.MIN_VALUE) {
                            applyStrokeOpacity(value);
                        }
                        appliedStyles.put("stroke-opacity", value);
                    } else if (key.equals("stroke-width")) {
                        applyStrokeWidth(value);
                        appliedStyles.put("stroke-width", "");
                    } else if (key.equals("font-family")) {
                        setFontFamily(value);
                        appliedStyles.put("font-family", "");
                    } else if (key.equals("font-size")) {
                        setFontSize(value);
                        appliedStyles.put("font-size", "");

                    }
                }
            }
        }
    }


    private  void applyStrokeWidth(String value) {
        strokeWidth = NumberParser.parseFloat(value);

    }

    private void applyStrokeOpacity(String value) {
        float strokeOpacity = NumberParser.parseFloat(value);
        // Alpha is rounded down: 0.5 gives floor(127.5) = 127. Any value of 1 or more gives 255.
        strokeColor = Color.argb((int) Math.floor(strokeOpacity >= 1 ? 255.0 : 255.0 * strokeOpacity), Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor));
    }

    private void applyStroke(String value) {
        //stroke:none
        if (value.equals("none")) {
            strokeColor = Integer.MIN_VALUE;
        } else {
            try {
                strokeColor = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                //a gradient url or an unknown colour: no stroke colour
                strokeColor = Integer.MIN_VALUE;
            }
        }
    }

    private void applyFillOpacity(String value) {
        float fillOpacity = NumberParser.parseFloat(value);
        // Alpha is rounded up here: 0.5 gives ceil(127.5) = 128. Any value of 1 or more gives 255.
        fillColor = Color.argb((int) Math.ceil(fillOpacity >= 1 ? 255 : fillOpacity * 255f), Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor));
    }

    private void applyFill(String value) {
        //fill:none
        if (value.equals("none")) {
            fillColor = Integer.MIN_VALUE;
        } else {
            try {
                fillColor = Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                //a gradient url or an unknown colour: no fill colour
                fillColor = Integer.MIN_VALUE;
            }
        }
    }

    private void applyDisplay(String value) {
        if (value.equals("none")) {
            hidden = true;
        } else {
            hidden = false;
        }
    }

    @Override
    public Map<String, String> getExtraAttributes() {
        //return only gradients info
        Map<String, String> ret = new HashMap<>();
        if (getFillUrl() != null) {
            // A gradient fill goes out as a separate fill attribute such as url(#g1), and getStyle
            // then leaves fill out of the style.
            ret.put("fill", String.format("url(#%s)", getFillUrl()));
        }
        return ret;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void scale(float scaleX, float scaleY) {
        // The anchor is the element's own top-left corner, so x and y stay as they are and only
        // the size changes.
        scaleAround(scaleX, scaleY, new PointF(x, y));
    }

    public void scaleAround(float scaleX, float scaleY, PointF anchor) {
        // Anchor (10,10), x = 20 and scaleX = 2 give x = 10 + 2 * 10 = 30. Width doubles as well.
        float diffX = x - anchor.x;
        float diffY = y - anchor.y;
        x = anchor.x + (scaleX * diffX);
        y = anchor.y + (scaleY * diffY);
        width *= scaleX;
        height *= scaleY;
        updateCenter();
        transformed = true;
    }


    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Draw the element to the given canvas.
     *
     * @param canvas The canvas to draw on.
     */
    public synchronized void draw(Canvas canvas, Matrix currentMatrix) {
        // Overridden by subclasses
    }


    public void setCenter(PointF center) {
        this.center = center;
    }


    /**
     * Unlike setPosition and translate, this also marks the element as transformed.
     */
    public void setBounds(RectF rect) {
        x = rect.left;
        y = rect.top;
        width = rect.width();
        height = rect.height();
        updateCenter();
        setTransformed(true);
    }

    /**
     * Plain setters are used, so the centre is not recomputed here and the fill url is not copied.
     */
    public void copyFrom(ShapeElement other) {
        setStrokeColor(other.getStrokeColor());
        setFillColor(other.getFillColor());
        setStrokeWidth(other.getStrokeWidth());
        setX(other.getX());
        setY(other.getY());
        setWidth(other.getWidth());
        setHeight(other.getHeight());
        setClipped(other.isClipped());
        setHidden(other.isHidden());
        setRotation(other.getRotation());
        setTransformed(other.isTransformed());
    }

    public void setFontSize(String fontSize) {
        Logger.debug("NDrawableElement", "Must be implemented on NTextElement");

    }

    @Override
    public void parseAttributes(Attributes atts) {
        // Style is applied first, then the fill attribute is checked for a url, and the parent
        // reads the id last.
        applyStyle(atts.getValue("", "style"));

        String fill = atts.getValue("", "fill");
        if (fill != null) {
            String url = "url(#";
            // fill="url(#grad1)" yields "grad1". Both markers must be present, and the first ')'
            // in the value ends the name.
            int start = fill.indexOf(url);
            int end = fill.indexOf(")");
            if (start != -1 && end != -1) {
                setFillUrl(fill.substring(start + url.length(), end));
            }
        }
        super.parseAttributes(atts);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    /**
     * Returns the same buffer on every call, so a caller must copy it before calling again. A
     * rotation other than zero needs the centre to have been set.
     */
    public RectF rotatedRect(RectF from) {
        if (transformBuffer == null) {
            transformBuffer = new RectF();
        }
        transformBuffer.set(from);
        if (getRotation() != 0) {
            PointF center = getCenter();
            Matrix matrix = ObjectPools.obtainMatrix();
            // The pre-operations together rotate by the given degrees around the centre. mapRect
            // then gives the axis-aligned box that encloses the rotated rectangle.
            matrix.preTranslate(center.x, center.y);
            matrix.preRotate(getRotation());
            matrix.preTranslate(-center.x, -center.y);
            matrix.mapRect(transformBuffer);
            ObjectPools.release(matrix);

        }
        return transformBuffer;
    }

    @Override
    public String getStyle() {
        String stroke = "";
        String fill = "";
        String strokeWidth = "";
        String fillOpacity = "";
        String strokeOpacity = "";

        if (strokeColor != Integer.MIN_VALUE) {
            stroke = String.format(Locale.US, "stroke:%s;", PathUtils.toHexColor(strokeColor));
        }
        if (getFillUrl() == null) {
            fill = "fill:none;";
            if (fillColor != Integer.MIN_VALUE) {
                fill = String.format(Locale.US, "fill:%s;", PathUtils.toHexColor(fillColor));
            }
        }
        // Color.alpha of the sentinel would be 128, which is why the check against
        // Integer.MIN_VALUE comes first.
        int alphaStroke = Color.alpha(strokeColor);
        if (strokeColor != Integer.MIN_VALUE && alphaStroke < 255) {
            // Alpha 128 gives 128 / 255 ≈ 0.502, which is written with one decimal as
            // "stroke-opacity:0.5;".
            strokeOpacity = String.format(Locale.US, "stroke-opacity:%.1f;", alphaStroke * 1f / 255);
        }

        int alphaFill = Color.alpha(fillColor);
        if (fillColor != Integer.MIN_VALUE && alphaFill < 255) {
            fillOpacity = String.format(Locale.US, "fill-opacity:%.1f;", alphaFill * 1f / 255);
        }
        // Stroke width is always written, even when it is 0.
        strokeWidth = String.format(Locale.US, "stroke-width:%.1f;", this.strokeWidth);
        String display = isHidden() ? "display: none;" : "";

        // The pieces are joined with single spaces, so pieces that are not set leave extra spaces.
        // Each written piece ends with its own ';'.
        return String.format(Locale.US, "%s %s %s %s %s %s", display, stroke, strokeOpacity, fill, fillOpacity, strokeWidth);
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Moves the element and its centre without marking it as transformed.
     */
    public void translate(PointF delta) {
        x += delta.x;
        y += delta.y;
        updateCenter();
    }

    public void setFontFamily(String fontFamily) {
        Logger.debug("NDrawableElement", "Must be implemented on NTextElement");
    }

    public void setTransformed(boolean transformed) {
        this.transformed = transformed;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setPosition(PointF point) {
        x = point.x;
        y = point.y;
        updateCenter();
    }

    public void setFillUrl(String fillUrl) {
        this.fillUrl = fillUrl;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isTransformed() {
        return transformed;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public float getX() {
        return x;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getY() {
        return y;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getRotation() {
        return rotation;
    }

    public PointF getCenter() {
        return center;
    }

    public boolean isClipped() {
        return clipped;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Creates the centre point the first time and mutates it after that, including a PointF passed
     * to setCenter. x = 0, width = 10, y = 4 and height = 2 give the centre (5, 5).
     */
    public PointF updateCenter() {
        if (center == null) {
            center = new PointF();
        }
        center.set(getX() + (getWidth() / 2), getY() + (getHeight() / 2));
        return center;
    }

    public RectF getBounds() {
        return computeBounds();
    }

    /**
     * Rebuilds the same instance from x, y, width and height on every call.
     */
    public RectF computeBounds() {
        if (localBounds == null) {
            localBounds = new RectF();
        }
        localBounds.set(x, y, x + width, y + height);
        return localBounds;
    }

    public RectF getTransformedBounds() {
        return computeTransformedBounds();
    }

    /**
     * Copies the rotated box out of the shared transform buffer into its own cached rectangle.
     */
    public RectF computeTransformedBounds() {
        if (transformedBounds == null) {
            transformedBounds = new RectF();
        }
        RectF original = computeBounds();
        transformedBounds.set(rotatedRect(original));
        return transformedBounds;
    }

    /**
     * Clears cachedCenter and rebuilds the centre from the current position and size.
     */
    public void invalidateCache() {
        cachedCenter = null;
        updateCenter();
    }

    public String getFillUrl() {
        return fillUrl;
    }
}
