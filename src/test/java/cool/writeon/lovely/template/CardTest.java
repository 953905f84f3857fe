/*
 * Covers a Card's life on disk. The tests create a card from a template and save its files into a
 * folder named after the category and the year. They read every setting back, check that a second
 * card of the same name is numbered, and compose the card's background with BackgroundComposer.
 * setUp clears the cards directory so names start unnumbered.
 */
package cool.writeon.lovely.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Environment;

import com.solnoro.Constants.PenType;
import com.solnoro.path.SvgLoader;

import cool.writeon.lovely.image.BackgroundComposer;
import cool.writeon.lovely.storage.FileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest {
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.getInstance().deleteFile(FileManager.getInstance().getCardsDirectory());
    }

    @Test
    public void cardFromTemplateIsSavedAndReadBack() throws Exception {
        // The paid Love template, which has two photo slots.
        Template template = Category.getAll().get(0).getTemplates().get(1);
        // A one-stroke SVG on the 700 x 980 page is gzipped into the bytes the card stores as its
        // writing.
        byte[] writing = SvgLoader.getInstance().toGzipBytes(SvgLoader.getInstance().parseSvg(
                "<svg xmlns='http://www.w3.org/2000/svg' width='700' height='980'><g id='id-main-layer'>"
                + "<path d='M10.00 20.00 L30.00 40.00' brush-type='4' style='stroke:#112233; fill:none; stroke-width:5.0;'/>"
                + "</g></svg>"));
        Card card = Card.create(template);
        assertEquals(0f, card.getRotateAngle(1), 0f); // a fresh card's photos are not turned
        card.setPenType(PenType.WRKPenTypeCalligraphy);
        card.setStrokeColor(0xFF112233);
        card.setStrokeWidth(5.5f);
        // The writing comes from a supplier, and its bytes are what must come back from
        // writing.svgz.
        card.setWritingSource(() -> writing);
        assertTrue(card.save());

        File folder = new File(FileManager.getInstance().getCardsDirectory(), card.getName());
        // The name is the category name plus the current year, so a Love card saved this year is
        // named "Love" followed by that year.
        assertEquals("Love " + Calendar.getInstance().get(Calendar.YEAR), card.getName());
        for (String file : new String[] {"background.png", "placeholders/photo_half.jpg", "images_info.json", "card.json", "writing.svgz"}) {
            assertTrue(file, new File(folder, file).isFile());
        }

        Card back = new Card().open(card.getName());
        assertEquals(2, back.getSlotCount());
        assertEquals(template.getImageLocations().get(1), back.getLocation(1));
        assertEquals(template.getImageButtonLocations().get(1), back.getImageButtonLocation(1));
        assertEquals(PenType.WRKPenTypeCalligraphy, back.getPenType());
        assertEquals(0xFF112233, back.getStrokeColor());
        assertEquals(template.getTextColor(), back.getTextColor());
        assertEquals(5.5f, back.getStrokeWidth(), 0f);
        // Both slots are empty, since no photo was set.
        assertEquals(2, back.countEmptyImages());
        // The stored writing is byte for byte what the supplier gave.
        assertArrayEquals(writing, back.loadWriting());
    }

    @Test
    public void secondCardOfACategoryYearIsNumbered() {
        Template template = Category.getAll().get(3).getTemplates().get(0);
        Card first = Card.create(template);
        // Saving the first card puts its folder on disk before the second card is created from the
        // same template.
        first.save();
        Card second = Card.create(template);
        assertEquals(first.getName() + " (2)", second.getName());
    }

    @Test
    public void composerPutsPlaceholdersInTheSlotsUnderTheBackground() {
        // The free Holiday template, with one slot at (70, 140)-(630, 560).
        Card card = Card.create(Category.getAll().get(2).getTemplates().get(0));
        card.save();
        Bitmap composed = new BackgroundComposer(new Card().open(card.getName())).compose();
        assertEquals(700, composed.getWidth());
        assertEquals(980, composed.getHeight());
        // slot (70, 140)-(630, 560) shows the grey placeholder through the background's window
        int inSlot = composed.getPixel(350, 350);
        // The grey placeholder's red channel must fall between 0xD0 and 0xE8; the pixel's hex
        // string is the failure message.
        assertTrue(Integer.toHexString(inSlot), Color.red(inSlot) > 0xD0 && Color.red(inSlot) < 0xE8);
        // Points above the slot (y 50) and below it (y 700) show the white background.
        assertEquals(Color.WHITE, composed.getPixel(350, 50));
        assertEquals(Color.WHITE, composed.getPixel(350, 700));
    }
}
