/*
 * Shows a background image and an optional selected image, and lets touch gestures move, scale and
 * rotate the selected one. Both are kept in the images map under two fixed keys, so there is at
 * most one of each. Touch events go to a TouchController, which reaches the selected item through
 * the TouchListener callbacks. getTouchTarget finds the item, getTargetPosition reports its
 * center, scale and angle, and setTargetPosition applies new values and redraws. The matrix and
 * viewport callbacks store a view matrix and a clip rectangle, which onDraw applies before drawing
 * the items.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.solnoro.ui.WRKView;

import cool.writeon.lovely.image.TouchController;
import cool.writeon.lovely.template.Card;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageEditorView extends FrameLayout implements WRKView.WRKViewRenderingInformationListener,
        TouchController.TouchListener {
    private static float[] matrixValues = new float[9];
    private Card card;
    private RectF clipRect = new RectF();
    private Paint fillPaint = new Paint();
    /**
     * Keyed only by "BACKGROUND_IMAGE_KEY" and "SELECTED_IMAGE_KEY"; putImage replaces any entry
     * that has the same key.
     */
    private HashMap<String, ImageItem> images = new HashMap<>();
    private TouchController<ImageItem> touchController = new TouchController<>(this);
    private TouchController.TouchState touchState = new TouchController.TouchState();
    /**
     * Bit value 2 selects separate X/Y scaling over one shared scale, in both updateTouchTarget
     * and applyTouch. Bit value 1 is passed with the angle in updateTouchTarget. The value 1
     * therefore means shared scaling.
     */
    private int transformFlags = 1;

    public ImageEditorView(Context context, AttributeSet attrs, Card card) {
        super(context, attrs);
        this.card = card;
    }

    /**
     * Returns the selected item or null, whatever the touch state.
     */
    public ImageItem getSelected(TouchController.TouchState touchState) {
        return this.hasSelectedImage() ? this.images.get("SELECTED_IMAGE_KEY") : null;
    }

    public void setBackgroundImage(Bitmap img, PointF center) {
        this.putImage("BACKGROUND_IMAGE_KEY", img, center);
    }

    @Override
    public void onMatrixChanged(Matrix imageMatrix) {
        // Copies the values into the view's own matrix, so later changes to the caller's matrix do
        // not affect drawing.
        this.imageMatrix.set(imageMatrix);
    }

    /**
     * Moves the selected item to match the transform's translation and uniform scale, and takes
     * the angle from the separate argument. Scale is the length of the transformed x axis,
     * sqrt(scaleX² + skewY²), which survives rotation: a 2x scale turned 90° has scaleX 0 and
     * skewY 2, giving 2. Center is the translation plus half the bitmap size times that scale:
     * translation (10,20), a 100x50 bitmap and scale 2 give (110,70). Does nothing when transform
     * is null or nothing is selected.
     */
    public void applyTransform(Matrix transform, float angle) {
        if (transform != null) {
            float[] values = new float[9];
            transform.getValues(values);
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            ImageItem item = this.images.get("SELECTED_IMAGE_KEY");
            if (item != null) {
                float scaleX = values[Matrix.MSCALE_X];
                float skewY = values[Matrix.MSKEW_Y];
                float scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
                item.setTransform(x + (float) item.getBitmap().getWidth() / 2 * scale, y + (float) item.getBitmap().getHeight() / 2 * scale, scale, scale, angle);
            }
        }
    }

    @Override
    public void onViewportChanged(RectF rect) {
        if (this.clipRect == null) {
            this.clipRect = new RectF();
        }

        // A null rect empties clipRect, which turns off clipping in onDraw.
        if (rect != null) {
            this.clipRect.set(rect);
        } else {
            this.clipRect.setEmpty();
        }
    }

    /**
     * Only records the controller's state and redraws; the item itself is not moved here.
     */
    public void applyTouchState(ImageEditorView.ImageItem item, TouchController.TouchState state) {
        if (this.hasSelectedImage()) {
            this.touchState.set(state);
            invalidate();
        }
    }

    /**
     * Fills points with the item's center, scale and angle. The shared scale is the average of the
     * two axes, so scaleX 1.2 and scaleY 0.8 give 1.0. The boolean before each value comes from
     * transformFlags.
     */
    public void updateTouchTarget(ImageItem item, TouchController.TouchPoints points) {
        points.set(item.getCenterX(), item.getCenterY(), (transformFlags & 2) == 0,
                (item.getScaleX() + item.getScaleY()) / 2.0F, (transformFlags & 2) != 0,
                item.getScaleX(), item.getScaleY(), (transformFlags & 1) != 0, item.getAngle());
    }

    @Override
    public void setTouchTargetState(Object object, TouchController.TouchState state) {
        this.applyTouchState((ImageItem) object, state);
    }

    @Override
    public void getTargetPosition(Object object, TouchController.TouchPoints points) {
        this.updateTouchTarget((ImageItem) object, points);
    }

    /**
     * Any earlier item under the same key is dropped, so the new item starts from its own defaults
     * rather than the old position. postInvalidateOnAnimation schedules the redraw for the next
     * animation frame.
     */
    public void putImage(String imageName, Bitmap bitmap, PointF centerPoint) {
        this.images.remove(imageName);
        this.images.put(imageName, new ImageItem(this.getContext(), imageName, bitmap, centerPoint));
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public boolean hasSelectedImage() {
        return this.images.containsKey("SELECTED_IMAGE_KEY");
    }

    /**
     * Copies the state and moves the item to the gesture's position. Returns true exactly when a
     * selected image exists, since applyTouch always returns true.
     */
    public boolean handleTouch(ImageItem item, TouchController.TouchPoints points, TouchController.TouchState state) {
        boolean touchHandled = false;
        if (this.hasSelectedImage()) {
            this.touchState.set(state);
            if (item.applyTouch(points)) {
                this.invalidate();
                touchHandled = true;
            }
        }
        return touchHandled;
    }

    @Override
    public boolean setTargetPosition(Object object, TouchController.TouchPoints points, TouchController.TouchState state) {
        return this.handleTouch((ImageItem) object, points, state);
    }

    @Override
    public Object getTouchTarget(TouchController.TouchState state) {
        return this.getSelected(state);
    }

    public void removeSelectedImage() {
        this.images.remove("SELECTED_IMAGE_KEY");
        this.invalidate();
    }

    public void setSelectedImage(Bitmap bitmap, PointF centerPoint) {
        this.putImage("SELECTED_IMAGE_KEY", bitmap, centerPoint);
    }

    /**
     * Returns the background bitmap, or null when none is set.
     */
    @Override
    public Bitmap getDrawingBitmap() {
        return this.images.get("BACKGROUND_IMAGE_KEY") == null ? null : this.images.get("BACKGROUND_IMAGE_KEY").bitmap;
    }

    /**
     * Serialises the single stored item, whichever key it has; with zero or two images it returns
     * null.
     */
    public String getJSONString() {
        return this.images.size() == 1 ? this.images.values().iterator().next().toJson() : null;
    }

    public Bitmap getSelectedImage() {
        return !this.hasSelectedImage() ? null : this.images.get("SELECTED_IMAGE_KEY").getBitmap();
    }

    public RectF getSelectedImageBounds() {
        return !this.hasSelectedImage() ? null : this.images.get("SELECTED_IMAGE_KEY").getBounds();
    }

    public float getSelectedImageRotateAngle() {
        return !this.hasSelectedImage() ? 0.0F : this.images.get("SELECTED_IMAGE_KEY").getAngle();
    }

    public Matrix getSelectedImageTransformMatrix() {
        // With no selection, returns an identity matrix.
        return !this.hasSelectedImage() ? new Matrix() : this.images.get("SELECTED_IMAGE_KEY").getMatrix();
    }

    /**
     * When the clip rectangle is set, maps it through the view matrix into drawBounds and clips to
     * it. drawBounds is then filled black before the matrix is concatenated, so the item
     * coordinates are transformed by the view matrix. With an empty clip, drawBounds keeps its
     * previous value, which starts empty.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if (this.imageMatrix != null) {
            RectF rect;
            if (this.clipRect != null && !this.clipRect.isEmpty()) {
                rect = this.drawBounds;
                rect.set(this.clipRect);
                this.imageMatrix.mapRect(rect);
                canvas.clipRect(rect);
            }

            this.fillPaint.setColor(Color.BLACK);
            this.fillPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(this.drawBounds, this.fillPaint);
            canvas.concat(this.imageMatrix);
        }

        // The selected image is drawn first and the background after it, so the background paints
        // over the selected image where they overlap.
        if (this.images.containsKey("SELECTED_IMAGE_KEY")) {
            this.images.get("SELECTED_IMAGE_KEY").draw(canvas);
            if (this.images.get("BACKGROUND_IMAGE_KEY") != null) {
                this.images.get("BACKGROUND_IMAGE_KEY").draw(canvas);
            }
        } else {
            if (this.images.get("BACKGROUND_IMAGE_KEY") != null) {
                this.images.get("BACKGROUND_IMAGE_KEY").draw(canvas);
            }
        }

        // Undoes the clip and matrix so that later drawing is unaffected.
        canvas.restore();
    }

    /**
     * Scratch rectangle reused by onDraw: it holds the mapped clip area that the black fill
     * covers.
     */
    RectF drawBounds = new RectF();

    private Matrix imageMatrix = new Matrix();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.touchController.onTouchEvent(event);
    }

    /**
     * One placed bitmap: its center, per-axis scale and angle in radians, plus unrotated
     * axis-aligned bounds derived from them; draw applies the rotation around the middle of those
     * bounds.
     */
    class ImageItem {
        private float angle;
        private Bitmap bitmap;
        private float bottom;
        private float centerX;
        private float centerY;
        RectF destRect = new RectF();
        private boolean firstLayout = true;
        private float height;
        private float left;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String path;
        private float right;
        private float scaleX;
        private float scaleY;
        private float top;
        private float width;

        public ImageItem(Context context, String path, Bitmap bitmap, PointF centerPoint) {
            this.init(context, path, bitmap, centerPoint);
        }

        /**
         * A new item is centred on its own middle at scale 1 and angle 0, so a 200x100 bitmap gets
         * center (100,50) and bounds (0,0)-(200,100).
         */
        private void init(Context context, String path, Bitmap bitmap, PointF centerPoint) {
            this.path = path;
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            this.bitmap = bitmap;
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            float x;
            float y;
            float scaleX;
            float scaleY;
            if (this.firstLayout) {
                x = this.width / 2.0F;
                y = this.height / 2.0F;
                scaleX = 1.0F;
                scaleY = 1.0F;
                this.firstLayout = false;
            } else {
                x = this.centerX;
                y = this.centerY;
                scaleX = this.scaleX;
                scaleY = this.scaleY;
            }

            this.setTransform(x, y, scaleX, scaleY, 0.0F);
        }

        /**
         * Half extents are the bitmap size times scale: width 200, scaleX 1.5 and centerX 300 give
         * left 150 and right 450. Always returns true.
         */
        private boolean setTransform(float centerX, float centerY, float scaleX, float scaleY, float angle) {
            float x = this.width / 2.0F * scaleX;
            float y = this.height / 2.0F * scaleY;
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
            this.left = centerX - x;
            this.top = centerY - y;
            this.right = centerX + x;
            this.bottom = centerY + y;
            return true;
        }

        /**
         * On a JSONException the trace is printed, and the fields already added are still
         * returned.
         */
        public String toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("path", this.path);
                jo.put("centerX", this.centerX);
                jo.put("centerY", this.centerY);
                jo.put("scaleX", this.scaleX);
                jo.put("scaleY", this.scaleY);
                jo.put("angle", this.angle);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jo.toString();
        }

        /**
         * Bounds are truncated toward zero to whole pixels, and the angle is converted from
         * radians to degrees, so 1.5708 gives about 90. The canvas rotates around the middle of
         * the bounds, which turns the bitmap in place.
         */
        public void draw(Canvas canvas) {
            canvas.save();
            float x = (this.right + this.left) / 2.0F;
            float cy = (this.bottom + this.top) / 2.0F;
            this.destRect.set((float) ((int) this.left), (float) ((int) this.top),
                    (float) ((int) this.right), (float) ((int) this.bottom));
            canvas.translate(x, cy);
            canvas.rotate(this.angle * 180.0F / 3.1415927F);
            canvas.translate(-x, -cy);
            canvas.drawBitmap(this.bitmap, null, this.destRect, this.paint);
            canvas.restore();
        }

        /**
         * Takes position and angle from the touch, and scale from either the shared value or the
         * per-axis values, as transformFlags bit value 2 selects.
         */
        public boolean applyTouch(TouchController.TouchPoints touch) {
            float scaleX = (transformFlags & 2) != 0 ? touch.getScaleX() : touch.getScale();
            float scaleY = (transformFlags & 2) != 0 ? touch.getScaleY() : touch.getScale();
            this.setTransform(touch.getX(), touch.getY(), scaleX, scaleY, touch.getAngle());
            return true;
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        /**
         * Maps the bitmap's middle to the item's center, with scaling but no rotation. For a
         * 100x50 bitmap at scale 2 centred at (200,100), left is 100, so the final x translation
         * is 100 + 50*2 = 200.
         */
        public Matrix getMatrix() {
            Matrix matrix = new Matrix();
            matrix.setTranslate((float) (-this.bitmap.getWidth()) / 2.0F, (float) (-this.bitmap.getHeight()) / 2.0F);
            matrix.postScale(this.scaleX, this.scaleY);
            matrix.postTranslate(this.left + (float) this.bitmap.getWidth() / 2.0F * this.scaleX,
                    this.top + (float) this.bitmap.getHeight() / 2.0F * this.scaleY);
            return matrix;
        }

        /**
         * Returns a new rectangle on each call, so callers may change it freely.
         */
        public RectF getBounds() {
            return new RectF(this.left, this.top, this.right, this.bottom);
        }

        public float getCenterX() {
            return this.centerX;
        }

        public float getCenterY() {
            return this.centerY;
        }

        public float getScaleX() {
            return this.scaleX;
        }

        public float getScaleY() {
            return this.scaleY;
        }

        public float getAngle() {
            return this.angle;
        }

    }

}
