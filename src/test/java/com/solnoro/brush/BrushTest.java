/*
 * Drives Brush through its SAX attribute parser and draws it into a 400 by 400 bitmap with native
 * Robolectric graphics, then checks pixels. The tests cover a curve through its points, the
 * calligraphy nib's stroke height, a stroke with no points, and that one calligraphy stroke draws
 * the same pixels each time.
 */
package com.solnoro.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.xml.sax.helpers.AttributesImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {
    /** A black brush 20 wide, as a loaded {@code <path>} gives it; d null leaves the attribute out. */
    private static Brush brush(String d, int type) {
        AttributesImpl atts = new AttributesImpl();
        if (d != null) {
            atts.addAttribute("", "d", "d", "CDATA", d);
        }
        // Each test picks the brush type; wetness 0.4 and the 20-wide black style are the same for
        // all of them.
        atts.addAttribute("", "brush-type", "brush-type", "CDATA", String.valueOf(type));
        atts.addAttribute("", "stroke-wetness", "stroke-wetness", "CDATA", "0.4");
        atts.addAttribute("", "style", "style", "CDATA", "stroke:#000000; fill:none; stroke-width:20.0;");
        Brush brush = new Brush();
        brush.parseAttributes(atts);
        return brush;
    }

    private static Bitmap draw(Brush brush) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A null matrix draws in page coordinates, so bitmap pixels equal page units.
        brush.draw(new Canvas(bitmap), null);
        return bitmap;
    }

    private static boolean inked(Bitmap bitmap, int x, int y) {
        // A pixel counts as ink only if its alpha is over 128, so faint antialiased edges are
        // ignored.
        return Color.alpha(bitmap.getPixel(x, y)) > 128;
    }

    @Test
    public void unfilledCurvePassesThroughEveryPoint() {
        // Type 1 with three corner points; every corner must be inked, so the smoothed curve may
        // not cut any corner short.
        Bitmap page = draw(brush("M100.00 300.00 L200.00 100.00 L300.00 300.00 ", 1));
        assertTrue(inked(page, 200, 100));
        assertTrue(inked(page, 100, 300));
        assertTrue(inked(page, 300, 300));
    }

    @Test
    public void calligraphyNibKeepsThePenAngleOfItsWetness() {
        // a nib 20 wide at 0.4 rad gives a level stroke 20 * sin(0.4) = 7.8 high
        for (String d : new String[] {"M40.00 200.00 L360.00 200.00 ", "M40.00 200.00 L120.00 200.00 L200.00 200.00 L280.00 200.00 "}) {
            // Both paths run along y = 200, one as a single segment and one as four; each must
            // give the same nib height.
            Bitmap page = draw(brush(d, 4));
            // y = 202 is 2 below the centre, inside the half-height of about 3.9, so it must be
            // inked.
            assertTrue(d, inked(page, 160, 202));
            // y = 207 and 193 are 7 from the centre, outside the 7.8 band, so both must stay
            // clear.
            assertTrue(d, !inked(page, 160, 207) && !inked(page, 160, 193));
        }
    }

    @Test
    public void strokeWithoutPointsIsDrawnAndSaved() {
        // With d left out the brush has no points at all.
        Brush empty = brush(null, 2);
        draw(empty);
        // Drawing must not fail, and the bounds of a pointless stroke are 0 wide.
        assertEquals(0, empty.getBounds().width(), 0);
        // The d attribute is still written back when the map is saved.
        assertEquals("", empty.getAttributeMap().get("d"));
    }

    @Test
    public void calligraphyCrossingsDrawTheSameEachTime() {
        // Each segment turns back on the last, so the calligraphy outline crosses itself many
        // times.
        String zigzag = "M20 200 L40 220 L60 200 L80 220 L100 200 L120 220 L140 200 L160 220 L180 200 L200 220 ";
        Bitmap first = draw(brush(zigzag, 4));
        // An unrelated stroke is drawn and thrown away in between, so any state it left behind
        // would show in the next draw.
        draw(brush("M20 100 L60 110 L100 130 L140 160 L180 200 L220 250 L260 310 L300 380 ", 4));
        // sameAs compares the two bitmaps pixel for pixel.
        assertTrue(first.sameAs(draw(brush(zigzag, 4))));
    }
}
