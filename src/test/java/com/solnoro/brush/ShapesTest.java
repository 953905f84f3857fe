/*
 * Checks two things for shape elements, using native Robolectric graphics: an ellipse keeps its
 * rotation through saving and parsing again, and the ellipse, rectangle and polygon each paint
 * both fill and stroke. Shapes are built from name and value pairs through parseAttributes, as a
 * loader would.
 */
package com.solnoro.brush;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.solnoro.svg.element.ShapeElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.helpers.AttributesImpl;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesTest {
    /**
     * Arguments come in name, value pairs; an odd count runs past the end of the array at i + 1.
     */
    private static AttributesImpl atts(String... namesAndValues) {
        AttributesImpl atts = new AttributesImpl();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            atts.addAttribute("", namesAndValues[i], namesAndValues[i], "CDATA", namesAndValues[i + 1]);
        }
        return atts;
    }

    /**
     * Returns the same instance it was given, typed as the caller's subclass.
     */
    private static <T extends ShapeElement> T parse(T shape, String... namesAndValues) {
        shape.parseAttributes(atts(namesAndValues));
        return shape;
    }

    @Test
    public void rotationIsSavedAndReadBack() {
        // rotate(30) names no centre, only the angle.
        Ellipse ellipse = parse(new Ellipse(), "cx", "100", "cy", "80", "rx", "50", "ry", "30", "transform", "rotate(30)");
        // getRotation is in radians, so it is converted before comparing with 30 degrees.
        assertEquals(30, Math.toDegrees(ellipse.getRotation()), 0.01);

        Map<String, String> saved = ellipse.getAttributeMap();
        // The saved transform pads each number and adds the ellipse centre (100, 80) as the pivot.
        assertEquals("rotate(  30,  100,   80)", saved.get("transform"));
        // Feeding the saved attributes back must give the same rotation within 0.0001 radians.
        Ellipse back = parse(new Ellipse(), "cx", saved.get("cx"), "cy", saved.get("cy"), "rx", saved.get("rx"),
                "ry", saved.get("ry"), "transform", saved.get("transform"));
        assertEquals(ellipse.getRotation(), back.getRotation(), 0.0001);
    }

    @Test
    public void shapesDrawBothFillAndStroke() {
        // Red 10-wide stroke over a blue fill.
        String style = "stroke:#FF0000; fill:#0000FF; stroke-width:10.0;";
        // All three shapes cover x and y from 40 to 160, so they share the same centre and right
        // edge.
        ShapeElement[] shapes = {
                parse(new Ellipse(), "cx", "100", "cy", "100", "rx", "60", "ry", "60", "style", style),
                parse(new Rectangle(), "x", "40", "y", "40", "width", "120", "height", "120", "style", style),
                parse(new Polygon(), "points", "40,40 160,40 160,160 40,160", "style", style)};
        for (ShapeElement shape : shapes) {
            Bitmap page = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            shape.draw(new Canvas(page), null);
            // (100, 100) is the centre of each shape, well inside the fill.
            assertEquals(shape.getClass().getSimpleName(), Color.BLUE, page.getPixel(100, 100));
            // x = 160 is each shape's right edge; the 10-wide stroke centred on it covers about
            // 155 to 165, so the pixel must be red.
            assertEquals(shape.getClass().getSimpleName(), Color.RED, page.getPixel(160, 100));
        }
    }
}
