/*
 * Loads the bundled catalog with CardCatalog.reload and checks each of the seven categories: its
 * display name, its two templates, their asset paths, their slot rectangles and their lock state.
 * It then opens every referenced asset to prove it exists. NAMES holds the display names and FILES
 * the prefixes used in asset file names; the two lists differ for Lunar New Year and
 * Congratulations.
 */
package cool.writeon.lovely.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.template.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardCatalogTest {
    private static final List<String> NAMES = Arrays.asList("Love", "Lunar New Year", "Holiday", "Birthday",
            "Congratulations", "Everyday", "Anniversary");
    private static final List<String> FILES = Arrays.asList("Love", "LunarNewYear", "Holiday", "Birthday",
            "Congrats", "Everyday", "Anniversary");

    @Test
    public void sevenCategoriesLoadTheirTemplatesFromTheAssets() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CardCatalog catalog = new CardCatalog();
        // reload is called with null and reads from the app's assets.
        catalog.reload(null);
        assertEquals(7, catalog.getGroupCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(NAMES.get(i), catalog.getGroup(i).getName());
            List<Template> templates = catalog.getCards(i);
            assertEquals(2, templates.size());
            // Index 0 is the free template and index 1 the paid one; the free template's assets
            // carry a _text_free or _free suffix.
            Template free = templates.get(0);
            Template paid = templates.get(1);
            String file = FILES.get(i);
            assertEquals(file + "_1", free.getName());
            assertEquals("Templates/Previews/" + file + "_1_text_free.jpg", free.getPreviewPath());
            assertEquals("Templates/Templates/" + file + "_1_free.png", Category.getTemplatePath(free.getBackgroundName()));
            assertEquals("Templates/Previews/" + file + "_2_text.jpg", paid.getPreviewPath());
            assertEquals("Templates/Templates/" + file + "_2.png", Category.getTemplatePath(paid.getBackgroundName()));
            // slots are given in template units and scaled by Constants.SCALE_FACTOR (0.7)
            assertEquals(new RectF(70, 140, 630, 560), free.getImageLocations().get(0));
            // The photo button sits in the middle of the single free slot: (70 + 630) / 2 = 350
            // and (140 + 560) / 2 = 350. In template units the slot's right edge is 630 / 0.7 =
            // 900.
            assertEquals(new PointF(350, 350), free.getImageButtonLocations().get(0));
            // The paid template has two 560 x 350 slots stacked with a 70 gap between them, from
            // 455 to 525.
            assertEquals(Arrays.asList(new RectF(70, 105, 630, 455), new RectF(70, 525, 630, 875)), paid.getImageLocations());
            assertFalse(free.isLocked());
            assertTrue(paid.isLocked());
            for (Template template : templates) {
                // AssetManager.open throws IOException for a missing asset, which fails the test;
                // each stream is closed at once because only existence matters.
                LApp.getInstance().getAssets().open(template.getPreviewPath()).close();
                LApp.getInstance().getAssets().open(Category.getTemplatePath(template.getBackgroundName())).close();
                for (String placeholder : template.getPlaceholders()) {
                    LApp.getInstance().getAssets().open(Category.getPlaceholderPath(placeholder)).close();
                }
            }
        }
    }
}
