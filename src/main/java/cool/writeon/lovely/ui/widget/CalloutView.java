/*
 * Draws either a notched text bubble or a dashed curved arrow into one off-screen bitmap, and
 * onDraw shows that bitmap. drawBubbleText and drawArrow share the bitmap, its canvas and
 * strokePaint. Each call clears the bitmap first, so only the latest drawing is kept, and each
 * resets the paint settings it relies on. The bitmap is created by the first draw call at that
 * call's size, and later calls reuse it unchanged.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.image.Utils;

public class CalloutView extends ViewGroup {

    /**
     * Dash pattern of 5 dp drawn and 2 dp skipped, computed once through the application instance
     * when the class loads.
     */
    public static final DashPathEffect DASH_PATH_EFFECT = new DashPathEffect(
            new float[]{Utils.dpToPx(LApp.getInstance(), 5), Utils.dpToPx(LApp.getInstance(), 2)}, 0);

    /**
     * Created by the first draw call at that call's size; until then onDraw draws nothing.
     */
    protected Bitmap bitmap;
    protected Canvas canvas;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalloutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // A background, even a transparent one, keeps ViewGroup from skipping onDraw.
        setBackgroundColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Fills a length-by-length square whose bottom edge rises 5 dp to a point at its middle. It
     * then writes the text's lines, split on "###", centred one under another.
     */
    public void drawBubbleText(int bgColor, int strokeColor, int length, String text) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
            if (bitmap == null)
                throw new RuntimeException("onSizeChanged: Unable to allocate bitmap (" + length + "x" + length + ")");
            canvas = new Canvas(bitmap);
        }

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        strokePaint.setColor(bgColor);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(0);
        // drawArrow leaves its dash effect on this shared paint, so it is cleared here to keep the
        // fill solid.
        strokePaint.setPathEffect(null);

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(length, 0);
        path.lineTo(length, length);
        path.lineTo(length / 2.0F, length - Utils.dpToPx(getContext(), 5));
        path.lineTo(0, length);
        path.close();

        canvas.drawPath(path, strokePaint);

        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setStrokeWidth(0);
        strokePaint.setTextSize(Utils.spToPx(getContext(),12));

        String[] array = text.split("###");
        // The first baseline sits 14 dp down; each later line moves down by the previous line's
        // bounds height plus 4 px.
        int globalOffset = Utils.dpToPx(getContext(),14);
        Rect bounds = new Rect();
        int offset = 0;
        for (int i = 0; i < array.length; i++) {
            strokePaint.getTextBounds(array[i], 0, array[i].length(), bounds);
            // Uses integer halves: with length 100, a 41 px wide line starts at 50 - 20 = 30.
            int centerX = length/2 - bounds.width()/2;
            canvas.drawText(array[i], centerX, globalOffset + offset, strokePaint);
            offset += bounds.height() + 4;
        }

        invalidate();
    }

    /**
     * Draws a dashed cubic curve from 'from' to 'to', shaped by the two control points, then a
     * solid triangle at 'to' pointing right. bitmapSize only sizes the bitmap on the first call.
     */
    public void drawArrow(int argbColor, Point bitmapSize, int arrowHypotenuse/*箭头 斜边*/, float strokeWidth,/*路径 宽度*/ Point from, Point to, Point controlFrom, Point controlTo) {
        int width = bitmapSize.x;
        int height = bitmapSize.y;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (bitmap == null)
                throw new RuntimeException("onSizeChanged: Unable to allocate bitmap (" + bitmapSize + "x" + bitmapSize + ")");
            canvas = new Canvas(bitmap);
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokePaint.setColor(argbColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setPathEffect(DASH_PATH_EFFECT);

        Path linePath = new Path();
        linePath.moveTo(from.x, from.y);
        linePath.cubicTo(controlFrom.x, controlFrom.y,
                controlTo.x, controlTo.y,
                to.x, to.y);
        canvas.drawPath(linePath, strokePaint);

        Path arrowPath = new Path();
        // The triangle's base is vertical at to.x and its tip lies arrowHypotenuse to the right:
        // to (50,50) with 10 gives (50,45), (60,50), (50,55).
        arrowPath.moveTo(to.x, to.y - arrowHypotenuse / 2);
        arrowPath.lineTo(to.x + arrowHypotenuse, to.y);
        arrowPath.lineTo(to.x, to.y + arrowHypotenuse / 2);
        arrowPath.close();
        strokePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(arrowPath, strokePaint);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }
    }
}
