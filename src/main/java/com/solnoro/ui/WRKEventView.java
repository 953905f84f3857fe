/*
 * A drawing surface turns touch events into ink strokes, eraser movement, scrolling, flings and
 * overscroll, and reports each of these to a PageEventViewListener. onTouchEvent first runs
 * processScroll to find the focal point of all fingers. It then calls touchBegan, touchMoved or
 * touchEnded together with a ScaleGestureDetector and a gesture dispatcher. touchBegan picks an
 * ActionType from the touch position and the edit mode, and the move, end and draw steps branch on
 * that shared state. Stroke points are held in page-render coordinates and drawn through a matrix
 * built from the viewport and content rect, so setContentRect, setCurrentViewport, setWrkView and
 * setPageEventViewListener must all be called before the first touch. The same stroke settings
 * also render a preview bitmap from an embedded SVG sample.
 */
package com.solnoro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.samsung.spen.lib.input.SPenEventLibrary;
import com.solnoro.AppResources;
import com.solnoro.Constants;
import com.solnoro.PreferenceStore;
import com.solnoro.WriteOnConfig;
import com.solnoro.gesture.GestureListener;
import com.solnoro.gesture.GestureTouchDispatcher;
import com.solnoro.gesture.GestureTouchHandler;
import com.solnoro.gesture.GestureType;
import com.solnoro.gesture.ScrollGestureDetector;
import com.solnoro.brush.Brush;
import com.solnoro.brush.Group;
import com.solnoro.colors.StrokeSetting;
import com.solnoro.page.SvgPage;
import com.solnoro.path.SmoothPath;
import com.solnoro.path.SvgLoader;
import com.solnoro.svg.element.XmlNode;
import com.solnoro.util.BitmapUtils;
import com.solnoro.util.DeviceUtils;
import com.solnoro.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Also registered with its own gesture dispatcher as a GestureListener, so scroll gestures found
 * there come back through onGestureDetected.
 */
public class WRKEventView extends View implements GestureListener {
    private static final String TAG = "WRKEventView";

    /**
     * A complete SVG document with one main layer group holding a single path.
     * getSampleImageOfCurrentStyleWithSize parses it on each call, refits the layer to the
     * requested size and overwrites the path's colors, brush type and width, so the style
     * attributes written here are replaced.
     */
    public static final String SAMPLE_STROKE_DATA = "<?xml version=\"1.0\" standalone=\"no\"?> "
            + "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">"
            + "<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" "
            + "width=\"400.0\" height=\"600.0\">"
            + "<g id='id-main-layer' type='type-normal' preserveAspectRatio='none' >"
            + "<path  style = ' stroke:#000000;  fill:none;  stroke-width:2.0;' "
            + "d=\"M310.12 227.50 L310.88 227.37 L311.62 227.12 L313.17 226.62 L314.62 226.04 L316.04 225.54 L317.17 225.17 L318.04 224.92 L318.62 224.79 L319.08 225.17 L319.12 225.96 L318.54 227.29 L317.38 228.75 L316.04 230.29 L314.67 231.79 L313.25 233.33 L311.67 235.12 L309.96 237.08 L308.38 238.92 L307.17 240.33 L306.46 241.25 L306.12 241.83 L306.04 242.37 L306.38 242.75 L307.08 242.96 L308.29 242.67 L309.71 242.00 L311.38 240.83 L313.17 239.42 L315.17 237.87 L317.25 236.33 L319.42 234.83 L321.38 233.54 L323.00 232.58 L324.12 231.96 L324.92 231.58 L325.50 231.37 L325.25 231.71 L324.58 232.33 L323.46 233.29 L322.62 234.12 L321.71 235.08 L320.79 236.04 L319.83 237.04 L318.96 237.92 L318.12 238.83 L317.42 239.58 L316.79 240.37 L316.29 241.08 L315.88 241.87 L315.54 242.54 L315.33 243.12 L315.25 243.62 L315.67 244.04 L316.38 244.21 L317.50 243.92 L318.58 243.25 L319.83 242.42 L321.00 241.71 L322.00 241.17 L322.75 240.79 L323.29 240.54 L323.79 240.75 L323.88 241.67 L323.21 243.58 L322.29 245.25 \" stroke-linecap='round' stroke-linejoin='round' brush-type='3' stroke-wetness='0.4'>"
            + "</path></g></svg>";

    static final int SPEN_DELAY_TIME = 500;

    /**
     * What codes for TouchHandler and delayFingerTouch; each one, when delivered, clears one S Pen
     * timing flag.
     */
    static final int MESSAGE_SPEN_END_HOVERING = 3;
    static final int MESSAGE_SPEN_JUST_CHANGE_TO_FINGER_TOUCH = 4;

    /**
     * Starts as NORMAL; the shown code reads it only to compare against SPEN, in onTouchEvent and
     * erasingPointWithTipOffset.
     */
    private static final int TOUCH_MODE_NORMAL = 1;
    static final int TOUCH_MODE_SPEN = 2;
    static final int TOUCH_MODE_FINGER = 3;

    private Paint mPaint;
    private Paint mDebugPaint;

    SPenEventLibrary mSPenEventLibrary;

    private WRKView mWrkView;
    private RectF mContentRect;

    /**
     * Set in touchBegan and read by touchMoved, touchEnded and onDraw to decide what a gesture
     * does.
     */
    public enum ActionType {
        WRKEventViewActionDrawStroke, WRKEventViewActionMoveErasingCursor, WRKEventViewActionScroll, WRKEventViewActionZoom, WRKEventViewActionOverScrollUp, WRKEventViewActionOverScrollDown, WRKEventViewActionNone
    }

    /**
     * Only a finished stroke puts this back to None; erase and scroll gestures leave their type in
     * place until the next touchBegan overwrites it.
     */
    ActionType mCurrentActionType = ActionType.WRKEventViewActionNone;
    PageEventViewListener mEventViewListener;
    int mLastPenStyle;
    private RectF mCurrentViewport;
    Constants.EditMode mEditMode = Constants.EditMode.WRKEditModeSmart;
    private boolean mShouldCancelTouch = false;
    private StrokeSetting mStrokeSetting;
    int mTouchMode = TOUCH_MODE_NORMAL;
    private boolean mIsSPenSupported = false;
    boolean mNeedResetSPenHoverIcon = false;
    boolean mSPenShouldDelayFingerTouch;
    /**
     * While true, onGestureDetected drops every gesture; it is cleared by the delayed
     * MESSAGE_SPEN_JUST_CHANGE_TO_FINGER_TOUCH.
     */
    boolean mSpenJustChangedToFingerTouch;
    /**
     * Holds this view weakly, so pending delayed messages do not keep a detached view alive.
     */
    private TouchHandler mTouchHandler = new TouchHandler(this);
    /**
     * Reset on every ACTION_DOWN and on every event in S Pen mode, so a gesture in progress never
     * spans two touch sequences.
     */
    private GestureTouchHandler mCustomeDetector = new GestureTouchDispatcher();

    private ScaleGestureDetector mScaleGestureDetector;
    private final ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleListener(this);
    float mCurrentPercentage = 100;

    private float mScrollAreaSize;
    /**
     * Edge strips built by setContentRect and null until it runs; touchBegan reads the bottom and
     * right strips on every down event.
     */
    RectF mScrollBoundVertical;
    private RectF mScrollBoundVerticalLeft;
    RectF mScrollBoundHorizontal;
    RectF mScrollBoundHorizontalTop;
    PointF mScaleCenter;

    // temporary variables for using process
    private SmoothPath mWritingPath;
    /**
     * Eraser centre in view coordinates, already shifted by the tip offset; non-null only between
     * an erase touchBegan and touchEnded.
     */
    private PointF mErasingCursor;
    private long mTouchBeginTime;
    private PointF mCurrentPosition = new PointF(0, 0);
    private PointF mTouchBeginPosition = new PointF(0, 0);
    private PointF mDeltaFromLastPosition = new PointF();
    boolean mCanSideScroll = true;

    private float mOverScroll = 0.0f;

    private Matrix mTransformMatrix;

    private SvgPage mSampleDocument;
    /**
     * Field initializers run after super(context, attrs), so getContext() is already valid here.
     */
    private float mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    /**
     * Focal-point state shared by processScroll and the read-only scroll branch of touchMoved.
     * Down is where the current finger set started, Last is where the previous scroll was
     * reported, and the plain pair is the latest event.
     */
    private float mLastFocusX;
    private float mLastFocusY;
    private float mDownFocusX;
    private float mDownFocusY;
    private float mFocusX;
    private float mFocusY;
    private boolean mAlwaysInTapRegion;

    public interface PageEventViewListener {

        public abstract boolean onTouchDown(MotionEvent e);

        public abstract int touchEndEvent();

        public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public abstract boolean onScale(ScaleGestureDetector detector);

        public abstract boolean onScaleBegin(ScaleGestureDetector detector);

        public abstract Brush didFinishPath(SmoothPath path);

        public abstract void startErasingSession();

        public abstract void eraseInRect(RectF erasingRect);

        public abstract void endErasingSession();

        public abstract void onOverScrollUp(float overScrollDelta);

        public abstract void onOverScrollDown(float overScrollDelta);

        public abstract PointF convertPointFromEventViewToPageRenderView(float x, float y);

    }

    /**
     * Clears the flag that matches the message code; any other code is ignored. Nothing happens if
     * the view has already been collected.
     */
    private static class TouchHandler extends Handler {
        private final WeakReference<WRKEventView> viewRef;

        public TouchHandler(WRKEventView view) {
            viewRef = new WeakReference<WRKEventView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WRKEventView eventView = viewRef.get();
            if (eventView != null) {
                switch (msg.what) {
                case MESSAGE_SPEN_JUST_CHANGE_TO_FINGER_TOUCH:
                    eventView.mSpenJustChangedToFingerTouch = false;
                    break;
                case MESSAGE_SPEN_END_HOVERING:
                    eventView.mSPenShouldDelayFingerTouch = false;
                    break;
                }
            }
        }
    }

    /**
     * Sets up paints, the pinch detector, the custom scroll detector and, on supported devices,
     * the S Pen listeners.
     */
    public WRKEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Renders this overlay in its own hardware layer, apart from the page content underneath.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setDrawingCacheEnabled(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(BitmapUtils.dpToPx(15f));
        mPaint.setTextSize(BitmapUtils.dpToPx(12f));

        mDebugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDebugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDebugPaint.setStrokeWidth(BitmapUtils.dpToPx(2f));

        mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);

        // The scroll detector gets this view as its listener; its gestures return through
        // onGestureDetected.
        mCustomeDetector.addListener(new ScrollGestureDetector(this));
        mScrollAreaSize = getResources().getDimension(AppResources.Dimens.scroll_area_size);

        // for SPen event
        mIsSPenSupported = DeviceUtils.isSupportedDevice(getContext());
        if (mIsSPenSupported) {
            setupSPen();
        }
    }

    /**
     * Lazily loads the pen configuration from PreferenceStore the first time it is needed; after
     * that it returns the cached or injected setting.
     */
    public StrokeSetting getStrokeSetting() {
        if (mStrokeSetting == null) {
            mStrokeSetting = PreferenceStore.getPenConfig();
        }
        return mStrokeSetting;
    }

    public void setStrokeSetting(StrokeSetting strokeSetting) {
        this.mStrokeSetting = strokeSetting;
    }

    /**
     * Uses the same lazy load as getStrokeSetting, so a new stroke always gets a non-null style.
     */
    private void applyCurrentStrokeStyleForPath(SmoothPath path) {
        if (mStrokeSetting == null) {
            mStrokeSetting = PreferenceStore.getPenConfig();
        }
        mStrokeSetting.applyTo(path);
    }

    /**
     * Draws the eraser ring. Note that it overwrites mPaint's style, color and width on each call.
     */
    private void drawErasingCursorAtPoint(Canvas canvas, PointF newLocation) {
        if (mCurrentActionType == ActionType.WRKEventViewActionScroll
                || mCurrentActionType == ActionType.WRKEventViewActionZoom) {
            canvas.drawColor(Color.TRANSPARENT);
        }

        RectF cursorRect = erasingCursorRectForLocation(newLocation);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.argb(255, 68, 163, 232));
        mPaint.setStrokeWidth(BitmapUtils.dpToPx(1f));
        mPaint.setAntiAlias(true);
        // A negative inset grows the rect, so the ring is drawn 2dp outside the area that is
        // actually erased.
        cursorRect.inset(BitmapUtils.dpToPx(-2f), BitmapUtils.dpToPx(-2f));
        canvas.drawOval(cursorRect, mPaint);
    }

    public void setWrkView(WRKView view) {
        this.mWrkView = view;
    }

    /**
     * Square of side equal to the stored eraser size, centred on the point. For example, size 40
     * at (100,100) gives (80,80,120,120).
     */
    private RectF erasingCursorRectForLocation(PointF location) {
        float eraserRadius = PreferenceStore.getEraserCursorSize() / 2.0f;
        return new RectF(location.x - eraserRadius, location.y - eraserRadius, location.x + eraserRadius,
                location.y + eraserRadius);
    }

    /**
     * In S Pen mode the point is used as is; otherwise it is shifted by Constants.offsetSmall in x
     * and offsetLarge in y. A new PointF is returned in both cases, so the caller's point is never
     * changed.
     */
    private PointF erasingPointWithTipOffset(PointF thePoint) {
        if (mTouchMode == TOUCH_MODE_SPEN) {
            return new PointF(thePoint.x, thePoint.y);
        } else {
            return new PointF(thePoint.x + Constants.offsetSmall, thePoint.y + Constants.offsetLarge);
        }
    }

    /**
     * Cached for onDraw. It is rebuilt at every stroke start, so a zoom or scroll during a stroke
     * is not applied until the next stroke.
     */
    private void updateTransformMatrix() {
        mTransformMatrix = adjustCanvasForZoom(null);
    }

    /**
     * Returns identity while the content rect or viewport is missing. Because both calls are
     * pre-concatenated, a page point is first translated by the viewport origin and then scaled.
     * For example, viewport origin (100,50) and scale 2 map (150,70) to (100,40).
     */
    public Matrix adjustCanvasForZoom(Canvas canvas) {
        Matrix m = new Matrix();
        if (mContentRect != null && mCurrentViewport != null) {
            m.preScale(getPageToScreenScale(), getPageToScreenScale());
            m.preTranslate(-mCurrentViewport.left, -mCurrentViewport.top);
        }
        return m;
    }

    /**
     * Screen pixels per page unit. For example, a content width of 1080 over a viewport width of
     * 540 gives 2. It needs setContentRect and setCurrentViewport to have been called.
     */
    public float getPageToScreenScale() {
        return mContentRect.width() / mCurrentViewport.width();
    }

    /**
     * Ratio of WRKView's maxAxisX to the viewport width; it grows as the viewport narrows when
     * zooming in.
     */
    final float getZoomScale() {
        return mWrkView.maxAxisX / mCurrentViewport.width();
    }

    /**
     * Averages all pointers into one focal point. On ACTION_POINTER_UP the lifting pointer is left
     * out. For example, fingers at (100,200) and (300,400) give (200,300); if the second one
     * lifts, the focus becomes (100,200).
     */
    private void processScroll(MotionEvent ev) {
        boolean skipIndexPresent = (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP);
        int skipIndex = skipIndexPresent ? ev.getActionIndex() : -1;

        // determine focal point
        float sumX = 0;
        float sumY = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++) {
            // Leaving out the lifting pointer keeps the focus from including a finger that is
            // about to vanish.
            if (skipIndex == i)
                continue;
            sumX += ev.getX(i);
            sumY += ev.getY(i);
        }
        // This excludes the lifted pointer from the count so the average matches the sum.
        final int div = skipIndexPresent ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        switch (ev.getActionMasked()) {
        // Only a fresh ACTION_DOWN re-arms the tap-region check that touchMoved uses before the
        // first scroll.
        case MotionEvent.ACTION_DOWN:
            mDownFocusX = mLastFocusX = focusX;
            mDownFocusY = mLastFocusY = focusY;
            mAlwaysInTapRegion = true;
            break;
        // When a pointer is added or removed, the focus jumps. Resetting Down and Last here stops
        // that jump from being reported as a scroll.
        case MotionEvent.ACTION_POINTER_DOWN:
            mDownFocusX = mLastFocusX = focusX;
            mDownFocusY = mLastFocusY = focusY;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            mDownFocusX = mLastFocusX = focusX;
            mDownFocusY = mLastFocusY = focusY;
            break;
        }

        mFocusX = focusX;
        mFocusY = focusY;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        switch (mEditMode) {
        case WRKEditModeErase:
            if (mErasingCursor != null && mCurrentActionType == ActionType.WRKEventViewActionMoveErasingCursor) {
                drawErasingCursorAtPoint(canvas, mErasingCursor);
            }
            break;
        default:
            if (mCurrentActionType == ActionType.WRKEventViewActionDrawStroke && mWritingPath != null
                    && mWritingPath.getPointCount() > 0) {
                // Path points are in page-render coordinates, so mTransformMatrix from touchBegan
                // maps them back onto this view.
                mWritingPath.draw(canvas, mTransformMatrix);
            }

            break;
        }

        if (WriteOnConfig.isEnabled()) {
        }
    }

    @Override
    public void onGestureDetected(GestureType type, Point amount, Object param, boolean isEnd) {
        if (!mSpenJustChangedToFingerTouch) {
            switch (type) {
            case SCROLL_GESTURE:
                mEventViewListener.onScroll(null, null, amount.x, amount.y);
                if (param != null && param instanceof PointF) {
                    PointF velocity = (PointF) param;
                    mEventViewListener.onFling(null, null, velocity.x, velocity.y);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Sets the cancel flag so the rest of this touch sequence is ignored by touchMoved and by the
     * stroke-finish step, and drops the partial stroke.
     */
    protected void resetCurrentStroke(MotionEvent ev) {
        Logger.debug(TAG, "resetCurrentStroke");
        mShouldCancelTouch = true;
        clearCurrentPath();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int actionMasked = ev.getActionMasked();
        // The detector is also reset in S Pen mode, so every pen event starts it fresh.
        if ((actionMasked == MotionEvent.ACTION_DOWN || mTouchMode == TOUCH_MODE_SPEN)) {
            mCustomeDetector.reset();
        }

        processScroll(ev);
        switch (actionMasked) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            mShouldCancelTouch = false;
            boolean touchCheckResult = touchBegan(ev);
            // On down the action type is chosen before the detectors see the event. On up and
            // cancel, touchEnded runs after them so that their final callbacks come first.
            boolean zoomGestureDetected = mScaleGestureDetector.onTouchEvent(ev) || touchCheckResult;
            boolean dragGestureDetected = mCustomeDetector.onTouch(this, ev) || zoomGestureDetected;
            return touchCheckResult || dragGestureDetected;

        case MotionEvent.ACTION_MOVE:
            touchCheckResult = touchMoved(ev);
            zoomGestureDetected = mScaleGestureDetector.onTouchEvent(ev) || touchCheckResult;
            dragGestureDetected = mCustomeDetector.onTouch(this, ev) || zoomGestureDetected;
            return touchCheckResult || dragGestureDetected;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            zoomGestureDetected = mScaleGestureDetector.onTouchEvent(ev);
            dragGestureDetected = mCustomeDetector.onTouch(this, ev) || zoomGestureDetected;
            touchCheckResult = touchEnded(ev);
            return touchCheckResult || dragGestureDetected;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            zoomGestureDetected = mScaleGestureDetector.onTouchEvent(ev);
            dragGestureDetected = mCustomeDetector.onTouch(this, ev) || zoomGestureDetected;
            touchCheckResult = touchEnded(ev);
            return touchCheckResult || dragGestureDetected;

        }
        return false;
    }

    /**
     * Records where and when the touch started, then picks the action. Touches in the bottom or
     * right scroll strip scroll when side scrolling is allowed; otherwise the edit mode decides.
     * It is also called for ACTION_POINTER_DOWN, so a second finger restarts the gesture, and in
     * smart mode that starts a new stroke.
     */
    private boolean touchBegan(MotionEvent ev) {
        // The listener hears about the down event before any state changes.
        mEventViewListener.onTouchDown(ev);
        mTouchBeginTime = System.currentTimeMillis();
        mShouldCancelTouch = false;
        int pointerIndex = ev.getActionIndex();
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        mCurrentPosition.x = x;
        mCurrentPosition.y = y;

        // save event state
        mTouchBeginPosition.x = x;
        mTouchBeginPosition.y = y;

        // Needs setContentRect first, because these strips are null until then.
        if (mCanSideScroll && mScrollBoundHorizontal.contains(mCurrentPosition.x, mCurrentPosition.y)) {
            mCurrentActionType = ActionType.WRKEventViewActionScroll;
        } else if (mCanSideScroll && mScrollBoundVertical.contains(mCurrentPosition.x, mCurrentPosition.y)) {
            mCurrentActionType = ActionType.WRKEventViewActionScroll;
        } else {
            // Scroll is the fallback when no edit-mode branch below matches.
            mCurrentActionType = ActionType.WRKEventViewActionScroll;

            if (mEditMode == Constants.EditMode.WRKEditModeReadonly) {
                mCurrentActionType = ActionType.WRKEventViewActionScroll;
            } else if (mEditMode == Constants.EditMode.WRKEditModeErase) {
                mCurrentActionType = ActionType.WRKEventViewActionMoveErasingCursor;
                PointF thePoint = new PointF(x, y);
                mErasingCursor = erasingPointWithTipOffset(thePoint);
                mEventViewListener.startErasingSession();
            } else if (mEditMode == Constants.EditMode.WRKEditModeSmart) {
                mCurrentActionType = ActionType.WRKEventViewActionDrawStroke;
                // A new path is created for each stroke and styled from the current stroke
                // setting. The matrix is refreshed so onDraw matches the present viewport.
                mWritingPath = new SmoothPath();
                applyCurrentStrokeStyleForPath(mWritingPath);
                updateTransformMatrix();
            }
        }
        return true;
    }

    /**
     * Does nothing and returns false once resetCurrentStroke has set the cancel flag. Otherwise it
     * uses the primary pointer's position to extend the stroke, move the eraser, overscroll, or in
     * read-only mode scroll.
     */
    private boolean touchMoved(MotionEvent ev) {
        if (!mShouldCancelTouch) {
            final float currentX = ev.getX();
            final float currentY = ev.getY();
            switch (mCurrentActionType) {
            case WRKEventViewActionDrawStroke:
                if (mWritingPath != null) {
                    // Points are stored in page-render coordinates from the listener, not view
                    // coordinates.
                    PointF orignalPoint = mEventViewListener.convertPointFromEventViewToPageRenderView(currentX, currentY);
                    mWritingPath.addPoint(orignalPoint);
                    invalidate();
                }
                break;
            case WRKEventViewActionOverScrollUp:
                PointF deltaFromBeginPosition = new PointF(currentX - mTouchBeginPosition.x, currentY - mTouchBeginPosition.y);
                // Turns the finger's total vertical travel into page units, and an upward drag
                // gives a positive value. For example, a travel of -60 px with zoom 1.5 and page
                // scale 2 gives 60 / 3 = 20.
                float value = -deltaFromBeginPosition.y / (getZoomScale() * getPageToScreenScale());
                mEventViewListener.onOverScrollUp(value);
                break;

            case WRKEventViewActionOverScrollDown:
                mEventViewListener.onOverScrollDown(mDeltaFromLastPosition.y);
                break;

            case WRKEventViewActionMoveErasingCursor:
                // Each move erases within the full cursor square at the offset position, and
                // invalidate redraws the ring there.
                if (mErasingCursor != null) {
                    PointF thePoint = new PointF(currentX, currentY);
                    thePoint = erasingPointWithTipOffset(thePoint);
                    mErasingCursor.x = thePoint.x;
                    mErasingCursor.y = thePoint.y;
                    RectF eraseRect = erasingCursorRectForLocation(mErasingCursor);
                    mEventViewListener.eraseInRect(eraseRect);
                    invalidate();
                }
                break;
            case WRKEventViewActionScroll:
                // Only read-only mode scrolls here; edge-strip scrolls in other modes come from
                // the custom detector through onGestureDetected. The deltas are last minus
                // current, so dragging down gives a negative deltaY.
                if (mEditMode == Constants.EditMode.WRKEditModeReadonly) {
                    float deltaX = mLastFocusX - mFocusX;
                    float deltaY = mLastFocusY - mFocusY;
                    // Scrolling begins only when the focus leaves a circle of radius touch slop
                    // around the down point. For example, with a slop of 16 the limit is 256, and
                    // a move of (10,13) gives 269, so it scrolls.
                    if (mAlwaysInTapRegion) {
                        int deltaXd = (int) (mFocusX - mDownFocusX);
                        int deltaYd = (int) (mFocusY - mDownFocusY);
                        int distance = (deltaXd * deltaXd) + (deltaYd * deltaYd);
                        if (distance > mTouchSlop * mTouchSlop) {
                            deltaFromBeginPosition = new PointF(deltaXd, deltaYd);

                            Logger.debug(TAG, "WRKEventViewActionScroll mWrkView.maxAxisY " + mWrkView.maxAxisY + " mCurrentViewport.bottom "
                                    + mCurrentViewport.bottom + " deltaFromBeginPosition.y " + deltaFromBeginPosition.y + " mTouchSlop "
                                    + mTouchSlop);
                            mEventViewListener.onScroll(ev, ev, deltaX, deltaY);
                            mLastFocusX = mFocusX;
                            mLastFocusY = mFocusY;
                            mAlwaysInTapRegion = false;
                        }
                    } else if ((Math.abs(deltaX) >= 1) || (Math.abs(deltaY) >= 1)) {
                        mEventViewListener.onScroll(ev, ev, deltaX, deltaY);
                        mLastFocusX = mFocusX;
                        mLastFocusY = mFocusY;
                        Logger.debug(TAG, "WRKEventViewActionScroll scrollX " + deltaX + " scrollY " + deltaY + " mLastFocusX " + mLastFocusX
                                + " mLastFocusY " + mLastFocusY);
                    }
                }
                break;
            default:
                break;
            }
            // Save events state
            mCurrentPosition.x = currentX;
            mCurrentPosition.y = currentY;
            return true;
        }
        return false;
    }

    /**
     * Ends the current action. It also runs on ACTION_POINTER_UP, so lifting any finger finishes
     * the stroke, the erase session or the fling. touchEndEvent is always called last.
     */
    private boolean touchEnded(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        float x = ev.getX(pointerIndex);
        float y = ev.getY(pointerIndex);
        switch (mCurrentActionType) {
        case WRKEventViewActionDrawStroke:
            // change draw ended state
            PointF orignalPoint = mEventViewListener.convertPointFromEventViewToPageRenderView(x, y);
            // The end point is added merged into the path. The path is handed to the listener only
            // when the touch was not cancelled, and is then dropped either way.
            if (mWritingPath != null && !mShouldCancelTouch) {
                mWritingPath.addPointMerged(orignalPoint);
                invalidate();

                boolean cancelled = ev.getAction() == MotionEvent.ACTION_CANCEL;
                if (!cancelled) {
                    mEventViewListener.didFinishPath(mWritingPath);
                }
                mWritingPath = null;
            }
            mCurrentActionType = ActionType.WRKEventViewActionNone;
            break;
        case WRKEventViewActionMoveErasingCursor:
            // Clearing the cursor hides the ring on the next draw, and then the listener's erase
            // session is closed.
            if (mErasingCursor != null) {
                mErasingCursor = null;
            }
            mEventViewListener.endErasingSession();
            invalidate();
            break;
        case WRKEventViewActionScroll:
            long time = System.currentTimeMillis() - mTouchBeginTime;
            PointF delta = new PointF(mFocusX - mTouchBeginPosition.x, mFocusY - mTouchBeginPosition.y);
            // Average velocity in pixels per second, from the focus travel since the down point
            // divided by the elapsed milliseconds. For example, 200 px over 400 ms gives 500.
            mEventViewListener.onFling(ev, ev, delta.x * 1000 / time, delta.y * 1000 / time);
            break;
        default:
            break;
        }
        mEventViewListener.touchEndEvent();
        return true;
    }

    /**
     * Also used by resetCurrentStroke; the invalidate removes the partial stroke from the screen.
     */
    public void clearCurrentPath() {
        Logger.debug(TAG, "clear current paths");
        mWritingPath = null;
        invalidate();
    }

    /**
     * Removing pending messages with the same code first means only the latest delay counts. For
     * example, calls at 0 ms and 300 ms with 500 ms fire once, at 800 ms.
     */
    public void delayFingerTouch(int what, int delayTime) {
        mTouchHandler.removeMessages(what);
        mTouchHandler.sendEmptyMessageDelayed(what, delayTime);
    }

    /**
     * Does nothing unless mNeedResetSPenHoverIcon has been set.
     */
    public void resetSPenHoverIcon() {
        if (mNeedResetSPenHoverIcon) {
            mSPenEventLibrary.setSPenHoverIcon(getContext(), this, 19);
        }
    }

    /**
     * Only run from the constructor on supported devices. The touch listener is attached to the
     * root view, while the hover listener is attached to this view.
     */
    private void setupSPen() {
        mSPenEventLibrary = new SPenEventLibrary();
        mSPenEventLibrary.setSPenHoverIcon(getContext(), this, 2);
        mSPenEventLibrary.setSPenTouchListener(getRootView(), new TouchListener(this));
        mSPenEventLibrary.setSPenHoverListener(this, new HoverListener(this));
        mSPenEventLibrary.registerSPenDetachmentListener(getContext(), new DetachListener(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The detachment listener is registered against the context, so it is unregistered here to
        // match.
        if (mSPenEventLibrary != null) {
            mSPenEventLibrary.unregisterSPenDetachmentListener(getContext());
        }
        super.onDetachedFromWindow();
    }

    public RectF getCurrentViewport() {
        return mCurrentViewport;
    }

    public void setCurrentViewport(RectF currentViewport) {
        this.mCurrentViewport = currentViewport;
    }

    /**
     * A null rect is ignored and keeps the previous bounds. Otherwise each edge gets a strip
     * mScrollAreaSize deep. For example, a content rect of 0..1080 by 0..1920 with a size of 48
     * gives a right strip from x 1032 to 1080.
     */
    public void setContentRect(RectF contentRect) {
        if (contentRect != null) {
            this.mContentRect = contentRect;
            mScrollBoundVertical = new RectF(contentRect.right - mScrollAreaSize, contentRect.top, contentRect.right,
                    contentRect.bottom);
            mScrollBoundVerticalLeft = new RectF(contentRect.left, contentRect.top,
                    contentRect.left + mScrollAreaSize, contentRect.bottom);
            mScrollBoundHorizontal = new RectF(contentRect.left, contentRect.bottom - mScrollAreaSize,
                    contentRect.right, contentRect.bottom);
            mScrollBoundHorizontalTop = new RectF(contentRect.left, contentRect.top, contentRect.right,
                    contentRect.top + mScrollAreaSize);
        }
    }

    public Constants.EditMode getEditmode() {
        return mEditMode;
    }

    public void setEditMode(Constants.EditMode editMode) {
        this.mEditMode = editMode;
    }

    public void setPageEventViewListener(PageEventViewListener eventViewListener) {
        this.mEventViewListener = eventViewListener;
    }

    /**
     * Builds a bitmap of the sample stroke in the current pen style. The layer is fitted into a
     * 1.35:1 box centred in the image. Passing Integer.MIN_VALUE as strokeColor means the current
     * color is used as stroke with no fill; any other value becomes the stroke and the current
     * color becomes the fill.
     */
    public Bitmap getSampleImageOfCurrentStyleWithSize(PointF sampleImageSize, int strokeColor) {

        StrokeSetting currentStrokeSetting = getStrokeSetting();

        Group theLayer;
        // parsed afresh for each request, as the layer is fitted to the requested size
        mSampleDocument = SvgLoader.getInstance().parseSvg(SAMPLE_STROKE_DATA);
        theLayer = mSampleDocument.getMainLayer();
        float adjustRatio = 1;
        // Wider than 1.35:1 keeps the full height. For example, 270x100 gives a 135-wide box with
        // xPadding 67.5, which spans 67.5 to 202.5.
        if (sampleImageSize.x / sampleImageSize.y > adjustRatio * 1.35f) {// x is too long
            // x padding
            float xPadding = (sampleImageSize.x - (sampleImageSize.y * 1.35f)) / 2;
            theLayer.setBounds(new RectF(xPadding, 0, xPadding + sampleImageSize.y * 1.35f, sampleImageSize.y));
        } else {// y is too long
            // y padding
            float yPadding = (sampleImageSize.y - (sampleImageSize.x / 1.35f)) / 2;
            // Taller keeps the full width minus a 2dp left margin. For example, 135x200 gives
            // height 100 with yPadding 50, which spans 50 to 150.
            theLayer.setBounds(new RectF(BitmapUtils.dpToPx(2f), yPadding, sampleImageSize.x, yPadding + sampleImageSize.x / 1.35f));
        }
        RectF bounds = theLayer.computeBounds();
        // Shrinks the bounds by half the pen thickness so the thick stroke stays inside the image.
        bounds.inset(currentStrokeSetting.getThickness() / 2f, currentStrokeSetting.getThickness() / 2f);
        theLayer.setBounds(bounds);

        for (XmlNode node : theLayer.getChildren()) {
            if (node instanceof Brush) {
                Brush theNode = (Brush) node;
                if (strokeColor == Integer.MIN_VALUE) {
                    theNode.setStrokeColor(currentStrokeSetting.getColor());
                    theNode.setFillColor(Integer.MIN_VALUE);
                } else {
                    theNode.setStrokeColor(strokeColor);
                    theNode.setFillColor(currentStrokeSetting.getColor());
                }

                theNode.setBrushType(currentStrokeSetting.getPenType());
                theNode.setStrokeWidth(currentStrokeSetting.getThickness());

                theNode.setTransformed(true);
            }
        }

        Bitmap resultBitmap = null;
        try {
            // Sizes are cut to int. Any failure in creating or drawing the bitmap, such as a zero
            // size, is caught and returns null.
            resultBitmap = Bitmap.createBitmap((int) sampleImageSize.x, (int) sampleImageSize.y, Bitmap.Config.ARGB_8888);
            Canvas renderCanvas = new Canvas(resultBitmap);

            theLayer.draw(renderCanvas, null);
        } catch (Exception e) {
            e.printStackTrace();
            resultBitmap = null;
        }
        return resultBitmap;
    }

}
