/*
 * Drives LCardEditingActivity through Robolectric with native graphics. Each test saves a card
 * from a Love template, starts the editor with the extras its starters send and lets the main
 * looper run. It then taps toolbar buttons and sends synthetic touch, stylus hover and picker
 * results. Finally it checks the engine view, the Card held in memory and the files saved on disk.
 * setUp clears the cards folder, runs AsyncTask work inline and clears Utils's screen-size caches.
 * The field cardName links create, intent and saved, and drag and touch build complete
 * multi-finger MotionEvent sequences.
 */
package cool.writeon.lovely.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnoro.Constants.EditMode;
import com.solnoro.Constants.PenType;
import com.solnoro.PreferenceStore;
import com.solnoro.page.SvgPage;
import com.solnoro.path.SvgLoader;
import com.solnoro.ui.WRKEventView;
import com.solnoro.ui.WRKView;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.image.Utils;
import cool.writeon.lovely.storage.FileManager;
import cool.writeon.lovely.template.Card;
import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.template.Template;
import cool.writeon.lovely.ui.widget.ImageEditorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/** Drives the card editor as its starters open it; "large" runs on a tablet, the rest on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LCardEditingActivityTest {
    /**
     * Smallest width 600dp in a 600 x 960 dp window, giving the tablet layout.
     */
    private static final String LARGE = "sw600dp-w600dp-h960dp";
    /**
     * One horizontal stroke across the page at y 930, from x 100 to 500; tests cross it, count it,
     * or look for its ink in saved images.
     */
    private static final String LINE = "<path d='M100 930 L150 930 L200 930 L250 930 L300 930 L350 930 L400 930 L450 930"
            + " L500 930' brush-type='2' style='stroke:#112233; fill:none; stroke-width:5.0;'/>";

    private ActivityController<LCardEditingActivity> controller;
    private LCardEditingActivity editor;
    private String cardName;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.getInstance().deleteFile(FileManager.getInstance().getCardsDirectory());
        // AsyncTask work runs at once on the calling thread, so loading and saving finish before
        // the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both static caches in Utils are set to null by reflection, so a value worked out under
        // another test's screen qualifiers is not reused.
        for (String cache : new String[] {"isSmallScreenCache", "isLargeScreenCache"}) {
            Field field = Utils.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so a destroyed editor is skipped rather than
        // destroyed twice; a finishing editor that is not yet destroyed is still torn down.
        if (controller != null && !editor.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** A card made from template {@code index} of the Love category, as the templates pager does. */
    private Card create(int index, String writing) throws Exception {
        // The card is saved before the editor opens, and cardName is set for intent() and saved()
        // to use.
        Card card = Card.create(Category.getAll().get(0).getTemplates().get(index));
        if (writing != null) {
            // The stroke markup goes into the main layer of a 700 x 980 page and is gzipped.
            byte[] svgz = SvgLoader.getInstance().toGzipBytes(SvgLoader.getInstance().parseSvg(
                    "<svg xmlns='http://www.w3.org/2000/svg' width='700' height='980'><g id='id-main-layer'>"
                    + writing + "</g></svg>"));
            card.setWritingSource(() -> svgz);
        }
        card.save();
        cardName = card.getName();
        return card;
    }

    private void openNew(int index) throws Exception {
        create(index, null);
        Template template = Category.getAll().get(0).getTemplates().get(index);
        // A new card opens with the ForceSaving extra and the template's preview asset path.
        start(intent().putExtra("ForceSaving", "ForceSaving").putExtra("assetPath", template.getPreviewPath()));
    }

    /** Opens {@link #cardName} as My Cards does. */
    private void openExisting() {
        // The path passed is the saved card's thumbnail.
        start(intent().putExtra("imagePath", new Card().open(cardName).getThumbnailPath()));
    }

    private Intent intent() {
        // The 100 x 140 rectangle at (10, 20) has the card's shape, since 100:140 equals 700:980.
        return new Intent(RuntimeEnvironment.getApplication(), LCardEditingActivity.class).putExtra("cardName", cardName)
                .putExtra("orientation", 1).putExtra("left", 10).putExtra("top", 20).putExtra("width", 100)
                .putExtra("height", 140);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(LCardEditingActivity.class, intent).setup();
        editor = controller.get();
        idle(); // entrance animation, then the card is composed and the document set up
        // Toolbars only show once setup is done, so an empty list means the editor never finished
        // opening.
        assertFalse(editor.visibleToolbars.isEmpty());
    }

    private void idle() {
        // Runs every task due within the next 1.2 seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }

    private void click(int id) {
        // performClick returns false when no click listener is set, which fails the test.
        assertTrue(editor.findViewById(id).performClick());
        idle();
    }

    private Card saved() {
        // A new Card reads from disk, so saved() shows what the editor wrote and not its state in
        // memory.
        return new Card().open(cardName);
    }

    private File file(String name) {
        return new File(saved().getFolder(), name);
    }

    private int strokes(byte[] svgz) {
        // Null data counts as no strokes; otherwise each child of the main layer is one stroke.
        SvgPage page = svgz == null ? null : SvgLoader.getInstance().parseCompressed(svgz);
        return page == null ? 0 : page.getMainLayer().getChildren().size();
    }

    private int strokes() {
        return strokes(editor.handwritingView.getHandwritingData());
    }

    /** One finger through page points {x, y}, shifted on screen by (dx, dy). */
    private void drag(float dx, float dy, float[]... points) throws InterruptedException {
        WRKView view = editor.handwritingView;
        float[][] screen = new float[points.length][];
        for (int i = 0; i < points.length; i++) {
            // Page points go through the view's page-to-screen mapping, so the drag follows the
            // current zoom and scroll.
            screen[i] = new float[] {view.getXOnScreen(points[i][0]) + dx, view.getYOnScreen(points[i][1]) + dy};
        }
        touch(screen);
    }

    /** Fingers through the screen positions {x0, y0, x1, y1, ...}: down one by one, moved, lifted one by one. */
    private void touch(float[]... steps) throws InterruptedException {
        int fingers = steps[0].length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int p = 0; p < fingers; p++) {
            props[p] = new MotionEvent.PointerProperties();
            props[p].id = p;
            props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[p] = new MotionEvent.PointerCoords();
        }
        long down = SystemClock.uptimeMillis();
        int last = steps.length - 1;
        // The sequence has 2 * fingers + last events. Fingers go down one at a time at steps[0],
        // then there is one MOVE per later step, then fingers lift one at a time at the last step.
        // For two fingers and four steps that makes 7 events: DOWN, POINTER_DOWN for index 1,
        // three MOVEs to steps 1 to 3, POINTER_UP for index 1, and UP.
        for (int i = 0; i < 2 * fingers + last; i++) {
            // i - fingers + 1 is 0 or less while fingers go down and goes past last while they
            // lift, so the clamp picks steps[0] and steps[last] there.
            float[] at = steps[Math.max(0, Math.min(i - fingers + 1, last))];
            for (int p = 0; p < fingers; p++) {
                coords[p].x = at[2 * p];
                coords[p].y = at[2 * p + 1];
            }
            int action;
            int count = fingers;
            if (i < fingers) {
                count = i + 1;
                action = i == 0 ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (i > last + fingers - 1) {
                // Lifting starts with every finger down and removes the highest index first, so
                // count falls from fingers to 1 and the lifted pointer's index is count - 1.
                count = 2 * fingers + last - i;
                action = count == 1 ? MotionEvent.ACTION_UP
                        : MotionEvent.ACTION_POINTER_UP | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else {
                action = MotionEvent.ACTION_MOVE;
            }
            // Events are 16 ms apart from a single down time, with no meta or button state, x and
            // y precision 1, and a touchscreen source.
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, action, count, props, coords, 0, 0,
                    1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            editor.handwritingView.dispatchTouchEvent(event);
            event.recycle();
            Thread.sleep(i == fingers - 1 ? 25 : 0); // the engine's scroll detector waits 20 ms of wall time
        }
        idle();
    }

    private void writeLine(float y) throws InterruptedException {
        // Four points from x 150 to 450; at y 800 or 900 the line stays clear of LINE at 930.
        drag(0, 0, new float[] {150, y}, new float[] {250, y}, new float[] {350, y}, new float[] {450, y});
    }

    @Test
    @Config(qualifiers = LARGE)
    public void newAndExistingCardsOpenWithBackgroundWritingPenAndPhotoButtons() throws Exception {
        // Template 1 has two slots, so the editor shows two photo buttons.
        openNew(1);
        Bitmap background = editor.backgroundView.getDrawingBitmap();
        assertEquals(700, background.getWidth());
        // (350, 930) lies below both slots, which end at y 875, so the background there is white.
        assertEquals(Color.WHITE, background.getPixel(350, 930));
        assertEquals(0xFFC0392B, editor.handwritingView.getStrokeColor()); // the template's text colour
        assertEquals(0, strokes());
        assertEquals(2, editor.photoContainers.size());
        assertEquals(View.GONE, editor.imageView.getVisibility());
        controller.pause().stop().destroy();

        // A second card from the same template is created, and cardName now points to it. Its pen,
        // colour and width are saved before opening, so they must come back from the file.
        Card card = create(1, LINE);
        card.setStrokeColor(0xFF336699);
        card.setStrokeWidth(7.5f);
        card.setPenType(PenType.WRKPenTypeCalligraphy);
        card.save();
        openExisting();
        assertEquals(1, strokes());
        assertEquals(0xFF336699, editor.handwritingView.getStrokeColor());
        assertEquals(7.5f, editor.handwritingView.getStrokeWidth(), 0.01f);
        assertEquals(PenType.WRKPenTypeCalligraphy, editor.handwritingView.getStrokeBrushType());
        assertEquals(2, editor.photoContainers.size());
        assertButtonsOnTheirCardPositions();
    }

    @Test
    @Config(qualifiers = LARGE)
    public void strokesAreSavedOnPauseAndWhenLeaving() throws Exception {
        create(0, null);
        openExisting();
        click(R.id.toolbar_bt_pen);
        // The pen button puts the engine in writing mode, and then one stroke is drawn at y 800.
        writeLine(800);
        assertEquals(1, strokes());

        // Pausing saves the writing and the thumbnail.
        controller.pause();
        assertEquals(1, strokes(saved().loadWriting()));
        Bitmap thumbnail = BitmapFactory.decodeFile(file("thumbnail.jpg").getPath());
        // The thumbnail is half size, 700 / 2 = 350 wide, so page point (350, 930) is pixel (175,
        // 465).
        assertEquals(350, thumbnail.getWidth());
        assertEquals(Color.WHITE, thumbnail.getPixel(175, 465)); // the card's background, under the writing
        controller.resume();
        idle();

        writeLine(900);
        // Leaving through My Cards finishes the editor and saves the card. The stored list
        // position becomes 0; reading it with a default of 5 shows the key was written.
        click(R.id.toolbar_bt_open_my_cards);
        assertTrue(editor.isFinishing());
        assertEquals(2, strokes(saved().loadWriting()));
        assertTrue(file("card.json").isFile());
        assertEquals(0, Preferences.getInstance().getIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", 5));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void eachPenTypeButtonSetsTheBrushOfEngineCardAndPenIcon() throws Exception {
        openNew(0);
        ImageView pen = editor.findViewById(R.id.toolbar_bt_pen);
        click(R.id.toolbar_bt_pen);
        assertTrue(pen.isSelected());
        assertEquals(EditMode.WRKEditModeSmart, editor.handwritingView.getEditMode());
        // The three arrays are parallel: for each index they hold the button, the pen type it sets
        // and the icon it shows.
        int[] ids = {R.id.pen_types_bt_no_style, R.id.pen_types_bt_fountain, R.id.pen_types_bt_wet_brush,
                R.id.pen_types_bt_calligraphy, R.id.pen_types_bt_ballpoint};
        PenType[] types = {PenType.WRKPenTypeNoStyle, PenType.WRKPenTypeFountain, PenType.WRKPenTypeWetBrush,
                PenType.WRKPenTypeCalligraphy, PenType.WRKPenTypeBallPoint};
        int[] icons = {R.drawable.brush_type_no_style, R.drawable.brush_type_fountain, R.drawable.brush_type_wet_brush,
                R.drawable.brush_type_calligraphy, R.drawable.brush_type_ballpoint};
        for (int i = 0; i < ids.length; i++) {
            click(R.id.toolbar_bt_pen); // a tap on the selected pen opens the pen types
            assertTrue(editor.visibleToolbars.contains(editor.getPenTypesToolbar()));
            assertEquals(1f, editor.getPenTypesToolbar().getAlpha(), 0); // slid in and faded in
            click(ids[i]);
            assertFalse(editor.visibleToolbars.contains(editor.getPenTypesToolbar()));
            assertEquals(types[i], editor.handwritingView.getStrokeBrushType());
            assertEquals(types[i], editor.card.getPenType());
            // The icon drawables are separate instances, so shape and size are compared rather
            // than identity; getCurrent picks the state drawable the pen button is showing.
            GradientDrawable icon = (GradientDrawable) editor.getDrawable(icons[i]);
            GradientDrawable shown = (GradientDrawable) pen.getDrawable().getCurrent();
            assertEquals(icon.getShape(), shown.getShape()); // each pen type's icon has its own outline
            assertEquals(icon.getIntrinsicWidth(), shown.getIntrinsicWidth());
            assertEquals(icon.getIntrinsicHeight(), shown.getIntrinsicHeight());
        }
    }

    @Test
    @Config(qualifiers = LARGE)
    public void eraserCutsTheStrokeItCrosses() throws Exception {
        create(0, LINE);
        openExisting();
        click(R.id.toolbar_bt_eraser);
        assertTrue(editor.findViewById(R.id.toolbar_bt_eraser).isSelected());
        assertEquals(EditMode.WRKEditModeErase, editor.handwritingView.getEditMode());
        // a finger erases a little above and left of where it touches
        drag(-com.solnoro.Constants.offsetSmall, -com.solnoro.Constants.offsetLarge, new float[] {300, 880},
                new float[] {300, 910}, new float[] {300, 930}, new float[] {300, 950}, new float[] {300, 980});
        // A vertical pass at x 300 that crosses y 930 cuts LINE into two strokes.
        assertEquals(2, strokes());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void strokeStylePanelSetsWidthAndColoursAndOpensAgain() throws Exception {
        openNew(0);
        View styleButton = editor.findViewById(R.id.toolbar_bt_stroke_style);
        for (int round = 0; round < 2; round++) { // closed once, it opens again
            click(R.id.toolbar_bt_stroke_style);
            assertTrue(styleButton.isSelected());
            assertTrue(editor.visibleToolbars.contains(editor.strokeStyleView));
            click(R.id.toolbar_bt_stroke_style);
            assertFalse(styleButton.isSelected());
            // After the panel closes, only the main toolbar is left.
            assertEquals(1, editor.visibleToolbars.size());
        }
        click(R.id.toolbar_bt_stroke_style);
        View bar = editor.strokeStyleView.findViewById(R.id.thickness_container);
        // Each row holds a start y, a drag distance and the expected width. The drags run far past
        // either end of the bar, so the width settles at 16 for the downward drag and at 2 for the
        // upward one.
        for (float[] drag : new float[][] {{100, 2000, 16f}, {600, -2000, 2f}}) {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                float y = action == MotionEvent.ACTION_DOWN ? drag[0] : drag[0] + drag[1];
                // The six-argument obtain gives a single pointer at x 30, with the same down time
                // and event time.
                MotionEvent event = MotionEvent.obtain(now, now, action, 30, y, 0);
                bar.dispatchTouchEvent(event);
                event.recycle();
            }
            assertEquals(drag[2], editor.handwritingView.getStrokeWidth(), 0);
            assertEquals(drag[2], editor.card.getStrokeWidth(), 0);
        }

        ViewGroup palette = editor.strokeStyleView.findViewById(R.id.color_container);
        // Palette child i maps to PALETTE[i], and child 2 is picked here.
        assertTrue(palette.getChildAt(2).performClick());
        assertEquals(cool.writeon.lovely.Constants.PALETTE[2], editor.handwritingView.getStrokeColor());
        assertEquals(cool.writeon.lovely.Constants.PALETTE[2], editor.card.getStrokeColor());
        assertTrue(palette.getChildAt(7).performClick()); // "More"
        idle();
        assertEquals(3, editor.visibleToolbars.size());
        // The colour grid opens as the third toolbar.
        ViewGroup grid = (ViewGroup) editor.visibleToolbars.get(2);
        assertEquals(65, grid.getChildCount());
        // Child 22 of the grid's 65 cells is picked; each cell's tag holds its colour as an
        // Integer.
        View cell = grid.getChildAt(5 * 4 + 2);
        assertTrue(cell.performClick());
        assertEquals(((Integer) cell.getTag()).intValue(), editor.handwritingView.getStrokeColor());
        assertEquals(((Integer) cell.getTag()).intValue(), editor.card.getStrokeColor());
        assertTrue(cell.isSelected());
        // Tapping More again closes the grid.
        assertTrue(palette.getChildAt(7).performClick());
        idle();
        assertEquals(2, editor.visibleToolbars.size());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void undoAndRedoWalkTheStrokesAndTheButtonsShowWhatIsLeft() throws Exception {
        openNew(0);
        click(R.id.toolbar_bt_pen);
        writeLine(800);
        writeLine(900);
        View undo = editor.findViewById(R.id.toolbar_bt_undo);
        // DISABLED_ALPHA is on a 0 to 255 scale and view alpha on a 0 to 1 scale, so it is divided
        // by 255.
        float dim = cool.writeon.lovely.Constants.DISABLED_ALPHA / 255f;
        assertEquals(1f, undo.getAlpha(), 0);

        click(R.id.toolbar_bt_undo);
        assertEquals(1, strokes());
        View redo = editor.findViewById(R.id.toolbar_bt_redo);
        // The first undo shows the toolbar that holds the redo button.
        assertTrue(editor.visibleToolbars.contains((View) redo.getParent()));
        click(R.id.toolbar_bt_undo);
        assertEquals(0, strokes());
        // With nothing left to undo, the undo button dims while redo stays fully opaque.
        assertEquals(dim, undo.getAlpha(), 0.001f);
        assertEquals(1f, redo.getAlpha(), 0);

        click(R.id.toolbar_bt_redo);
        click(R.id.toolbar_bt_redo);
        assertEquals(2, strokes());
        assertEquals(1f, undo.getAlpha(), 0);
        assertEquals(dim, redo.getAlpha(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the redo toolbar goes away by itself
        assertEquals(1, editor.visibleToolbars.size());

        click(R.id.toolbar_bt_stroke_style);
        assertTrue(editor.findViewById(R.id.toolbar_bt_undo).performLongClick()); // shows redo in place of the panel
        idle();
        assertEquals(2, editor.visibleToolbars.size());
        // The long press leaves two toolbars, with redo's in second place, where the stroke style
        // panel was.
        assertSame(redo.getParent(), editor.visibleToolbars.get(1));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void readonlyButtonStopsWritingAndLetsThePageScroll() throws Exception {
        create(0, LINE);
        openExisting();
        click(R.id.toolbar_bt_pen);
        click(R.id.toolbar_bt_readonly);
        assertTrue(editor.findViewById(R.id.toolbar_bt_readonly).isSelected());
        assertFalse(editor.findViewById(R.id.toolbar_bt_pen).isSelected());
        assertEquals(EditMode.WRKEditModeReadonly, editor.handwritingView.getEditMode());
        // Screen y of the page's top edge before the drag.
        float top = editor.handwritingView.getYOnScreen(0);
        drag(0, 0, new float[] {300, 800}, new float[] {300, 700}, new float[] {300, 600}, new float[] {300, 500});
        // The finger moved 300 page units up, so the page top must move more than 100 pixels up,
        // and no stroke is added.
        assertTrue(editor.handwritingView.getYOnScreen(0) < top - 100);
        assertEquals(1, strokes());
    }

    /**
     * No qualifiers are given, so the editor uses the phone layout.
     */
    @Test
    public void writeAndDoneSwitchBetweenPreviewAndEditingToolbarsOnAPhone() throws Exception {
        PreferenceStore.saveEditMode(EditMode.WRKEditModeErase); // how an earlier session left the engine
        create(0, LINE);
        openExisting();
        // A phone opens with only the preview toolbar and in readonly mode, whatever edit mode was
        // saved before.
        assertEquals(Collections.singletonList(editor.getPreviewToolbar()), editor.visibleToolbars);
        assertEquals(EditMode.WRKEditModeReadonly, editor.handwritingView.getEditMode());
        writeLine(800);
        // The one stroke is LINE; writing in readonly mode added nothing.
        assertEquals(1, strokes());

        click(R.id.toolbar_bt_writing);
        assertEquals(Collections.singletonList(editor.getEditingToolbar()), editor.visibleToolbars);
        assertEquals(EditMode.WRKEditModeSmart, editor.handwritingView.getEditMode());
        writeLine(800);
        assertEquals(2, strokes());

        click(R.id.toolbar_bt_done);
        assertEquals(Collections.singletonList(editor.getPreviewToolbar()), editor.visibleToolbars);
        assertEquals(EditMode.WRKEditModeReadonly, editor.handwritingView.getEditMode());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void pinchAndTwoFingerDragMoveThePageAndThePhotoButtonsFollow() throws Exception {
        openNew(1);
        WRKView page = editor.handwritingView;
        float scale = page.getPageToScreenScale();
        // Two fingers spread from 100 apart to 400 apart, and the scale must grow by more than 1.2
        // times.
        touch(new float[] {300, 450, 400, 450}, new float[] {250, 450, 450, 450}, new float[] {200, 450, 500, 450},
                new float[] {150, 450, 550, 450});
        assertTrue(page.getPageToScreenScale() > scale * 1.2f);
        assertButtonsOnTheirCardPositions();
        float left = page.getXOnScreen(0);
        // Both fingers move 120 left and 60 up together, staying 100 apart, so the page slides
        // rather than zooms.
        touch(new float[] {300, 450, 400, 450}, new float[] {260, 430, 360, 430}, new float[] {220, 410, 320, 410},
                new float[] {180, 390, 280, 390});
        assertTrue(page.getXOnScreen(0) < left - 50);
        assertButtonsOnTheirCardPositions();
    }

    /** Taps photo slot 0 and answers the image picker with a red 400 x 200 picture, or cancels it. */
    private void pickPhoto(int result) throws Exception {
        // Tapping slot 0's button starts the picker for a result.
        assertTrue(editor.photoContainers.get(0).performClick());
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false));
        // A red 400 x 200 PNG in the cache folder answers the picker through a file Uri.
        File photo = new File(editor.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap red = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(picker.intent, result, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    @Test
    @Config(qualifiers = LARGE)
    public void aPickedPhotoIsAlignedByTouchAndSavedIntoTheCard() throws Exception {
        openNew(0); // one slot, (70, 140)-(630, 560)
        pickPhoto(Activity.RESULT_OK);
        ImageEditorView photo = editor.backgroundView;
        assertTrue(photo.hasSelectedImage());
        assertEquals(View.GONE, editor.photoContainers.get(0).getVisibility());
        assertEquals(Collections.singletonList(editor.getImageManipulationToolbar()), editor.visibleToolbars);
        RectF start = photo.getSelectedImageBounds();
        // The picture is centred on the slot centre (350, 350) and scaled to cover the 560 x 420
        // slot. The larger of 560 / 400 = 1.4 and 420 / 200 = 2.1 wins, giving 840 x 420.
        assertEquals(350, start.centerX(), 1);
        assertEquals(350, start.centerY(), 1);
        assertEquals(840, start.width(), 1); // covers the slot: 400 x 2.1

        // One finger moves 60 right and 40 down on screen; the bounds move in page units, checked
        // as more than 40 and 20.
        touch(new float[] {300, 400}, new float[] {330, 420}, new float[] {360, 440});
        RectF moved = photo.getSelectedImageBounds();
        assertTrue(moved.centerX() > start.centerX() + 40 && moved.centerY() > start.centerY() + 20);
        touch(new float[] {300, 400, 400, 400}, new float[] {280, 400, 420, 400}, new float[] {250, 400, 450, 400});
        assertEquals(moved.width() * 2, photo.getSelectedImageBounds().width(), 2); // the fingers spread twice apart
        // The finger pair turns from a horizontal line to a vertical one about the same centre,
        // (350, 400).
        touch(new float[] {300, 400, 400, 400}, new float[] {330, 360, 370, 440}, new float[] {350, 350, 350, 450});
        float angle = photo.getSelectedImageRotateAngle();
        assertEquals(Math.PI / 2, angle, 0.01); // the fingers turned a quarter clockwise
        // The matrix is kept to compare with what the card saves.
        Matrix transform = photo.getSelectedImageTransformMatrix();

        click(R.id.toolbar_image_manipulation_bt_done);
        assertFalse(photo.hasSelectedImage());
        assertEquals(View.VISIBLE, editor.photoContainers.get(0).getVisibility());
        // Once a photo is placed, slot 0's button shows the edit_photo background.
        assertEquals(R.drawable.edit_photo, shadowOf(editor.photoViews.get(0).getBackground()).getCreatedFromResId());
        assertEquals(Color.RED, photo.getDrawingBitmap().getPixel(350, 350));
        // Going back saves the card, and its stored transform and angle must match the editor's.
        editor.onBackPressed();
        idle();
        Card card = saved();
        assertTrue(card.hasImage(0));
        float[] expected = new float[9];
        float[] actual = new float[9];
        transform.getValues(expected);
        card.getTransform(0).getValues(actual);
        assertArrayEquals(expected, actual, 0.001f);
        assertEquals(angle, card.getRotateAngle(0), 0.0001f);
        // The thumbnail is half size, so (175, 175) is page point (350, 350), inside the photo.
        assertEquals(Color.RED, BitmapFactory.decodeFile(card.getThumbnailPath()).getPixel(175, 175));
    }

    @Test
    @Config(qualifiers = LARGE)
    public void closingOrCancellingThePickLeavesTheCardAsItWas() throws Exception {
        openNew(0);
        pickPhoto(Activity.RESULT_CANCELED);
        assertFalse(editor.backgroundView.hasSelectedImage());
        assertEquals(View.VISIBLE, editor.photoContainers.get(0).getVisibility());

        // The slot's pixel before any photo, to compare against once the pick is closed.
        int placeholder = editor.backgroundView.getDrawingBitmap().getPixel(350, 350);
        pickPhoto(Activity.RESULT_OK);
        assertTrue(editor.backgroundView.hasSelectedImage());
        // Closing the manipulation toolbar drops the picked photo. The pixel returns to the
        // placeholder, the main toolbar comes back, and the card gets no image and no 0.jpg file.
        click(R.id.toolbar_image_manipulation_bt_close);
        idle();
        assertFalse(editor.backgroundView.hasSelectedImage());
        assertEquals(placeholder, editor.backgroundView.getDrawingBitmap().getPixel(350, 350));
        assertEquals(View.VISIBLE, editor.photoContainers.get(0).getVisibility());
        assertEquals(Collections.singletonList(editor.getToolbarView()), editor.visibleToolbars);
        assertFalse(editor.card.hasImage(0));
        assertFalse(new File(editor.card.getImagesFolder(), "0.jpg").exists());
    }

    @Test
    @Config(qualifiers = LARGE)
    public void shareAsksForMissingPhotosAndSendsTheComposedCard() throws Exception {
        openNew(1);
        // Template 1 still has two empty slots, so sharing opens the incomplete-card dialog and
        // starts no activity.
        click(R.id.toolbar_bt_share);
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("INCOMPLETE_CARD_DIALOG"));
        assertNull(shadowOf(editor).getNextStartedActivity());
        controller.pause().stop().destroy();

        Card card = create(0, LINE);
        // A 560 x 420 photo moved to (70, 140) fills slot 0 exactly, (70, 140)-(630, 560).
        Bitmap red = Bitmap.createBitmap(560, 420, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        card.setImage(red, 0);
        Matrix fill = new Matrix();
        fill.setTranslate(70, 140);
        card.setTransform(fill, 0);
        card.save();
        openExisting();
        click(R.id.toolbar_bt_share);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is read back as an image, and its colours are checked with assertColor's
        // tolerance.
        Bitmap shared = BitmapFactory.decodeFile(stream.getPath());
        assertEquals(700, shared.getWidth());
        assertColor(Color.RED, shared.getPixel(350, 350)); // the photo
        assertColor(Color.WHITE, shared.getPixel(350, 700)); // the background
        int ink = shared.getPixel(300, 930); // the writing, #112233
        // The ink check only asks for low red and blue, since compression and stroke edges blur
        // the exact colour.
        assertTrue(Integer.toHexString(ink), Color.red(ink) < 0x60 && Color.blue(ink) < 0x60);
    }

    @Test
    @Config(qualifiers = LARGE)
    public void sPenSideButtonSwitchesPenAndEraserAndTheToolbarShowsIt() throws Exception {
        // The manufacturer is set before the editor starts.
        ShadowBuild.setManufacturer("samsung");
        openNew(0);
        click(R.id.toolbar_bt_pen);
        View pen = editor.findViewById(R.id.toolbar_bt_pen);
        View eraser = editor.findViewById(R.id.toolbar_bt_eraser);
        // One side-button press and release switches the pen to the eraser, and a second switches
        // it back.
        hoverClick();
        assertEquals(EditMode.WRKEditModeErase, editor.handwritingView.getEditMode());
        assertTrue(eraser.isSelected());
        assertFalse(pen.isSelected());
        hoverClick();
        assertEquals(EditMode.WRKEditModeSmart, editor.handwritingView.getEditMode());
        assertTrue(pen.isSelected());
        assertFalse(eraser.isSelected());
    }

    /** Presses and releases the S Pen's side button while the pen hovers over the page. */
    private void hoverClick() {
        View events = null;
        // If several children are WRKEventView, the last one found is used.
        for (int i = 0; i < editor.handwritingView.getChildCount(); i++) {
            if (editor.handwritingView.getChildAt(i) instanceof WRKEventView) {
                events = editor.handwritingView.getChildAt(i);
            }
        }
        // Two hover moves at (300, 600), the first with the primary stylus button down and the
        // second with it up, make one press and release.
        for (int button : new int[] {MotionEvent.BUTTON_STYLUS_PRIMARY, 0}) {
            MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
            props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
            coords[0].x = 300;
            coords[0].y = 600;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, props, coords, 0, button,
                    1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
            events.dispatchGenericMotionEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    @Config(qualifiers = LARGE)
    public void onlyAChangedCardIsSavedAndAnUndoIsAChange() throws Exception {
        create(0, LINE);
        File info = file("images_info.json");
        // The file's modified time is set to 1000 ms, so any rewrite shows up as a different time.
        info.setLastModified(1000);
        Preferences.getInstance().setIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", 5);
        openExisting();
        drag(0, 0, new float[] {300, 800}, new float[] {300, 600}); // read-only: the page scrolls
        controller.pause().resume(); // nothing changed: the card keeps its place among My Cards
        idle();
        assertEquals(1000, info.lastModified());
        // Reading without a default returns the stored 5, showing the editor did not move the
        // card's list position.
        assertEquals(5, Preferences.getInstance().getIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION"));

        click(R.id.toolbar_bt_pen);
        writeLine(800);
        // Writing is a change, so pausing now saves two strokes: LINE and the new one.
        controller.pause().resume();
        idle();
        assertEquals(2, strokes(saved().loadWriting()));
        click(R.id.toolbar_bt_undo);
        // Undoing the new stroke is also a change, so leaving saves the writing back down to one
        // stroke.
        editor.onBackPressed();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(1, strokes(saved().loadWriting()));
    }

    /** Colours read back from a JPEG file. */
    static void assertColor(int expected, int actual) {
        // Shifts of 0, 8 and 16 compare blue, green and red, each within 8; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }

    private void assertButtonsOnTheirCardPositions() {
        for (int i = 0; i < editor.photoContainers.size(); i++) {
            View button = editor.photoContainers.get(i);
            PointF at = editor.card.getImageButtonLocation(i);
            // Each button's centre, its translation plus half its size, must sit within 1 pixel of
            // its card point mapped to the screen.
            assertEquals(editor.handwritingView.getXOnScreen(at.x), button.getTranslationX() + button.getWidth() / 2f, 1);
            assertEquals(editor.handwritingView.getYOnScreen(at.y), button.getTranslationY() + button.getHeight() / 2f, 1);
        }
    }
}
