package com.solnoro.page;

import com.solnoro.brush.Group;
import com.solnoro.svg.element.IdentifiedElement;
import com.solnoro.util.NumberParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The root page element. It holds the page size, background, name, line height and four margins.
 * Parsing replaces missing or non-positive values with defaults, and export writes the SVG
 * namespaces and version together with these fields. getMainLayer finds the group with id
 * "id-main-layer", creating and attaching it if absent, and caches the result.
 */
public class SvgPage extends IdentifiedElement
{
    /**
     * Default size before any parse is 800x1280; line height and margins stay 0 until
     * parseAttributes sets them.
     */
    private float width  = 800;
    private float height = 1280;
    private String background;
    private String name;

    private float lineHeight;
    private float marginTop;

    private float marginBottom;
    private float marginLeft;

    private float marginRight;

    private Group mainLayer;

    public SvgPage()
    {
        // The background is an empty string until it is parsed or set.
        setBackground("");
    }

    @Override
    public Map<String, String> getExtraAttributes()
    {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("xmlns",   "http://www.w3.org/2000/svg");
        attributes.put("version", "1.1");
        attributes.put("xmlns:xlink", "http://www.w3.org/1999/xlink");

        // A null name is exported as an empty string.
        attributes.put("name",    name == null ? "" : name);
        attributes.put("width",   String.format(Locale.US, "%.1f", width));
        attributes.put("height",  String.format(Locale.US, "%.1f", height));
        attributes.put("line-height",  String.format(Locale.US, "%.1f", lineHeight));
        attributes.put("margin-top",  String.format(Locale.US, "%.1f", marginTop));
        attributes.put("margin-right",  String.format(Locale.US, "%.1f", marginRight));
        attributes.put("margin-bottom",  String.format(Locale.US, "%.1f", marginBottom));
        attributes.put("margin-left",  String.format(Locale.US, "%.1f", marginLeft));
        // Exported exactly as stored, with no default applied here.
        attributes.put("background",  background);

        return attributes;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    @Override
    public void parseAttributes(Attributes attributes)
    {
        name   = attributes.getValue("", "name");
        // A missing name becomes an empty string.
        name   = name == null ? "" : name;

        width  = NumberParser.parseFloat(attributes.getValue("", "width"));
        // Zero or negative widths fall back to 800, e.g. "-5" gives 800.
        width  = width <= 0 ? 800.f : width;

        height = NumberParser.parseFloat(attributes.getValue("", "height"));
        height = height <= 0 ? 1280.f : height;

        background = attributes.getValue("", "background");
        // A missing background gets a named default, while an empty string is kept as it is.
        background = background == null ? "N_PAPERBACKGROUND_WHITE_WITH_GRAY_LINE" : background;

        lineHeight = NumberParser.parseFloat(attributes.getValue("", "line-height"));
        lineHeight = lineHeight <= 0 ? 40.f : lineHeight;

        marginTop = NumberParser.parseFloat(attributes.getValue("", "margin-top"));
        marginTop = marginTop <= 0 ? 40.f : marginTop;

        marginRight = NumberParser.parseFloat(attributes.getValue("", "margin-right"));
        marginRight = marginRight <= 0 ? 40.f : marginRight;

        marginBottom = NumberParser.parseFloat(attributes.getValue("", "margin-bottom"));
        marginBottom = marginBottom <= 0 ? 40.f : marginBottom;

        marginLeft = NumberParser.parseFloat(attributes.getValue("", "margin-left"));
        // The left margin defaults to 80, while the other margins and the line height default to
        // 40.
        marginLeft = marginLeft <= 0 ? 80.f : marginLeft;

        // The page's own fields are read before the parent handles the rest of the attributes.
        super.parseAttributes(attributes);
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Group getMainLayer()
    {
        // After the first call the cached group is returned without searching the children again.
        if (null != mainLayer)
        {
            return mainLayer;
        }


        // The cast assumes any child with this id is a Group.
        mainLayer = (Group)findChildById("id-main-layer");
        if (null == mainLayer)
        {
            mainLayer = new Group();
            mainLayer.setId("id-main-layer");
            mainLayer.setType("type-layer");
            // Attaching the new group as a child means later lookups and export include it.
            addChild(mainLayer);
        }

        return mainLayer;
    }
}
