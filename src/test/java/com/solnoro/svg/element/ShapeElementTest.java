/*
 * Loads one-stroke SVG pages through SvgLoader and checks how stroke and fill colours are read
 * from the style attribute: the none case, opacity, and colours it does not understand.
 */
package com.solnoro.svg.element;

import static org.junit.Assert.assertEquals;

import com.solnoro.brush.Brush;
import com.solnoro.path.SvgLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeElementTest {
    /** Loads a page whose one stroke has the given style. */
    private static Brush load(String style) {
        // The style text is placed inside a single path in the main layer, and that layer's first
        // child is cast to Brush.
        return (Brush) SvgLoader.getInstance().parseSvg("<svg xmlns='http://www.w3.org/2000/svg' width='800' height='1200'>"
                + "<g id='id-main-layer'><path d='M10.00 20.00 L30.00 40.00 ' brush-type='2' style='" + style
                + " stroke-width:2.0;'/></g></svg>").getMainLayer().getChildren().get(0);
    }

    @Test
    public void opacityAppliesToTheColourInAnyOrderAndNoneStaysNone() {
        // The loader reports a none colour as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, load("stroke:none; fill:none;").getStrokeColor());

        // An opacity on a none colour must not turn it into a real colour.
        Brush none = load("stroke:none; stroke-opacity:0.3; fill:none; fill-opacity:0.3;");
        assertEquals(Integer.MIN_VALUE, none.getFillColor());
        assertEquals(Integer.MIN_VALUE, none.getStrokeColor());

        // Opacity comes before the colour here, so the result must not depend on attribute order.
        Brush translucent = load("stroke-opacity:0.5; stroke:#FF0000; fill-opacity:0.5; fill:#0000FF;");
        // 0.5 of 255 is 127.5; the test expects stroke alpha 0x7F and fill alpha 0x80.
        assertEquals(0x7FFF0000, translucent.getStrokeColor());
        assertEquals(0x800000FF, translucent.getFillColor());
    }

    @Test
    public void unknownColourLoadsAsNone() {
        // A url reference for fill is not a hex colour, so it loads as none while the hex stroke
        // loads at full alpha.
        Brush gradient = load("stroke:#112233; fill:url(#paper);");
        assertEquals(0xFF112233, gradient.getStrokeColor());
        assertEquals(Integer.MIN_VALUE, gradient.getFillColor());
        // A colour name such as orange is also read as none.
        assertEquals(Integer.MIN_VALUE, load("stroke:orange; fill:none;").getStrokeColor());
    }
}
