package com.solnoro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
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
import com.solnoro.WriteOnConfig;
import com.solnoro.brush.Brush;
import com.solnoro.page.SvgPage;
import com.solnoro.path.SvgLoader;
import com.solnoro.svg.element.XmlNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WRKViewTest {
    private static final String LINE = "<path d='M100.00 600.00 %s' brush-type='3' stroke-wetness='0.4'"
            + " style='stroke:#112233; fill:none; stroke-width:4.0;'/>";

    private WRKView view;

    @Before
    public void setUp() {
        WriteOnConfig.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    private WRKView show(String paths) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new WRKView(activity, null);
        activity.setContentView(view, new FrameLayout.LayoutParams(800, 1200));
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1200);
        view.loadHandwritingFromData(svgz("<svg xmlns='http://www.w3.org/2000/svg' width='800' height='1200'>"
                + "<g id='id-main-layer'>" + paths + "</g></svg>"));
        return view;
    }

    private static byte[] svgz(String svg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(svg.getBytes("US-ASCII"));
        }
        return out.toByteArray();
    }

    private static String horizontalLine() {
        StringBuilder d = new StringBuilder();
        for (int x = 115; x <= 700; x += 15) {
            d.append('L').append(x).append(".00 600.00 ");
        }
        return String.format(LINE, d);
    }

    private List<Brush> strokes() {
        List<Brush> strokes = new ArrayList<>();
        for (XmlNode node : view.mDocument.getMainLayer().getChildren()) {
            strokes.add((Brush) node);
        }
        return strokes;
    }

    /** Drags one finger through the page points, in screen coordinates of the event view. */
    private void drag(float offsetX, float offsetY, float[]... pagePoints) {
        View target = eventView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pagePoints.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pagePoints.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = view.getXOnScreen(pagePoints[i][0]) - offsetX;
            float y = view.getYOnScreen(pagePoints[i][1]) - offsetY;
            MotionEvent event = MotionEvent.obtain(down, down + 16 * i, action, x, y, 0);
            target.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private WRKEventView eventView() {
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WRKEventView) {
                return (WRKEventView) view.getChildAt(i);
            }
        }
        throw new AssertionError("no event view");
    }

    @Test
    public void writingLoadsFromSvgzAndSavesBack() throws Exception {
        show(horizontalLine() + "<path d='M5.00 5.00 L50.00 60.00 ' brush-type='2' stroke-wetness='0.5'"
                + " style='stroke:#FF0000; fill:none; stroke-width:3.0;'/>");
        assertEquals(2, strokes().size());

        SvgPage saved = SvgLoader.getInstance().parseCompressed(view.getHandwritingData());
        assertEquals(800f, saved.getWidth(), 0);
        assertEquals(1200f, saved.getHeight(), 0);
        List<XmlNode> children = saved.getMainLayer().getChildren();
        assertEquals(2, children.size());
        Brush line = (Brush) children.get(0);
        Brush red = (Brush) children.get(1);
        assertEquals(3, line.getBrushType());
        assertEquals(41, line.getPointCount());
        assertEquals(2, red.getBrushType());
        assertEquals(Color.RED, red.getStrokeColor());
        assertEquals(3f, red.getStrokeWidth(), 0.01f);
    }
}
