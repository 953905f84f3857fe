/*
 * Exercises FileManager's folder copy, move and delete, its search for a free name, and the
 * first-launch export of the Thank You card. Every test starts from an empty cards directory,
 * which setUp deletes because the FileManager singleton and its directory outlive a single test.
 * Results are checked by listing the directory through CardCategory and by opening cards again
 * from disk.
 */
package cool.writeon.lovely.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.Environment;

import com.solnoro.brush.Brush;
import com.solnoro.path.SvgLoader;
import com.solnoro.svg.element.XmlNode;

import cool.writeon.lovely.Constants;
import cool.writeon.lovely.LApp;
import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.cards.CardCategory;
import cool.writeon.lovely.template.Card;
import cool.writeon.lovely.template.Category;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    private FileManager files;
    private String cards;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        files = FileManager.getInstance();
        cards = files.getCardsDirectory();
        files.deleteFile(cards);
    }

    /**
     * CardCategory reads the cards folder, and the collected names are sorted again so the
     * comparison does not depend on the category's own order.
     */
    private List<String> listedCards() {
        CardCategory category = new CardCategory(cards);
        category.sort(null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < category.getCount(); i++) {
            names.add(category.getCard(i).getName());
        }
        names.sort(null);
        return names;
    }

    @Test
    public void cardFolderIsDuplicatedRenamedAndDeleted() {
        Card card = Card.create(Category.getAll().get(0).getTemplates().get(0));
        card.save();
        String name = card.getName();

        // The copy sits next to the original with " Copy" appended to its name.
        String copy = files.findAvailableName(card.getFolder() + " Copy");
        assertTrue(files.copyFile(card.getFolder(), copy));
        // The copy is recursive, so the placeholder photo inside the card's placeholders subfolder
        // arrives too.
        assertTrue(new File(copy, "placeholders/photo_wide.jpg").isFile());
        assertEquals(Arrays.asList(name, name + " Copy"), listedCards());

        // Moving the copy onto the original's name finds that name taken, so the folder lands on
        // name + " (2)".
        assertTrue(files.moveFile(copy, files.findAvailableName(cards + File.separator + name)));
        assertFalse(new File(copy).exists());
        assertEquals(Arrays.asList(name, name + " (2)"), listedCards());
        // The moved folder still opens as a card with the free template's single slot.
        assertEquals(1, new Card().open(name + " (2)").getSlotCount());

        assertTrue(files.deleteFile(card.getFolder()));
        assertEquals(Arrays.asList(name + " (2)"), listedCards());
    }

    @Test
    public void findAvailableNameCountsPastTakenNames() {
        new File(cards, "Party").mkdirs();
        new File(cards, "Party (2)").mkdirs();
        // A path that is free comes back unchanged.
        assertEquals(cards + File.separator + "Fresh", files.findAvailableName(cards + File.separator + "Fresh"));
        // With "Party" and "Party (2)" taken, counting continues at 3.
        assertEquals(cards + File.separator + "Party (3)", files.findAvailableName(cards + File.separator + "Party"));
        files.writeTextFile(cards + File.separator + "note.txt", "x");
        // For a file, the number goes before the extension, so note.txt becomes note (2).txt.
        assertEquals(cards + File.separator + "note (2).txt", files.findAvailableName(cards + File.separator + "note.txt"));
    }

    @Test
    public void firstLaunchExportsTheThankYouCardScaled() throws Exception {
        assertTrue(Preferences.isFirstLaunch());
        ThankYouExporter.getInstance().exportThankYou();
        Preferences.setFirstLaunch(false); // what CopyThankYouCardTask does next
        assertFalse(Preferences.isFirstLaunch());

        for (String file : new String[] {"background.png", "card.json", "images_info.json", "writing.svgz"}) {
            // Each of the four card files must exist in the exported Thank You folder.
            assertTrue(file, new File(cards, "Thank You/" + file).isFile());
        }
        assertEquals(Arrays.asList("Thank You"), listedCards());
        // exporting again leaves the copy as it is, so the strokes are scaled once
        ThankYouExporter.getInstance().exportThankYou();

        // The asset's own writing is parsed for comparison with the exported copy.
        byte[] asset = IOUtils.toByteArray(LApp.getInstance().getAssets().open("Welcome/Thank You/writing.svgz"));
        List<XmlNode> original = SvgLoader.getInstance().parseCompressed(asset).getMainLayer().getChildren();
        Card card = new Card().open("Thank You");
        List<XmlNode> copied = SvgLoader.getInstance().parseCompressed(card.loadWriting()).getMainLayer().getChildren();
        // The copied writing has four strokes; the loop walks the asset's strokes and expects the
        // same count and order.
        assertEquals(4, copied.size());
        for (int i = 0; i < original.size(); i++) {
            Brush from = (Brush) original.get(i);
            Brush to = (Brush) copied.get(i);
            // Each stroke width and each point is multiplied by SCALE_FACTOR exactly once, within
            // 0.01; for example, a width of 10 becomes 7 at 0.7.
            assertEquals(from.getStrokeWidth() * Constants.SCALE_FACTOR, to.getStrokeWidth(), 0.01f);
            PointF[] points = from.getPoints();
            for (int j = 0; j < points.length; j++) {
                assertEquals(points[j].x * Constants.SCALE_FACTOR, to.getPoints()[j].x, 0.01f);
                assertEquals(points[j].y * Constants.SCALE_FACTOR, to.getPoints()[j].y, 0.01f);
            }
        }
        // The exported card has no photo slots.
        assertEquals(0, card.getSlotCount());
        assertEquals(0xFFC0392B, card.getTextColor());
    }
}
