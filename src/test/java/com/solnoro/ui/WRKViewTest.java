/*
 * Runs WRKView inside a Robolectric activity at 800 by 1200 and drives it with synthetic touch,
 * pinch and hover events. show builds the view, lays it out and loads a gzipped SVG page; strokes
 * reads the main layer back; drag and twoFingers send events to the view's WRKEventView child,
 * turning page points into screen points through the view. The tests cover loading and saving,
 * layout after turning the screen, pen, eraser, scratch-out, undo and redo, pinch and scroll, and
 * the stylus side button.
 */
package com.solnoro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solnoro.Constants;
import com.solnoro.brush.Brush;
import com.solnoro.page.SvgPage;
import com.solnoro.path.SvgLoader;
import com.solnoro.svg.element.XmlNode;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WRKViewTest {
    /**
     * Each path starts at (100, 600); %s takes the following L segments.
     */
    private static final String LINE = "<path d='M100.00 600.00 %s' brush-type='3' stroke-wetness='0.4'"
            + " style='stroke:#112233; fill:none; stroke-width:4.0;'/>";

    /**
     * Set by show and read by strokes, drag and the tests.
     */
    private WRKView view;

    private WRKView show(String paths) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WRKView(activity, null);
        // The view is given the page's own size, 800 by 1200.
        activity.setContentView(view, new FrameLayout.LayoutParams(800, 1200));
        // Measuring and laying out by hand gives the view its size before loading, since nothing
        // draws a frame here.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1200);
        // loadHandwritingFromData takes gzipped SVG bytes.
        view.loadHandwritingFromData(svgz("<svg xmlns='http://www.w3.org/2000/svg' width='800' height='1200'>"
                + "<g id='id-main-layer'>" + paths + "</g></svg>"));
        return view;
    }

    private static byte[] svgz(String svg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try block closes the GZIP stream, which writes its trailer before toByteArray reads
        // the buffer.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(svg.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /**
     * x runs from 115 to 700 in steps of 15, which is 40 L points; with the M point that makes the
     * 41 points checked later.
     */
    private static String horizontalLine() {
        StringBuilder d = new StringBuilder();
        for (int x = 115; x <= 700; x += 15) {
            d.append('L').append(x).append(".00 600.00 ");
        }
        return String.format(LINE, d);
    }

    private List<Brush> strokes() {
        List<Brush> strokes = new ArrayList<>();
        // Every child of the main layer in these tests is a Brush, so the cast holds.
        for (XmlNode node : view.mDocument.getMainLayer().getChildren()) {
            strokes.add((Brush) node);
        }
        return strokes;
    }

    /** Drags one finger through the page points, in screen coordinates of the event view. */
    private void drag(float offsetX, float offsetY, float[]... pagePoints) {
        // The first point is sent as a down, the last as an up and the rest as moves, 16 ms apart;
        // the offsets are subtracted from each screen position.
        View target = eventView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pagePoints.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pagePoints.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // getXOnScreen and getYOnScreen turn page points into screen points, so the drag
            // follows the page at any zoom.
            float x = view.getXOnScreen(pagePoints[i][0]) - offsetX;
            float y = view.getYOnScreen(pagePoints[i][1]) - offsetY;
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, action, x, y, 0);
            target.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Returns the first WRKEventView child and fails the test if there is none.
     */
    private WRKEventView eventView() {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WRKEventView) {
                return (WRKEventView) view.getChildAt(i);
            }
        }
        throw new AssertionError("no event view");
    }

    /**
     * Loads two strokes and checks that parsing the saved data again keeps page size, order, brush
     * types, point count, colour and width.
     */
    @Test
    public void writingLoadsFromSvgzAndSavesBack() throws Exception {
        show(horizontalLine() + "<path d='M5.00 5.00 L50.00 60.00 ' brush-type='2' stroke-wetness='0.5'"
                + " style='stroke:#FF0000; fill:none; stroke-width:3.0;'/>");
        assertEquals(2, strokes().size());

        // The saved data is parsed again as compressed SVG.
        SvgPage saved = SvgLoader.getInstance().parseCompressed(view.getHandwritingData());
        assertEquals(800f, saved.getWidth(), 0);
        assertEquals(1200f, saved.getHeight(), 0);
        List<XmlNode> children = saved.getMainLayer().getChildren();
        assertEquals(2, children.size());
        Brush line = (Brush) children.get(0);
        Brush red = (Brush) children.get(1);
        assertEquals(3, line.getBrushType());
        // 41 points, matching horizontalLine.
        assertEquals(41, line.getPointCount());
        assertEquals(2, red.getBrushType());
        assertEquals(Color.RED, red.getStrokeColor());
        assertEquals(3f, red.getStrokeWidth(), 0.01f);
    }

    /**
     * A name with non-ASCII letters and symbols must come back byte for byte after loading and
     * saving.
     */
    @Test
    public void textOutsideAsciiSurvivesLoadAndSave() throws Exception {
        show("");
        String name = "Liebe Grüße an Zoë und Jürgen — schöne Feiertage ♥ à bientôt";
        view.loadHandwritingFromData(svgz("<svg xmlns='http://www.w3.org/2000/svg' width='800' height='1200' name='"
                + name + "'><g id='id-main-layer'>" + horizontalLine() + "</g></svg>"));

        // The saved data is gunzipped and decoded as UTF-8 before searching it.
        byte[] saved = IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(view.getHandwritingData())));
        String xml = new String(saved, "UTF-8");
        assertTrue(xml.contains("name='" + name + "'"));
    }

    /**
     * After zooming to twice the page size, the view turns from 800 by 1200 to 1200 by 400.
     */
    @Test
    public void turningTheScreenWhileZoomedInKeepsThePageInView() throws Exception {
        show(horizontalLine());
        view.scale(new PointF(400, 600), 0.4f);
        assertEquals(2f, view.getPageToScreenScale(), 0.01f);

        view.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1200, 400);
        float scale = view.getPageToScreenScale();
        assertTrue(scale > 0);
        // Page point (400, 600) is the page centre; it must land at the new screen centre, (600,
        // 200).
        assertEquals(600f, view.getXOnScreen(400), 1f);
        assertEquals(200f, view.getYOnScreen(600), 1f);
        // The page's full height on screen must equal scale × 1200, so the vertical mapping uses
        // the reported scale.
        assertEquals(scale * 1200, view.getYOnScreen(1200) - view.getYOnScreen(0), 1f);
    }

    @Test
    public void penStrokeLandsInMainLayerAndIsDrawn() throws Exception {
        show("");
        // Pen settings are set on the view before the drag, and the saved stroke must carry them.
        view.setEditMode(Constants.EditMode.WRKEditModeSmart);
        view.setStrokeBrushType(Constants.PenType.WRKPenTypeBallPoint);
        view.setStrokeColor(Color.RED);
        view.setStrokeWidth(8f);
        // The drag is a straight diagonal, so (300, 380) lies on it.
        drag(0, 0, new float[]{200, 300}, new float[]{250, 340}, new float[]{300, 380}, new float[]{350, 420},
                new float[]{400, 460});

        List<Brush> strokes = strokes();
        assertEquals(1, strokes.size());
        assertEquals(Constants.PenType.WRKPenTypeBallPoint.getValue(), strokes.get(0).getBrushType());
        assertEquals(Color.RED, strokes.get(0).getStrokeColor());
        assertEquals(8f, strokes.get(0).getStrokeWidth(), 0.01f);

        Bitmap page = view.getHandwritingImageWithBackground(false, 1f);
        int ink = page.getPixel(300, 380);
        // On the stroke the pixel must be mostly red.
        assertTrue(Color.red(ink) > 200 && Color.green(ink) < 60);
        // Far from the stroke the test expects opaque black.
        assertEquals(Color.BLACK, page.getPixel(600, 900));
    }

    /**
     * A vertical erase at x = 400 crosses the horizontal line at y = 600.
     */
    @Test
    public void eraserCutsTheStrokeItCrosses() throws Exception {
        show(horizontalLine());
        view.setEditMode(Constants.EditMode.WRKEditModeErase);
        drag(Constants.offsetSmall, Constants.offsetLarge, new float[]{400, 520}, new float[]{400, 560},
                new float[]{400, 600}, new float[]{400, 640}, new float[]{400, 680});

        // The cut leaves two pieces, left and right, both still brush type 3.
        List<Brush> pieces = strokes();
        assertEquals(2, pieces.size());
        for (Brush piece : pieces) {
            assertEquals(3, piece.getBrushType());
            for (int i = 0; i < piece.getPointCount(); i++) {
                // No point remains within 10 of the cut.
                assertTrue(Math.abs(piece.getPoints()[i].x - 400) > 10);
            }
        }
    }

    /**
     * A long line at y = 600 and a short line at y = 100; the scribble covers only the first.
     */
    @Test
    public void scratchOutDeletesTheStrokesUnderIt() throws Exception {
        show(horizontalLine() + "<path d='M100.00 100.00 L300.00 100.00 ' brush-type='2' stroke-wetness='0.4'"
                + " style='stroke:#000000; fill:none; stroke-width:3.0;'/>");
        view.setEditMode(Constants.EditMode.WRKEditModeSmart);
        List<float[]> zigzag = new ArrayList<>();
        // Five passes of 21 points each, swinging between x 250 and 550, while y creeps from 590
        // to 615.
        for (int pass = 0; pass < 5; pass++) {
            for (int step = 0; step <= 20; step++) {
                float x = pass % 2 == 0 ? 250 + step * 15 : 550 - step * 15;
                zigzag.add(new float[]{x, 590 + pass * 5 + step * 0.25f});
            }
        }
        drag(0, 0, zigzag.toArray(new float[0][]));

        // Only the short type-2 line at y = 100 is left.
        List<Brush> left = strokes();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getBrushType());
    }

    /**
     * Two pen strokes are undone one at a time and then redone, checking canUndo and canRedo at
     * each end.
     */
    @Test
    public void undoAndRedoWalkTheEditsBackAndForth() throws Exception {
        show("");
        assertFalse(view.canUndo());
        drag(0, 0, new float[]{200, 300}, new float[]{260, 320}, new float[]{320, 340});
        drag(0, 0, new float[]{200, 700}, new float[]{260, 720}, new float[]{320, 740});
        assertEquals(2, strokes().size());
        assertTrue(view.canUndo());

        view.undo();
        assertEquals(1, strokes().size());
        assertTrue(view.canRedo());
        view.undo();
        assertEquals(0, strokes().size());
        assertFalse(view.canUndo());

        view.redo();
        view.redo();
        assertEquals(2, strokes().size());
        assertFalse(view.canRedo());
    }

    /**
     * A pen stroke is undone, then an erase is made; the erase must clear the redo and be undoable
     * itself.
     */
    @Test
    public void anEraseAfterAnUndoDropsTheRedo() throws Exception {
        show(horizontalLine());
        drag(0, 0, new float[]{200, 300}, new float[]{260, 320}, new float[]{320, 340});
        view.undo();
        assertTrue(view.canRedo());

        view.setEditMode(Constants.EditMode.WRKEditModeErase);
        drag(Constants.offsetSmall, Constants.offsetLarge, new float[]{400, 560}, new float[]{400, 600},
                new float[]{400, 640});
        view.setEditMode(Constants.EditMode.WRKEditModeSmart); // the mode is kept in the preferences
        // The undone pen stroke stays gone, and the cut line is now two pieces.
        assertEquals(2, strokes().size());
        assertFalse(view.canRedo());
        view.undo();
        // Undoing the erase brings the one uncut line back.
        assertEquals(1, strokes().size());
    }

    /**
     * Checks that a pinch zooms and that a two-finger drag scrolls, and that both report matrix
     * changes to rendering listeners.
     */
    @Test
    public void pinchZoomsAndTwoFingersScrollThePage() throws Exception {
        show("");
        final List<Matrix> matrices = new ArrayList<>();
        view.addWRKViewRenderingInformationListener(new WRKView.WRKViewRenderingInformationListener() {
            public Bitmap getDrawingBitmap() {
                return null;
            }

            public void onMatrixChanged(Matrix matrix) {
                // The matrix is copied, so later changes to the passed object cannot alter what
                // was recorded.
                matrices.add(new Matrix(matrix));
            }

            public void onViewportChanged(RectF viewPort) {
            }
        });
        float before = view.getPageToScreenScale();
        // The fingers move from 200 apart to 500 apart, a 2.5 times spread; the test needs only
        // more than 1.5.
        twoFingers(new float[]{300, 600, 500, 600}, new float[]{280, 600, 520, 600}, new float[]{255, 600, 545, 600},
                new float[]{225, 600, 575, 600}, new float[]{190, 600, 610, 600}, new float[]{150, 600, 650, 600});
        assertTrue(view.getPageToScreenScale() > before * 1.5f);
        assertFalse(matrices.isEmpty());

        float left = view.getXOnScreen(0);
        matrices.clear();
        // Both fingers move 140 to the left while staying 200 apart, so the page should scroll
        // without zooming.
        twoFingers(new float[]{300, 600, 500, 600}, new float[]{280, 600, 480, 600}, new float[]{240, 600, 440, 600},
                new float[]{200, 600, 400, 600}, new float[]{160, 600, 360, 600});
        // The page's left edge must move more than 50 pixels left on screen.
        assertTrue(view.getXOnScreen(0) < left - 50);
        assertFalse(matrices.isEmpty());
    }

    /** Two pointers through the screen positions {x0, y0, x1, y1}. */
    private void twoFingers(float[]... steps) throws InterruptedException {
        // Sends, in order, a down for pointer 0, a pointer down for pointer 1, moves through the
        // steps, a pointer up for pointer 1 and a final up.
        View target = eventView();
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        for (int p = 0; p < 2; p++) {
            props[p].id = p;
            props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // With 6 steps, last is 5 and nine events are sent, i from 0 to 8.
        int last = steps.length - 1;
        for (int i = 0; i <= last + 3; i++) {
            // i - 1 is clamped to 0..last: events 0 and 1 use steps[0], moves 2 to last + 1 use
            // steps[1] to steps[last], and both ups reuse steps[last].
            float[] at = steps[Math.max(0, Math.min(i - 1, last))];
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = at[0];
            coords[0].y = at[1];
            coords[1].x = at[2];
            coords[1].y = at[3];
            int action;
            int count = 2;
            // The first down carries one pointer; the other events carry both, until the final up.
            if (i == 0) {
                action = MotionEvent.ACTION_DOWN;
                count = 1;
            } else if (i == 1) {
                // Pointer index 1 is shifted into the action so the pointer-down names the second
                // finger.
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (i == last + 2) {
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (i == last + 3) {
                action = MotionEvent.ACTION_UP;
                count = 1;
            } else {
                action = MotionEvent.ACTION_MOVE;
            }
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1,
                    1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            target.dispatchTouchEvent(event);
            event.recycle();
            Thread.sleep(i == 1 ? 25 : 0); // the scroll detector waits 20 ms of wall time
        }
    }

    /**
     * A press then a release of the stylus side button while hovering switches to the eraser;
     * doing it again switches back to smart mode.
     */
    @Test
    public void sPenSideButtonOnHoverSwitchesPenAndEraser() throws Exception {
        // The manufacturer is set before show, so the view is created with it.
        ShadowBuild.setManufacturer("samsung");
        show("");
        view.setEditMode(Constants.EditMode.WRKEditModeSmart);
        final List<Constants.EditMode> modes = new ArrayList<>();
        // The listener records each mode and applies it to the view, as the app's own listener
        // does.
        view.addWRKViewGestureListener(new WRKView.WRKViewGestureListener() {
            @Override
            public void onEditModeChanged(Constants.EditMode editMode) {
                modes.add(editMode);
                view.setEditMode(editMode);
            }
        });

        hover(MotionEvent.BUTTON_STYLUS_PRIMARY);
        hover(0);
        // One press and release gives exactly one mode change.
        assertEquals(1, modes.size());
        assertEquals(Constants.EditMode.WRKEditModeErase, modes.get(0));

        hover(MotionEvent.BUTTON_STYLUS_PRIMARY);
        hover(0);
        assertEquals(Constants.EditMode.WRKEditModeSmart, modes.get(1));
    }

    /**
     * Sends one stylus hover move at (300, 300) with the given button state, through
     * dispatchGenericMotionEvent, since hover events are generic motion events and not touch
     * events.
     */
    private void hover(int buttonState) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 300;
        coords[0].y = 300;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, props, coords, 0, buttonState,
                1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
        eventView().dispatchGenericMotionEvent(event);
        event.recycle();
    }
}
