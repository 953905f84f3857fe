/*
 * Hosts a layered page render view and a touch event view over an SVG page, and keeps a page-space
 * viewport (mCurrentViewport) inside the page bounds minAxis..maxAxis. Screen pixels and page
 * units are mapped through the ratio of the view's pixel width to the viewport width. Scroll,
 * fling, pinch and over-scroll gestures each edit the viewport and then push it to both child
 * views and the rendering listeners through setViewPortToRenderer. Finished pen paths come in
 * through didFinishPath and become Brush strokes, unless they act as deletion gestures, and
 * erasing splits strokes around a rectangle. Each add or remove of page elements pushes a
 * reflective inverse Command onto the UndoManager singleton, so undo calls the opposite public
 * method.
 */
package com.solnoro.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import de.greenrobot.event.EventBus;

import com.solnoro.Constants;
import com.solnoro.PreferenceStore;
import com.solnoro.WriteOnConfig;
import com.solnoro.colors.StrokeSetting;
import com.solnoro.command.Command;
import com.solnoro.command.UndoManager;
import com.solnoro.Wrappers.EditModeHolder;
import com.solnoro.Wrappers.SessionStartedEvent;
import com.solnoro.shape.ShapeDetector;
import com.solnoro.brush.Brush;
import com.solnoro.brush.Ellipse;
import com.solnoro.brush.Group;
import com.solnoro.brush.Polygon;
import com.solnoro.brush.Rectangle;
import com.solnoro.svg.element.ShapeElement;
import com.solnoro.svg.element.XmlNode;
import com.solnoro.page.SvgPage;
import com.solnoro.path.SmoothPath;
import com.solnoro.path.SvgLoader;
import com.solnoro.util.BitmapUtils;
import com.solnoro.util.GeometryUtils;
import com.solnoro.util.Logger;
import com.solnoro.util.ObjectPools;
import com.solnoro.util.ScaleGestureCompat;
import com.solnoro.util.ScrollAnimator;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements both child-view listener interfaces, and the constructor registers this view on the
 * render view and the event view, so their callbacks (finished paths, erasing, over-scroll, touch
 * end) land here.
 */
public class WRKView extends FrameLayout implements WRKEventView.PageEventViewListener,
		LayeredPageView.RenderViewListener {
	/**
	 * Page-space bounds that the viewport is clamped and scaled against. They start as an 800x1200
	 * page and are replaced by the document's width and height in setDocument.
	 */
	public float maxAxisY = 1200;
	public float minAxisY = 0;
	public float maxAxisX = 800;
	public float minAxisX = 0;
	/**
	 * Message codes handled by BounceBackHandler; touchEndEvent picks one from the sign of
	 * mOverScroll.
	 */
	private static final int MSG_BOUNCE_BACK_DOWN = 3;
	private static final int MSG_BOUNCE_BACK_UP = 4;

	/**
	 * Current page; null until setDocument receives a non-null document. eraseInRect,
	 * addObjectsToPage and removeObjectsFromPage read its main layer directly, so a document must
	 * be set before they are called.
	 */
	SvgPage mDocument;
	/**
	 * While true and a background view exists, onTouchEvent and onInterceptTouchEvent hand events
	 * to the background view instead of the gesture detector.
	 */
	boolean mIsAligningBackground;

	private static final String TAG = "WRKView";
	/**
	 * Passed to UndoManager.pushCommand together with the calling class name taken from the stack
	 * trace.
	 */
	private String mClassName = getClass().getName();


	/**
	 * Child views: the render view sits at index 0 with the event view above it, and a background
	 * view is later inserted at index 0 beneath both.
	 */
	private LayeredPageView mRenderView;
	WRKEventView mEventView;
	private View mBackgroundView = null;
	/**
	 * Stored negated by setDocumentOffsetLeft. It is used as the lower X limit for fling and as a
	 * pivot shift in setViewportCenterScreen and setViewportFitScreen.
	 */
	private int mDocumentOffsetLeft = 0;

	/**
	 * Both listener lists keep at most one copy of each listener, because the add methods remove
	 * before adding; onDetachedFromWindow empties them.
	 */
	ArrayList<WRKViewRenderingInformationListener> mWRKRenderingInformationListeners = new ArrayList<WRKViewRenderingInformationListener>();
	ArrayList<WRKViewGestureListener> mWRKViewGestureListeners = new ArrayList<WRKViewGestureListener>();

	// Lists of selected inner shapes and its helpers
	private List<ShapeElement> mSelectedObjects = new ArrayList<ShapeElement>();
	/**
	 * Filled by detectGesturesWithPath and cleared at the start of each call, so they only ever
	 * describe the most recent finished path.
	 */
	private List<ShapeElement> mTobeDeletedObjects = new ArrayList<ShapeElement>();
	private List<ShapeElement> mTobeSelectedObjects = new ArrayList<ShapeElement>();
	/**
	 * Result of ShapeDetector.buildShape for the last finished path. An Ellipse, Polygon or
	 * Rectangle here marks the stroke as a shape stroke that can select the elements it encloses.
	 */
	private ShapeElement mLastDetectedShape = null;
	private ShapeDetector mShapeDetector;

	// Reusable path for coordinate conversions
	SmoothPath mTempPath;

	/**
	 * Most recent stroke created from a path; commitOnHoldStroke marks it non-selectable and drops
	 * the reference.
	 */
	private Brush mLastFinishedStroke;

	// //////// ZOOM, Scroll supports //////////
	private PointF mZoomFocalPoint = new PointF();
	/**
	 * Works in pixel units of the scroll surface from computeScrollSurfaceSize; computeScroll
	 * reads its position back into the viewport.
	 */
	private OverScroller mScroller;
	private ScrollAnimator mZoomer;
	private RectF mScrollerStartViewport = new RectF(); // Used only for zooms
														// and flings.
	private Point mSurfaceSizeBuffer = new Point();
	/**
	 * Screen focus recorded in onScaleBegin and used as the pivot for every step of the same
	 * pinch.
	 */
	private PointF mScaleCenter;

	/**
	 * The viewport width is kept between pageWidth / mMaxScale and pageWidth / mMinScale; for an
	 * 800-wide page that is 50 to 1000 page units.
	 */
	private float mMinScale = 0.8f, mMaxScale = 16;
	/**
	 * Visible part of the page in page units. It starts as the whole default page.
	 */
	private RectF mCurrentViewport = new RectF(minAxisX, minAxisY, maxAxisX,
			maxAxisY);
	/**
	 * The view's own pixel rectangle starting at 0,0. It stays null until the first layout or size
	 * change, and getPageToScreenScale returns 1 while it is null.
	 */
	private RectF mContentRect;
	/**
	 * Scratch point that hitTest fills inside scale.
	 */
	private PointF mViewportFocus = new PointF();
	/**
	 * Previous pinch span; onScale divides it by the new span to get the step factor and then
	 * stores the new span.
	 */
	private float mLastSpan = 1;

	/**
	 * mOverScroll is the vertical overshoot in page units passed to the render view. touchEndEvent
	 * animates it back to zero through mHandler, and setViewportCenterScreen resets all three
	 * values.
	 */
	private float mOverScrollUpY = 0, mOverScroll = 0, mOverScrollDownY = 0;

	/**
	 * Performs the stepwise bounce-back of mOverScroll after a touch ends.
	 */
	private BounceBackHandler mHandler = new BounceBackHandler(this);

	/**
	 * Events from onTouchEvent and onInterceptTouchEvent go through mSimpleGestureDetector into
	 * mGestureListener, which is built with this view.
	 */
	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureListener(
			this);
	private GestureDetectorCompat mSimpleGestureDetector = new GestureDetectorCompat(getContext(),
			mGestureListener);

	public WRKView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Draws the view through a hardware layer.
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The render view is added first, at index 0, so the event view added next at index 1 sits
		// above it and gets touches first.
		int index = 0;
		if (mRenderView == null) {
			mRenderView = new LayeredPageView(getContext(), null);
			mRenderView.setRenderViewListener(this);
			mRenderView.setWRKView(this);
			addView(mRenderView, index++, params);
		}
		if (mEventView == null) {
			mEventView = new WRKEventView(getContext(), null);
			mEventView.setPageEventViewListener(this);
			// Restores the edit mode saved by setEditMode in PreferenceStore.
			mEventView.setEditMode(PreferenceStore.getEditMode());
			addView(mEventView, index++, params);

			mEventView.setWrkView(this);
		}

		mShapeDetector = new ShapeDetector();

		mScroller = new OverScroller(context);
		mZoomer = new ScrollAnimator(context);

		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(true);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(true);
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	/**
	 * Adjusts the viewport's aspect ratio to match the content rect.
	 */
	private void adjustViewPortToFitPage() {
		float ratio;
		// Stretches one viewport side so the viewport has the same aspect ratio as the view and
		// the scale is equal on both axes. Portrait content 1080x1920 gives ratio 0.5625, and an
		// 800-wide viewport gets a height of 800 / 0.5625 = 1422.2. Landscape 1920x1080 with a
		// 1200-tall viewport gets a width of 2133.3.
		if (mContentRect.width() < mContentRect.height()) {
			ratio = mContentRect.width() / mContentRect.height();
			mCurrentViewport.bottom = mCurrentViewport.top
					+ mCurrentViewport.width() / ratio;
		} else {
			ratio = mContentRect.height() / mContentRect.width();
			mCurrentViewport.right = mCurrentViewport.left
					+ mCurrentViewport.height() / ratio;
		}
		Logger.debug(TAG, "width: " + mContentRect.width() + " height: "
				+ mContentRect.height() + " ratio: " + ratio);
		Logger.debug(TAG, "adjustViewPortToFitPage: mContentRect"
				+ mContentRect + " mCurrentViewport" + mCurrentViewport);
		setViewPortToRenderer();
	}

	/**
	 * Unlocks any selected shapes, then commits the held stroke so it is no longer selectable.
	 */
	private void clearAllSelections() {
		if (mSelectedObjects.size() > 0) {
			deselectObjects(mSelectedObjects);
		}
		commitOnHoldStroke();

		hideAllIndicatorButtonsExceptWaitingIndicator();
	}

	private void clearInProgressStrokes() {
		mEventView.clearCurrentPath();
	}

	/**
	 * Marks the stroke non-selectable and drops it, so it can no longer take part in selection.
	 */
	private void commitOnHoldStroke() {
		if (mLastFinishedStroke != null) {
			mLastFinishedStroke.setSelectable(false);
			mLastFinishedStroke = null;
		}
	}

	/**
	 * Computes the scrollable surface size, in pixels. For example, if the
	 * entire X range of the viewport is not visible, this will return a width
	 * that is wider than the width of this view.
	 */
	private void computeScrollSurfaceSize(Point out) {
		Logger.debug(
				TAG,
				"computeScrollSurfaceSize + mContentRect="
						+ mContentRect.toShortString()
						+ " mCurrentViewport="
						+ mCurrentViewport.toShortString());
		// Size of the whole page in pixels at the current zoom. Content 1080 px wide, an 800-unit
		// page and a 400-unit viewport give 1080 * 800 / 400 = 2160 px.
		int currentWidth = (int) (mContentRect.width()
				* (maxAxisX - minAxisX) / mCurrentViewport.width());
		int currentHeight = (int) (mContentRect.height()
				* (maxAxisY - minAxisY) / mCurrentViewport.height());
		out.set(currentWidth, currentHeight);
	}

	/**
	 * Ensures that current viewport is within bounds.
	 */
	private void constrainViewport() {
		// First shrinks the viewport so it fits the page, keeping its aspect ratio when only one
		// side is too large; afterwards both sides are no larger than the page. It then shifts the
		// viewport back inside, without resizing, so it ends within minAxis..maxAxis.
		float currentWidth = mCurrentViewport.width();
		float currentHeight = mCurrentViewport.height();
		if (currentWidth > maxAxisX - minAxisX
				&& currentHeight > maxAxisY - minAxisY) {
			mCurrentViewport.left = minAxisX;
			mCurrentViewport.right = maxAxisX;
			mCurrentViewport.top = minAxisY;
			mCurrentViewport.bottom = maxAxisY;
		} else if (currentWidth > maxAxisX - minAxisX) {
			mCurrentViewport.left = minAxisX;
			mCurrentViewport.right = maxAxisX;
			mCurrentViewport.bottom = mCurrentViewport.top + currentHeight
					* (mCurrentViewport.right - mCurrentViewport.left)
					/ currentWidth;
		} else if (currentHeight > maxAxisY - minAxisY) {
			mCurrentViewport.top = minAxisY;
			mCurrentViewport.bottom = maxAxisY;
			mCurrentViewport.right = mCurrentViewport.left + currentWidth
					* (mCurrentViewport.bottom - mCurrentViewport.top)
					/ currentHeight;
		}

		// From here the viewport is moved, not resized. Since each side already fits, at most one
		// of each left/right and top/bottom pair applies.
		if (mCurrentViewport.left < minAxisX) {
			float currenLeft = minAxisX - mCurrentViewport.left;
			mCurrentViewport.left += currenLeft;
			mCurrentViewport.right += currenLeft;
		}

		if (mCurrentViewport.right > maxAxisX) {
			float currenRight = mCurrentViewport.right - maxAxisX;
			mCurrentViewport.left -= currenRight;
			mCurrentViewport.right -= currenRight;
		}

		if (mCurrentViewport.top < minAxisY) {
			float currenTop = minAxisY - mCurrentViewport.top;
			mCurrentViewport.top += currenTop;
			mCurrentViewport.bottom += currenTop;
		}

		if (mCurrentViewport.bottom > maxAxisY) {
			float currenBottom = mCurrentViewport.bottom - maxAxisY;
			mCurrentViewport.top -= currenBottom;
			mCurrentViewport.bottom -= currenBottom;

		}
	}

	/**
	 * Transforms the input path in screen coordinates into page cords
	 * 
	 * @param inputPath
	 * @return the converted path
	 */
	private SmoothPath convertToPageAxis(SmoothPath inputPath) {
		// Returns the shared temp path, so the result is valid only until the next getATempPath
		// call. Null entries in the point array are skipped.
		SmoothPath output = getATempPath();
		PointF[] points = inputPath.getPointArray();
		for (int i = 0; i < inputPath.getPointCount(); i++) {
			if (points[i] == null)
				continue;
			PointF currPoint = points[i];
			float x = getXOnPage(currPoint.x);
			float y = getYOnPage(currPoint.y);
			PointF newPoint = new PointF(x, y);
			output.appendPoint(newPoint);
		}
		return output;
	}

	/**
	 * Transforms the input path in page coordinates into screen cords
	 * 
	 * @param inputPath
	 * @return the converted path
	 */
	private SmoothPath convertToScreenAxis(SmoothPath inputPath) {
		// Same as convertToPageAxis but page to screen, also returning the shared temp path.
		SmoothPath output = getATempPath();
		PointF[] points = inputPath.getPointArray();
		for (int i = 0; i < inputPath.getPointCount(); i++) {
			if (points[i] == null)
				continue;
			PointF currPoint = points[i];
			float x = getXOnScreen(currPoint.x);
			float y = getYOnScreen(currPoint.y);
			PointF newPoint = new PointF(x, y);
			output.appendPoint(newPoint);
		}
		return output;
	}

	private void deselectObjects(List<ShapeElement> objects) {
		if (objects == null || objects.size() <= 0)
			return;
		for (ShapeElement shape : objects) {
			// Undoes the lock set by selectObject and selectObjects before the list is emptied.
			shape.setLocked(false);
		}
		mSelectedObjects.clear();
		if (mEventView.getEditmode() != Constants.EditMode.WRKEditModeSmart
				&& mSelectedObjects.size() == 0) {
			hideAllIndicatorButtonsExceptWaitingIndicator();
		}
	}

	/**
	 * Detect deleting gestures or grouping gestures. Result will be stored in
	 * the collections, no action will take place here
	 * 
	 * @param strokeInScreen
	 * @param strokeIncurrentViewport
	 * @param shapeDetector
	 */

	private void detectGesturesWithPath(SmoothPath strokeInScreen,
			SmoothPath strokeIncurrentViewport, ShapeDetector shapeDetector) {
		// Cleared first so that results of an earlier stroke never carry over. Outside smart edit
		// mode both lists stay empty, and didFinishPath then always adds the path as a stroke.
		mTobeDeletedObjects.clear();
		mTobeSelectedObjects.clear();
		if (getEditmode() == Constants.EditMode.WRKEditModeSmart) {
			boolean isShapeStroke = mLastDetectedShape != null
					&& (mLastDetectedShape instanceof Ellipse
							|| mLastDetectedShape instanceof Polygon || mLastDetectedShape instanceof Rectangle);
			boolean isDeletionStroke = shapeDetector
					.isDeletionGesture(strokeInScreen);

			if (isDeletionStroke) {
				Logger.debug(TAG, "poliline: deletion");
			}

			// Enclosed elements become selection candidates only when the stroke was recognised as
			// a closed shape and was not a deletion gesture.
			boolean isValidGroupPoly = isShapeStroke && !isDeletionStroke;
			// The region is captured from the screen-space stroke. The loop below converts each of
			// its points to page units and stores them back with setRegion, so that containsPoint
			// can test element centres, which are in page coordinates.
			shapeDetector.captureRegion(strokeInScreen);

			PointF[] tempPoints = shapeDetector.getRegion();
			if (tempPoints == null || tempPoints.length < 1) {
				return;
			}

			PointF[] tempPointF = new PointF[tempPoints.length];
			for (int i = 0; i < tempPoints.length; i++) {
				if (tempPoints[i] == null)
					continue;
				PointF element = tempPoints[i];
				tempPointF[i] = new PointF(getXOnPage(element.x),
						getYOnPage(element.y));
			}
			shapeDetector.setRegion(tempPointF);

			// The bounds of the page-space stroke are used for the deletion test. An element is
			// marked for deletion when it is a Brush and its bounds overlap these bounds, not when
			// the path actually crosses it.
			RectF simpleStrokeFrame = strokeIncurrentViewport.getBounds();

			Group renderLayer = mDocument.getMainLayer();
			for (XmlNode node : renderLayer.getChildren()) {
				ShapeElement element = ((ShapeElement) node);
				if (!(element instanceof ShapeElement)) {
					continue;
				}
				PointF center = element.updateCenter();
				if (isValidGroupPoly && shapeDetector.containsPoint(center)) {
					mTobeSelectedObjects.add(element);
				}

				RectF elementFrame = element.computeBounds();

				boolean isRemovingStroke = element instanceof Brush
						&& isDeletionStroke;
				if (isRemovingStroke
						&& simpleStrokeFrame.intersects(elementFrame.left,
								elementFrame.top, elementFrame.right,
								elementFrame.bottom)) {
					mTobeDeletedObjects.add(element);
				}
			}

		}
	}

	/**
	 * Erase the touched stroke in the rect
	 * 
	 * @param pathStroke
	 * @param rect
	 * @return list[0: 1 if the stroke is touched, otherwise 0, 1: left part
	 *         of the split stroke or null, 2: right part of the split stroke
	 *         or null]
	 */
	private List<Object> eraseStroke(final Brush pathStroke, final RectF rect) {
		List<Object> eraseResult = new ArrayList<Object>();
		// The eraser is a circle inscribed in the rect: the radius is half the width and the
		// centre is at left + r, top + r.
		float radius = (rect.right - rect.left) / 2;
		PointF center = new PointF(rect.left + radius, rect.top + radius);
		boolean isTouched = false;

		boolean toRightPath = false;

		// append point to the path, if need to split, point will be added into
		// the right side path until the path reaches the boundary
		SmoothPath leftPath = null;
		SmoothPath rightPath = null;
		// Points outside the circle go into leftPath until a point inside the circle follows them;
		// after that, outside points go into rightPath. For points A B C D E with only C inside,
		// left is A B and right is D E. If the stroke starts inside the circle, its first outside
		// points still form leftPath.
		for (int i = 0; i < pathStroke.getPointCount(); i++) {
			boolean piInRadius = GeometryUtils.distance(
					pathStroke.getPointArray()[i], center) <= radius;
			if (piInRadius) {
				isTouched = true;
				if (leftPath != null) {
					toRightPath = true;
				}
				continue;
			} else if (!toRightPath) {
				if (leftPath == null) {
					leftPath = ObjectPools.obtainElement();
				}
				leftPath.appendPoint(new PointF(pathStroke.getPointArray()[i].x,
						pathStroke.getPointArray()[i].y));
				continue;
			} else {
				if (rightPath == null) {
					rightPath = ObjectPools.obtainElement();
				}
				rightPath.appendPoint(new PointF(pathStroke.getPointArray()[i].x,
						pathStroke.getPointArray()[i].y));
			}
		}
		Brush leftStroke = null;
		if (leftPath != null) {
			// A piece with two or fewer points is dropped, so a short remnant simply disappears.
			// The piece copies the original stroke's style through copyFrom.
			if (leftPath.getPointCount() > 2) {
				leftStroke = new Brush();
				leftStroke.copyFrom(pathStroke);
				leftStroke.setPoints(leftPath.getPoints(),
						leftPath.getPointCount());
			}

			// Pooled paths are handed back to ObjectPools once their points have been passed to
			// the new Brush.
			ObjectPools.release(leftPath);
		}

		Brush rightStroke = null;
		if (rightPath != null) {
			if (rightPath.getPointCount() > 2) {
				rightStroke = new Brush();
				rightStroke.copyFrom(pathStroke);
				rightStroke.setPoints(rightPath.getPoints(),
						rightPath.getPointCount());
			}
			ObjectPools.release(rightPath);
		}

		// Slot 0 holds an Integer flag that eraseInRect unboxes, and slots 1 and 2 hold the split
		// pieces or null.
		eraseResult.add(isTouched ? 1 : 0);
		eraseResult.add(leftStroke);
		eraseResult.add(rightStroke);

		return eraseResult;
	}

	private void fling(int velocityX, int velocityY) {
		// Turns the viewport's top-left into pixel offsets on the scroll surface. A 2160 px
		// surface, an 800-unit page and left = 200 give startX = 540.
		computeScrollSurfaceSize(mSurfaceSizeBuffer);
		int startX = 0;
		int startY = 0;
		// Flings use math in pixels (as opposed to math based on the viewport).
		mScrollerStartViewport.set(mCurrentViewport);
		startX = (int) (mSurfaceSizeBuffer.x
				* (mScrollerStartViewport.left - minAxisX) / (maxAxisX - minAxisX));
		startY = (int) (mSurfaceSizeBuffer.y
				* (mScrollerStartViewport.top - minAxisY) / (maxAxisY - minAxisY));
		mScroller.forceFinished(true);

		int minX = 0;
		int maxX = 0;
		int minY = 0;
		int maxY = 0;

		// When the viewport exceeds the page along the page's longer axis, the minimum and maximum
		// are set equal at the centring offset, so the fling cannot move the page.
		if ((mCurrentViewport.width() > maxAxisX - minAxisX && maxAxisX > maxAxisY)
				|| (mCurrentViewport.height() > maxAxisY - minAxisY && maxAxisY > maxAxisX)) {
			minX = maxX = (int) (mSurfaceSizeBuffer.x - mContentRect.width()) / 2;
			minY = maxY = (int) (mSurfaceSizeBuffer.y - mContentRect.height()) / 2;

		} else {
			minX = 0;
			maxX = mSurfaceSizeBuffer.x - (int) mContentRect.width();
			minY = 0;
			maxY = mSurfaceSizeBuffer.y - (int) mContentRect.height();
		}

		Logger.debug(TAG, "fling" + " startX " + startX + " startY " + startY
				+ " minX " + minX + " maxX " + maxX + " minY " + minY + " maxY "
				+ maxY + " mSurfaceSizeBuffer.x " + mSurfaceSizeBuffer.x
				+ " mSurfaceSizeBuffer.y " + mSurfaceSizeBuffer.y);

		// While the viewport is narrower than the page, the lower X limit is mDocumentOffsetLeft
		// instead of minX. The overscroll allowance is half the view size on each axis.
		mScroller.fling(startX, startY, velocityX, velocityY,
				mCurrentViewport.width() < maxAxisX - minAxisX ? mDocumentOffsetLeft
						: minX, maxX, minY, maxY,
				(int) mContentRect.width() / 2, (int) mContentRect.height() / 2);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private SmoothPath getATempPath() {
		if (mTempPath == null) {
			mTempPath = new SmoothPath();
		}
		mTempPath.reset();
		return mTempPath;
	}

	/**
	 * Renders compressed page data to an RGB_565 bitmap without needing a view. A scale of 0 or
	 * less is treated as 1, an 800x1200 page at 0.5 gives 400x600, and null bytes give null.
	 */
	public static Bitmap getHandwritingImage(byte[] bytes, Bitmap background,
			float scale) {
		Bitmap snapshot = null;
		if (bytes != null) {
			SvgLoader loader = SvgLoader.getInstance();
			SvgPage svgPage = loader.parseCompressed(bytes);
			if (scale <= 0) {
				scale = 1.0f;
			}
			snapshot = Bitmap.createBitmap((int) (svgPage.getWidth() * scale),
					(int) (svgPage.getHeight() * scale), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(snapshot);
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			if (background != null)
				canvas.drawBitmap(background, matrix, null);
			svgPage.getMainLayer().draw(canvas, matrix);
		}

		return snapshot;
	}

	private float getXOnPage(float x) {
		// Inverse of getXOnScreen. With scale 2 and viewport left 100, screen x 300 maps to 300 /
		// 2 + 100 = 250.
		return x / getPageToScreenScale() + mCurrentViewport.left;
	}

	private void hideAllIndicatorButtonsExceptWaitingIndicator() {
	}

	/**
	 * Writes the page point under the screen point into dest and returns true.
	 */
	private boolean hitTest(float x, float y, PointF dest) {
		dest.set(getXOnPage(x), getYOnPage(y));
		return true;
	}

	private boolean isViewportWiderThanPage() {
		if (mCurrentViewport.width() > maxAxisX - minAxisX) {
			return true;
		}
		return false;
	}

	/**
	 * Locks the shape, records it as selected and redraws its transformed bounds on the main layer
	 * so the selected state shows.
	 */
	private void selectObject(ShapeElement shape) {
		if (shape != null) {
			mSelectedObjects.add(shape);
			shape.setLocked(true);
			mRenderView.invalidateRect(shape.computeTransformedBounds(),
					Constants.RenderLayer.WRKRenderingMainLayer, true);
			mEventView.invalidate();
		}
	}

	/**
	 * Locks each shape like selectObject, but redraws only the event view.
	 */
	private void selectObjects(List<ShapeElement> didSelectedObjects) {
		if (didSelectedObjects != null && didSelectedObjects.size() > 0) {
			for (ShapeElement shape : didSelectedObjects) {
				mSelectedObjects.add(shape);
				shape.setLocked(true);
			}
			mEventView.invalidate();
		}
	}

	/**
	 * Single place that hands the viewport, content rect and over-scroll values to both child
	 * views and the listeners. It must run after every viewport change, or the children draw with
	 * stale values. Each listener gets the render view's page matrix at index 0.
	 */
	private void setViewPortToRenderer() {
		mRenderView.setCurrentViewport(mCurrentViewport);
		mRenderView.setContentRect(mContentRect);
		mRenderView.setOverScrollOffset(mOverScroll);
		mRenderView.setScrollOffset(mOverScrollUpY, mOverScrollDownY);
		mEventView.setCurrentViewport(mCurrentViewport);
		mEventView.setContentRect(mContentRect);

		for (WRKViewRenderingInformationListener listener : mWRKRenderingInformationListeners) {
			listener.onMatrixChanged(mRenderView.getPageMatrix(0));
		}
	}

	/**
	 * Centers a viewport of the given size on the page and resets the
	 * over-scroll offsets.
	 * 
	 * @param newWidth
	 * @param newHeight
	 */
	private void setViewportCenterScreen(float newWidth, float newHeight) {
		// Centres on the page middle, shifted by mDocumentOffsetLeft only when the viewport is
		// narrower than the page. An 800x1200 page with a 1000x1777 viewport gives -100, -288.5,
		// 900, 1488.5.
		float pivotX = (maxAxisX - minAxisX) / 2;
		pivotX += isViewportWiderThanPage() ? 0 : mDocumentOffsetLeft;

		float pivotY = (maxAxisY - minAxisY) / 2;

		mCurrentViewport.set(pivotX - newWidth / 2, pivotY - newHeight / 2,
				pivotX + newWidth / 2, pivotY + newHeight / 2);
		mOverScroll = mOverScrollUpY = mOverScrollDownY = 0;
		Logger.debug(TAG, "setViewportCenterScreen" + " newWidth " + newWidth
				+ " newHeight " + newHeight + " mCurrentViewport "
				+ mCurrentViewport + "mContentRect " + mContentRect
				+ " mCurrentViewport.W " + mCurrentViewport);
		setViewPortToRenderer();
	}

	/**
	 * Resizes the viewport and shifts it back inside the page bounds.
	 * 
	 * @param newWidth
	 * @param newHeight
	 */
	private void setViewportFitScreen(float newWidth, float newHeight) {
		Logger.debug(TAG, "setViewportFitScreen newWidth= " + newWidth
				+ " newHeight = " + newHeight + " mCurrentViewport = "
				+ mCurrentViewport);
		// The size is first capped at the page size, keeping the current aspect ratio, and the
		// viewport is then shifted inside. A bottom overflow replaces a top correction, and a
		// right overflow replaces a left one.
		float widthHeightRatio = mCurrentViewport.width()
				/ mCurrentViewport.height();

		if (newHeight > maxAxisY - minAxisY) {
			newHeight = (maxAxisY - minAxisY);
			newWidth = newHeight * widthHeightRatio;
		}

		if (newWidth > maxAxisX - minAxisX) {
			newWidth = maxAxisX - minAxisX;
			newHeight = newWidth / widthHeightRatio;
		}

		float fitTop = mCurrentViewport.top;
		float fitBottom = fitTop + newHeight;
		float fitLeft = mCurrentViewport.left;
		float fitRight = fitLeft + newWidth;
		float topMargin = 0;
		float leftMargin = 0;

		if (fitTop < minAxisY) {
			topMargin = minAxisY - fitTop;
		}

		// Example: page height 1200, top 1000, new height 400 gives bottom 1400, so topMargin =
		// -200 and the top moves to 800.
		if (fitBottom > maxAxisY) {
			topMargin = maxAxisY - fitBottom;
		}

		if (fitLeft < (minAxisX + mDocumentOffsetLeft)) {
			leftMargin = minAxisX - (fitLeft - mDocumentOffsetLeft);
		}

		if (fitRight > maxAxisX) {
			leftMargin = maxAxisX - fitRight;
		}

		Logger.debug(TAG, "setViewportFitScreen top = " + fitTop
				+ " offsetY = " + topMargin + " left " + fitLeft);

		// The top is additionally kept at zero or more.
		mCurrentViewport.set(fitLeft + leftMargin,
				Math.max(fitTop + topMargin, 0), fitRight + leftMargin,
				fitBottom + topMargin);

		setViewPortToRenderer();
	}

	/**
	 * Moves the viewport to the new corner and keeps its size; no bounds clamping happens here.
	 */
	private void setViewportTopLeft(float x, float y) {
		float currentWidth = mCurrentViewport.width();
		float currentHeight = mCurrentViewport.height();

		mCurrentViewport.set(x, y, x + currentWidth, y + currentHeight);

		setViewPortToRenderer();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Adds the element to the document's main layer and records removeObject with the same
	 * arguments as its undo. Only WRKRenderingMainLayer changes the page; other layers still push
	 * an undo command.
	 */
	public ShapeElement addObject(ShapeElement object, SvgPage document,
			Constants.RenderLayer layer) {
		if (object == null || document == null) {
			return null;
		}
		// addUndoOperation
		String undoCaller = new Throwable().getStackTrace()[1].getClassName();
		Method inverseMethod;
		try {
			// The inverse is found by its public name and parameter types, so renaming
			// removeObject or changing its signature makes this lookup fail. The failure is only
			// printed, and the element is still added without an undo entry.
			inverseMethod = this.getClass().getMethod("removeObject",
					ShapeElement.class, SvgPage.class, Constants.RenderLayer.class);
			Command command = new Command(this, inverseMethod, new Object[] {
					object, document, layer });
			UndoManager.getInstance().pushCommand(command, mClassName,
					undoCaller);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		Group renderLayer = document.getMainLayer();
		switch (layer) {
		case WRKRenderingMainLayer:
			renderLayer.addElement(object);
			mRenderView.invalidateRect(object.computeTransformedBounds(),
					Constants.RenderLayer.WRKRenderingMainLayer, true);

			break;
		default:
			break;
		}

		return object;
	}

	/**
	 * Adds several elements as one undo command whose inverse is removeObjectsFromPage, then
	 * redraws the union of their bounds once. An empty list returns before any undo entry is made.
	 */
	public void addObjectsToPage(List<ShapeElement> elements) {
		if (elements.size() <= 0) {
			return;
		}

		String undoCaller = new Throwable().getStackTrace()[1].getClassName();

		Method inverseMethod = null;
		try {
			inverseMethod = this.getClass()
					.getMethod("removeObjectsFromPage", List.class);
		} catch (NoSuchMethodException e) {
			Logger.debug(TAG, e.toString());
		}

		Command command = new Command(this, inverseMethod,
				new Object[] { elements });
		UndoManager.getInstance().pushCommand(command, mClassName, undoCaller);

		RectF frame = new RectF();

		Group renderLayer = mDocument.getMainLayer();
		for (ShapeElement object : elements) {
			renderLayer.addElement(object);
			frame.union(object.computeTransformedBounds());
		}
		mRenderView.invalidateRect(frame, Constants.RenderLayer.WRKRenderingMainLayer,
				true);

	}

	public void addWRKViewGestureListener(WRKViewGestureListener listener) {
		// Removing first moves an existing listener to the end and keeps a single copy.
		mWRKViewGestureListeners.remove(listener);
		mWRKViewGestureListeners.add(listener);
	}

	public void addWRKViewRenderingInformationListener(
			WRKViewRenderingInformationListener listener) {
		mWRKRenderingInformationListeners.remove(listener);
		mWRKRenderingInformationListeners.add(listener);
	}

	/**
	 * Resets mLastSpan to the current scale and scales with span 0.1. At scale 1.35 the factor is
	 * 13.5; on an 800-wide page the width 10800 is capped at 800 / 0.8 = 1000, wider than the
	 * page, so the view zooms fully out and centres. onLayout and setDocument use the same reset.
	 */
	public void beginAlignBackground() {
		mIsAligningBackground = true;
		mLastSpan = getPageToScreenScale();
		onScale(new PointF(maxAxisX / 2, maxAxisY / 2), .1f, false);
	}

	/**
	 * Commands pushed between beginGroup and endGroup are grouped by the UndoManager; startErase
	 * and endErase wrap an erasing session this way.
	 */
	public void beginUndoGrouping() {
		UndoManager.getInstance().beginGroup();
	}

	public boolean canRedo() {
		return getUndoRedoManager().canRedo();
	}

	public boolean canUndo() {
		return getUndoRedoManager().canUndo();
	}

	public void clearBackground() {
		setBackgroundImage(null, null);
		invalidate();
	}

	// Clear hand written strokes from current render layer
	public void clearHandWriting() {
		if (mDocument != null) {
			Group renderLayer = mDocument.getMainLayer();
			renderLayer.clearChildren();
		}

		invalidate();
	}

	@Override
	protected int computeHorizontalScrollOffset() {

		// Viewport left converted to pixels, for the scroll bars.
		return (int) (mCurrentViewport.left * getPageToScreenScale());
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mSurfaceSizeBuffer.x;
	}

	/**
	 * Advances any running fling or zoom animation once per frame and requests the next frame
	 * while the zoom runs.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();

		boolean needsInvalidate = false;

		if (mScroller.computeScrollOffset()) {
			// The scroller isn't finished, meaning a fling or programmatic pan
			// operation is
			// currently active.

			computeScrollSurfaceSize(mSurfaceSizeBuffer);
			// Converts the scroller's pixel position back to page units, the reverse of fling: 540
			// px on a 2160 px surface over an 800-unit page gives a left of 200.
			int currX = mScroller.getCurrX();
			int currY = mScroller.getCurrY();
			setViewportTopLeft((currX)
					* (maxAxisX - minAxisX)
					/ mSurfaceSizeBuffer.x + minAxisX,
					(currY) * (maxAxisY - minAxisY)
							/ mSurfaceSizeBuffer.y + minAxisY);
		}

		if (mZoomer.computeOffset()) {
			// The zoomer isn't finished, meaning we're in the middle of a zoom
			// animation.

			float newWidth = mZoomer.getCurrentValue() * maxAxisX;
			float newHeight = (mCurrentViewport.height() / mCurrentViewport
					.width()) * newWidth;

			// Ensure that the focal point in viewport remains in the same
			// relative position
			// within the zoomed-in viewport as it does in the current viewport.
			float relativeOffsetX = (mZoomFocalPoint.x - mScrollerStartViewport.left)
					/ mScrollerStartViewport.width();
			float relativeOffsetY = (mZoomFocalPoint.y - mScrollerStartViewport.top)
					/ mScrollerStartViewport.height();
			float pivotX = mCurrentViewport.left * mZoomer.getProgress();
			float pivotY = mCurrentViewport.top * mZoomer.getProgress();

			mCurrentViewport.set(
					(mZoomFocalPoint.x - relativeOffsetX * newWidth
							- pivotX),
					(mZoomFocalPoint.y - relativeOffsetY * newHeight
							- pivotY),
					((1 - relativeOffsetX) * newWidth
							+ mZoomFocalPoint.x - pivotX),
					((1 - relativeOffsetY) * newHeight
							+ mZoomFocalPoint.y - pivotY));
			setViewPortToRenderer();
			needsInvalidate = true;
			// Restarts the scroller from the new viewport position after each zoom step.
			fling(0, 0);
		}

		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return (int) (mCurrentViewport.top * getPageToScreenScale());
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mSurfaceSizeBuffer.y;
	}

	/**
	 * Converts an event point from {@link WRKEventView} coordinates to page
	 * coordinates.
	 * 
	 * @param x
	 *            Event x coordinate in {@link WRKEventView}'s coordinate system.
	 * @param y
	 *            Event y coordinate in {@link WRKEventView}'s coordinates.
	 * @return the point in page coordinates
	 */
	@Override
	public PointF convertPointFromEventViewToPageRenderView(float x, float y) {
		float xOnPage = getXOnPage(x);
		float yOnPage = getYOnPage(y);
		return new PointF(xOnPage, yOnPage);
	}

	/**
	 * Wraps the path in a Brush and makes it the held stroke that commitOnHoldStroke later locks.
	 */
	public Brush createStrokeFromPath(SmoothPath pathStroke) {
		final Brush brush  = new Brush();
		brush.setPoints(pathStroke.getPointArray(), pathStroke.getPointCount());

		brush.setPath(pathStroke);
		mLastFinishedStroke = brush;
		return brush;
	}

	/**
	 * Handles a finished path: strokes hit by a deletion gesture are removed,
	 * otherwise the path is added to the page as a new stroke.
	 * 
	 * @param path
	 *            the current path will be processed
	 * @return the added stroke, or null if none was added
	 */
	@Override
	public Brush didFinishPath(SmoothPath path) {
		// Returns null when no document is set or when the path acted as a deletion gesture.
		Brush stroke = null;
		if (mDocument != null) {
			Logger.debug(TAG, "didFinishPath");
			mLastFinishedStroke = null;
			mLastDetectedShape = null;

			// Selections and the held stroke are settled before detection, so the new path is
			// judged against a clean selection state.
			commitOnHoldStroke();
			clearAllSelections();

			// The incoming path is in page coordinates. Shape detection runs on a screen-space
			// copy held in the shared temp path, while the page path is kept for building the
			// stroke.
			SmoothPath strokeInCurrentScreen = convertToScreenAxis(path);
			mShapeDetector.reset();
			mShapeDetector.processStroke(strokeInCurrentScreen);
			// for detecting shape
			mLastDetectedShape = mShapeDetector.buildShape();

			detectGesturesWithPath(strokeInCurrentScreen, path, mShapeDetector);
			if (mTobeDeletedObjects.size() > 0) {
				// A fresh list is passed because removeObjectsFromPage puts the list it receives
				// into its undo command, and mTobeDeletedObjects is cleared on the next finished
				// path.
				List<ShapeElement> objects = new ArrayList<ShapeElement>();
				objects.addAll(mTobeDeletedObjects);
				removeObjectsFromPage(objects);
			} else {
				mLastFinishedStroke = createStrokeFromPath(path);
				addObject(mLastFinishedStroke, mDocument,
						Constants.RenderLayer.WRKRenderingMainLayer);
				stroke = mLastFinishedStroke;
			}
		}

		return stroke;
	}

	public void didRenderPendingObjects(List<Object> pendingPath) {
		Logger.debug(TAG, "didRenderPendingObjects");
		// Drops the event view's live path once the render view has drawn the pending objects.
		if (mEventView != null) {
			mEventView.clearCurrentPath();
		}
	}

	public void endAlignBackground() {
		mIsAligningBackground = false;
	}

	public void endErase() {
		endUndoGrouping();
	}

	/**
	 * Ends the undo group opened by startErasingSession.
	 */
	@Override
	public void endErasingSession() {
		endErase();
	}

	public void endUndoGrouping() {
		UndoManager.getInstance().endGroup();
	}

	/**
	 * The rect comes in screen coordinates and is converted to page units.
	 */
	@Override
	public void eraseInRect(RectF rect) {
		eraseInRect(rect, true);
	}

	public void eraseInRect(RectF rect, boolean covertToPage) {
		Group renderLayer = mDocument.getMainLayer();
		List<XmlNode> elements = renderLayer.getChildren();

		// With covertToPage false the rect is taken as already in page units.
		float left = covertToPage ? getXOnPage(rect.left) : rect.left;
		float top = covertToPage ? getYOnPage(rect.top) : rect.top;
		float right = covertToPage ? getXOnPage(rect.right) : rect.right;
		float bottom = covertToPage ? getYOnPage(rect.bottom) : rect.bottom;
		RectF rectClip = new RectF(left, top, right, bottom);

		// Brush children are copied to a separate list first, because the loop below adds split
		// pieces to the main layer and removes originals from it. Pieces added during this call
		// are therefore not erased again here.
		List<XmlNode> strokeElements = new ArrayList<XmlNode>();
		for (XmlNode node : elements) {
			if (node instanceof Brush) {
				strokeElements.add(node);
			}
		}

		// erase one stroke and its splitted strokes
		for (XmlNode node : strokeElements) {
			Brush strokeObj = (Brush) node;
			RectF frame = strokeObj.computeTransformedBounds();
			// A cheap bounds-overlap test runs before the per-point circle test in eraseStroke.
			boolean toErase = frame.intersects(rectClip.left, rectClip.top,
					rectClip.right, rectClip.bottom);
			if (toErase) {
				List<Object> eraseStroke = eraseStroke(strokeObj, rectClip);
				boolean touched = (Integer) eraseStroke.get(0) > 0;
				if (touched) {
					Brush stroke = null;
					Brush splitStrokeL = null;
					if (eraseStroke.get(1) != null) {
						splitStrokeL = (Brush) eraseStroke.get(1);
					}
					Brush splitStrokeR = null;

					if (eraseStroke.get(2) != null) {
						splitStrokeR = (Brush) eraseStroke.get(2);
					}

					RectF unionedFrame = new RectF();
					if (splitStrokeL != null) {
						stroke = splitStrokeL;
						addObject(stroke, mDocument,
								Constants.RenderLayer.WRKRenderingMainLayer);
						unionedFrame.union(stroke.getBounds());
					}
					if (splitStrokeR != null) {
						stroke = splitStrokeR;
						addObject(stroke, mDocument,
								Constants.RenderLayer.WRKRenderingMainLayer);
						unionedFrame.union(splitStrokeR.getBounds());
					}
					unionedFrame.union(strokeObj.getBounds());

					// The split pieces are added before the original is removed. Each step is its
					// own undo command, so a whole erase undoes as a unit only inside startErase
					// and endErase.
					try {
						removeObject(strokeObj, mDocument,
								Constants.RenderLayer.WRKRenderingMainLayer);
					} catch (NoSuchMethodException e) {
						Logger.warn(TAG, e.toString());
					}
				}
			}
		}

	}

	public Constants.EditMode getEditMode() {
		return mEventView.getEditmode();
	}

	public Constants.EditMode getEditmode() {
		return mEventView.getEditmode();
	}

	public byte[] getHandwritingData() {

		// Gzip-compressed page data, or null when no document is set.
		return mDocument == null ? null : SvgLoader.getInstance().toGzipBytes(
				mDocument);
	}

	/**
	 * @param bgImage
	 *            true to return the image with current backgound image
	 */
	public Bitmap getHandwritingImageWithBackground(boolean bgImage,
			float scale) {
		// Without a document, an 800x1200 page size is used. The background is drawn only when the
		// background view implements the rendering listener and has a bitmap, and the strokes are
		// drawn over it.
		PointF pageSize;
		if (mDocument != null) {
			pageSize = new PointF(mDocument.getWidth(), mDocument.getHeight());
		} else {
			pageSize = new PointF(800, 1200);
		}

		if (scale <= 0) {
			scale = 1.0f;
		}
		Bitmap snapshot = Bitmap.createBitmap((int) (pageSize.x * scale),
				(int) (pageSize.y * scale), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(snapshot);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);

		if (bgImage && mBackgroundView instanceof WRKViewRenderingInformationListener) {
			WRKViewRenderingInformationListener bgView = (WRKViewRenderingInformationListener) mBackgroundView;
			if (bgView.getDrawingBitmap() != null) {
				canvas.drawBitmap(bgView.getDrawingBitmap(), matrix, null);
			}
		}

		if (mDocument != null) {
			mDocument.getMainLayer().draw(canvas, matrix);
		}
		return snapshot;
	}

	public float getMaxScale() {
		return mMaxScale;
	}

	public float getMinScale() {
		return mMinScale;
	}

	/**
	 * Pixels per page unit, taken from widths only; adjustViewPortToFitPage keeps the aspect ratio
	 * so the vertical scale matches. Example: 1080 px over a 400-unit viewport gives 2.7.
	 */
	public float getPageToScreenScale() {
		if (mContentRect == null || mCurrentViewport == null
				|| mCurrentViewport.width() == 0) {
			return 1f;
		}

		return mContentRect.width() / mCurrentViewport.width();
	}

	public float getSizeOnPage(float size) {

		return size / getPageToScreenScale();
	}

	public float getSizeOnScreen(float size) {

		return size * getPageToScreenScale();
	}

	public Constants.PenType getStrokeBrushType() {
		// The stroke setting stores the pen type as a value, and fromValue maps it back to the
		// enum.
		return Constants.PenType.fromValue(mEventView.getStrokeSetting().getPenType());
	}

	public int getStrokeColor() {
		return mEventView.getStrokeSetting().getColor();
	}

	public StrokeSetting getStrokeSetting() {
		return mEventView.getStrokeSetting();
	}

	public float getStrokeWetness() {

		return mEventView.getStrokeSetting().getWetness();
	}

	public float getStrokeWidth() {
		return mEventView.getStrokeSetting().getThickness();
	}

	public UndoManager getUndoRedoManager() {
		return UndoManager.getInstance();
	}

	public float getXOnScreen(float x) {
		// Example: page x 250, viewport left 100 and scale 2 give (250 - 100) * 2 = 300 px.
		return (x - mCurrentViewport.left) * getPageToScreenScale();
	}

	public float getYOnPage(float y) {
		return y / getPageToScreenScale() + mCurrentViewport.top;
	}

	public float getYOnScreen(float y) {
		return (y - mCurrentViewport.top) * getPageToScreenScale();
	}

	/**
	 * Besides the normal redraw, it pushes the viewport to the children and listeners, redraws
	 * every render layer and the background view.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (WriteOnConfig.isEnabled()) {
			Logger.debug(TAG, "invalidate: " + mContentRect + " " + mCurrentViewport);
		}

		setViewPortToRenderer();

		mRenderView.invalidateLayers();

		if (mBackgroundView != null) {
			mBackgroundView.invalidate();
		}
	}

	/**
	 * Loads a document from compressed data and shows it.
	 * 
	 * @param bytes
	 * @return the loaded document, or null if bytes is null
	 */
	public SvgPage loadHandwritingFromData(byte[] bytes) {
		// Goes through setDocument, which also clears selections and the whole undo history.
		SvgPage svgPage = null;
		if (bytes != null) {
			SvgLoader loader = SvgLoader.getInstance();
			svgPage = loader.parseCompressed(bytes);
			setDocument(svgPage);
		}

		return svgPage;

	}

	// //////// LIFE CYCLE ///////////////
	@Override
	protected void onAttachedToWindow() {
		// Registers for the EventBus onEvent handlers below; onDetachedFromWindow unregisters.
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching clears the undo history and all listeners, so listeners must be added again
		// after reattaching.
		getUndoRedoManager().clear();
		mWRKRenderingInformationListeners.clear();
		mWRKViewGestureListeners.clear();
		EventBus.getDefault().unregister(this);
	}

	public boolean onDown(MotionEvent event) {
		boolean consumed = false;
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			// The listener is called before the OR, so every listener gets the event even after
			// one has consumed it.
			consumed = listener.onDown2(event) || consumed;
		}
		return consumed;
	}

	public void onEvent(EditModeHolder editMode) {
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onEditModeChanged(editMode.editMode);
		}
	}

	public void onEvent(SessionStartedEvent event) {
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onSessionStateChanged(true);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Velocities are negated because a finger moving right must move the viewport left over
		// the page.
		fling((int) -velocityX, (int) -velocityY);

		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onFling2(e1, e2, velocityX, velocityY);
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean consumed;
		// Same routing as onTouchEvent. A true result here takes later events of the gesture away
		// from the child views.
		if (mIsAligningBackground && mBackgroundView != null) {
			consumed = mBackgroundView.onTouchEvent(event);
		} else {
			consumed = mSimpleGestureDetector.onTouchEvent(event);
		}
		return consumed;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only when the bounds change. It rebuilds the pixel content rect, fits the viewport
		// aspect, clamps it, and does the span-0.1 zoom-out reset described at
		// beginAlignBackground.
		if (changed) {

			if (mContentRect == null) {
				mContentRect = new RectF(0, 0, right - left, bottom - top);

			} else {
				mContentRect.set(0, 0, right - left, bottom - top);
			}

			adjustViewPortToFitPage();
			constrainViewport();
			mLastSpan = getPageToScreenScale();
			onScale(new PointF(maxAxisX / 2, maxAxisY / 2), .1f, false);

			Logger.debug(TAG,
					"Layout changed " + mContentRect.toShortString());
			Logger.debug(TAG, "Layout right - bottom :" + right + " - " + bottom);
			invalidate();

		}
	}

	@Override
	public void onOverScrollDown(float distanceY) {
		// The pixel distance is turned into page units and accumulated. A distanceY of -30 px at
		// scale 1.5 adds 20 to mOverScroll.
		mOverScroll -= distanceY / getPageToScreenScale();
		setViewPortToRenderer();
		ViewCompat.postInvalidateOnAnimation(this);

		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onOverScrollDown2(distanceY);
		}
	}

	/**
	 * Only forwarded to listeners; the viewport is not changed.
	 */
	public void onOverScrollLeft(float distanceX) {
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onOverScrollLeft2(distanceX);
		}
	}

	public void onOverScrollRight(float distanceX) {
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onOverScrollRight2(distanceX);
		}
	}

	@Override
	public void onOverScrollUp(float distanceY) {
		mOverScroll -= distanceY / getPageToScreenScale();
		setViewPortToRenderer();
		ViewCompat.postInvalidateOnAnimation(this);

		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onOverScrollUp2(distanceY);
		}
	}

	public boolean onScale(PointF scaleCenter, float span, boolean inProgress) {

		// Spreading the fingers raises the span and gives a factor below 1, which shrinks the
		// viewport and zooms in. Spans of 300 then 400 give 0.75, and an 800-wide viewport becomes
		// 600. Each step's factor is clamped to mMinScale..mMaxScale.
		float scaleFactor = mLastSpan / span;

		scaleFactor = Math.max(mMinScale, Math.min(scaleFactor, mMaxScale));
		mLastSpan = span;

		return scale(scaleCenter, scaleFactor);

	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		float spanX = ScaleGestureCompat.getSpanX(detector);
		float spanY = ScaleGestureCompat.getSpanY(detector);

		// The diagonal of the pinch, times 1.3. onScaleBegin uses the same formula, so the 1.3
		// cancels out in mLastSpan / span.
		float currentSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY) * 1.3f;

		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onScale2(detector);
		}
		// Pivots on the focus recorded at scale begin, not on the current focus.
		return onScale(mScaleCenter, currentSpan, detector.isInProgress());

	}

	public boolean onScaleBegin(PointF scaleCenter, float span) {
		mLastSpan = span;
		mScaleCenter = scaleCenter;
		awakenScrollBars();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		float spanX = ScaleGestureCompat.getSpanX(detector);
		float spanY = ScaleGestureCompat.getSpanY(detector);

		mLastSpan = (float) Math.sqrt(spanX * spanX + spanY * spanY) * 1.3f;
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onScaleBegin2(detector);
		}
		return onScaleBegin(
				new PointF(detector.getFocusX(), detector.getFocusY()),
				mLastSpan);
	}

	public boolean onScaleEnd(PointF scaleCenter, float span) {
		mLastSpan = span;
		awakenScrollBars();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		// Scrolling uses math based on the viewport (as opposed to math using
		// pixels).
		float viewportOffsetX = distanceX * mCurrentViewport.width()
				/ mContentRect.width();
		float viewportOffsetY = distanceY * mCurrentViewport.height()
				/ mContentRect.height();

		// Refreshes the surface size that the scroll-bar range reads.
		computeScrollSurfaceSize(mSurfaceSizeBuffer);

		setViewportTopLeft(viewportOffsetX + mCurrentViewport.left,
				viewportOffsetY + mCurrentViewport.top);

		Logger.debug(TAG, "onScroll mCurrentViewport " + mCurrentViewport);

		ViewCompat.postInvalidateOnAnimation(this);

		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onScroll2(e1, e2, distanceX, distanceY);
		}

		awakenScrollBars();

		mEventView.invalidate();

		return true;
	}

	public boolean onSingleTap(MotionEvent event) {
		boolean consumed = false;
		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			// Every listener is called, as in onDown.
			consumed = listener.onSingleTap(event) || consumed;
		}
		return consumed;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only the content rect and viewport aspect are refreshed here; the zoom reset happens in
		// onLayout.
		mContentRect = new RectF(0, 0, w, h);
		adjustViewPortToFitPage();
		constrainViewport();

	}

	@Override
	public boolean onTouchDown(MotionEvent event) {

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed;
		if (mIsAligningBackground && mBackgroundView != null) {
			consumed = mBackgroundView.onTouchEvent(event);
		} else {
			consumed = mSimpleGestureDetector.onTouchEvent(event);
		}
		return consumed;
	}

	public Map<?, ?> pendingStrokesToRenderOnPageRenderView() {
		return null;
	}

	public void redo() {

		// Errors from the reflective invocation of the stored inverse method are logged and not
		// rethrown.
		try {
			UndoManager.getInstance().redo();
		} catch (IllegalArgumentException e) {
			Logger.warn(TAG, e.toString());
		} catch (IllegalAccessException e) {
			Logger.warn(TAG, e.toString());
		} catch (InvocationTargetException e) {
			Logger.warn(TAG, e.toString());
		}
	}

	/**
	 * Mirror of addObject with addObject as the inverse. If the lookup fails, it throws before
	 * anything is removed or pushed.
	 */
	public ShapeElement removeObject(ShapeElement object, SvgPage document,
			Constants.RenderLayer layer) throws NoSuchMethodException {
		if (object == null || document == null) {
			return null;
		}

		// addUndoOperation
		String undoCaller = new Throwable().getStackTrace()[1].getClassName();
		Method inverseMethod = this.getClass().getMethod("addObject",
				ShapeElement.class, SvgPage.class, Constants.RenderLayer.class);

		Command command = new Command(this, inverseMethod, new Object[] {
				object, document, layer });
		UndoManager.getInstance().pushCommand(command, mClassName, undoCaller);

		Group renderLayer = document.getMainLayer();
		switch (layer) {
		case WRKRenderingMainLayer:
			renderLayer.removeElement(object);
			mRenderView.invalidateRect(object.computeTransformedBounds(),
					Constants.RenderLayer.WRKRenderingMainLayer, true);

			break;
		default:
			break;
		}

		return object;
	}

	/**
	 * Mirror of addObjectsToPage, recording addObjectsToPage with the same list as its undo.
	 */
	public void removeObjectsFromPage(List<ShapeElement> elements) {
		if (elements.size() <= 0) {
			return;
		}

		String undoCaller = new Throwable().getStackTrace()[1].getClassName();

		Method inverseMethod = null;
		try {
			inverseMethod = this.getClass().getMethod("addObjectsToPage",
					List.class);
		} catch (NoSuchMethodException e) {
			Logger.debug(TAG, e.toString());
		}

		Command command = new Command(this, inverseMethod,
				new Object[] { elements });

		UndoManager.getInstance().pushCommand(command, mClassName, undoCaller);

		RectF frame = new RectF();
		Group renderLayer = mDocument.getMainLayer();
		for (ShapeElement object : elements) {
			renderLayer.removeElement(object);
			frame.union(object.computeTransformedBounds());
		}
		mRenderView.invalidateRect(frame, Constants.RenderLayer.WRKRenderingMainLayer,
				true);

	}

	/**
	 * 
	 * @param size
	 *            size dimension in page coordinate
	 * @param strokeColor
	 * @return the sample image of the current stroke style
	 */
	public Bitmap sampleImageOfCurrentStyleWithSize(PointF size, int strokeColor) {
		return mEventView.getSampleImageOfCurrentStyleWithSize(size, strokeColor);
	}

	/**
	 * Scales the viewport around the given point, keeping the size within the
	 * min and max scale limits.
	 * 
	 * @param scaleCenter in screen coordinate
	 * @param scaleFactor
	 * @return true
	 */
	public boolean scale(PointF scaleCenter, float scaleFactor) {

		// Example: width 800 and factor 0.75 give 600. Widths outside pageWidth /
		// mMaxScale..pageWidth / mMinScale are capped, and the height follows the current aspect
		// ratio.
		float newWidth = scaleFactor * mCurrentViewport.width();
		float newHeight = scaleFactor * mCurrentViewport.height();
		if (newWidth < ((maxAxisX - minAxisX) / mMaxScale)) {
			newWidth = (maxAxisX - minAxisX) / mMaxScale;
			newHeight = (mCurrentViewport.height() / mCurrentViewport.width())
					* newWidth;
		}

		if (newWidth > ((maxAxisX - minAxisX) / mMinScale)) {
			newWidth = (maxAxisX - minAxisX) / mMinScale;
			newHeight = (mCurrentViewport.height() / mCurrentViewport.width())
					* newWidth;
		}

		float fx = scaleCenter.x;
		float fy = scaleCenter.y;
		// Finds the page point under the screen pivot, then picks the new left and top so that
		// this point stays under the same pixel. Content 1080 px, fx 540, page x 400 and new width
		// 600 give left = 400 - 540 * 600 / 1080 = 100.
		hitTest(fx, fy, mViewportFocus);
		mCurrentViewport.set(
				mViewportFocus.x - (fx - mContentRect.left) * newWidth
						/ mContentRect.width(), mViewportFocus.y
						- (fy - mContentRect.top) * newHeight / mContentRect.height(), 0, 0);

		mCurrentViewport.right = mCurrentViewport.left + newWidth;
		mCurrentViewport.bottom = mCurrentViewport.top + newHeight;

		Logger.debug(TAG, "onScale newWidth = " + newWidth + " scaleFactor = "
				+ scaleFactor + " lastSpan = " + mLastSpan
				+ " mCurrentViewport = " + mCurrentViewport);

		// A viewport wider than the page is centred; otherwise it is shifted back inside the page.
		if (isViewportWiderThanPage()) {
			setViewportCenterScreen(newWidth, newHeight);
		} else {
			setViewportFitScreen(newWidth, newHeight);
		}
		setViewPortToRenderer();

		ViewCompat.postInvalidateOnAnimation(this);
		mEventView.invalidate();
		awakenScrollBars();
		return true;
	}

	public void setBackgroundImage(Bitmap bg, final PointF pivotPoint) {

		// With a document and a non-null bitmap, setDocument runs again, which also clears
		// selections and the undo history and resets the zoom.
		mRenderView.setBackgroundBitmap(bg, pivotPoint);
		if (mDocument != null && bg != null) {
			setDocument(mDocument);
		} else {
			invalidate();
		}
	}

	/**
	 * The new view goes to index 0 beneath the render and event views. A replaced view is removed
	 * both as a child and as a rendering listener.
	 */
	public void setBackgroundView(View bgView) {
		if (mBackgroundView != bgView) {
			if (mBackgroundView != null) {
				removeView(mBackgroundView);
				mWRKRenderingInformationListeners.remove(mBackgroundView);
			}
			mBackgroundView = bgView;
			if (mBackgroundView != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				addView(mBackgroundView, 0, params);
				mBackgroundView.setWillNotDraw(false);
			}

			if (mBackgroundView instanceof WRKViewRenderingInformationListener) {
				addWRKViewRenderingInformationListener((WRKViewRenderingInformationListener) mBackgroundView);
			}
		}
	}

	public void setCenterScale(float centerScale) {
		// The visible fraction of the page is the smaller of the two axis ratios, and dividing the
		// target by it gives the factor. A 400x600 viewport on an 800x1200 page is 0.5, and
		// centerScale 1 gives factor 2, a width of 800.
		float currentScale = Math.min(mCurrentViewport.width()
				/ (maxAxisX - minAxisX),
				mCurrentViewport.height() / (maxAxisY - minAxisY));
		float computedScale = centerScale / currentScale;

		Logger.debug(TAG, "setCenterScale computedScale " + computedScale
				+ " currentScale " + currentScale);
		scale(new PointF((maxAxisX - minAxisX) / 2,
				(maxAxisY - minAxisY) / 2), computedScale);
	}

	public void setDocument(SvgPage document) {
		// Clears the live path, selections and undo history before switching pages, so no undo
		// command can point into the old page.
		clearInProgressStrokes();
		clearAllSelections();
		getUndoRedoManager().clear();
		RectF documentRect = null;
		if (document != null && mRenderView != null) {
			mDocument = document;
			mRenderView.setDocument(document);
			maxAxisX = document.getWidth();
			minAxisX = 0;
			maxAxisY = document.getHeight();
			minAxisY = 0;

			documentRect = new RectF(minAxisX, minAxisY, maxAxisX, maxAxisY);
		} else {
			mDocument = null;
			mRenderView.setDocument(null);
		}

		// Listeners get the page rectangle, or null when no document was set.
		for (WRKViewRenderingInformationListener listener : mWRKRenderingInformationListeners) {
			listener.onViewportChanged(documentRect);
		}

		// Zoom reset as in beginAlignBackground, now using the new page bounds.
		mLastSpan = getPageToScreenScale();
		onScale(new PointF(maxAxisX / 2, maxAxisY / 2), .1f, false);
	}

	/**
	 * Sets the horizontal document offset; the value is stored negated.
	 * 
	 * @param offset
	 */
	public void setDocumentOffsetLeft(int offset) {
		// The sign is flipped on storage, so callers pass the opposite of the stored offset.
		mDocumentOffsetLeft = -offset;
	}

	public void setEditMode(Constants.EditMode editmode) {
		mEventView.setEditMode(editmode);
		// Persisted so the next constructed view restores this mode.
		PreferenceStore.saveEditMode(editmode);
	}

	/**
	 * The limits apply from the next scale call onwards and do not change the current viewport.
	 */
	public void setMaxScale(float maxScale) {
		this.mMaxScale = maxScale;
	}

	public void setMinScale(float minScale) {
		this.mMinScale = minScale;
	}

	public void setStrokeBrushType(Constants.PenType brushType) {
		// These setters change the event view's current StrokeSetting object in place.
		mEventView.getStrokeSetting().setPenType(brushType.getValue());
	}

	public void setStrokeColor(int color) {
		mEventView.getStrokeSetting().setColor(color);
	}

	public void setStrokeSetting(StrokeSetting pageStrokeSetting) {
		mEventView.setStrokeSetting(pageStrokeSetting);
	}

	/**
	 * Sets the stroke wetness.
	 * 
	 * @param wetness
	 */
	public void setStrokeWetness(float wetness) {
		mEventView.getStrokeSetting().setWetness(wetness);
	}

	public void setStrokeWidth(float width) {
		mEventView.getStrokeSetting().setThickness(width);
	}

	public void setWRKViewBackgroundColor(int color) {
		mRenderView.setWRKViewBackgroundColor(color);
	}

	public void startErase() {
		beginUndoGrouping();
	}

	@Override
	public void startErasingSession() {
		startErase();
	}

	@Override
	public int touchEndEvent() {
		// A negative overshoot bounces back down and a positive one bounces up; zero starts
		// nothing. The listeners are told in every case.
		if (mOverScroll < 0) {
			Logger.debug(TAG, "touchEndEvent MSG_BOUNCE_BACK_DOWN mOverScroll = "
					+ mOverScroll);
			mHandler.sendEmptyMessage(MSG_BOUNCE_BACK_DOWN);
		} else if (mOverScroll > 0) {
			Logger.debug(TAG, "touchEndEvent MSG_BOUNCE_BACK_UP mOverScroll = "
					+ mOverScroll);
			mHandler.sendEmptyMessage(MSG_BOUNCE_BACK_UP);
		}

		for (WRKViewGestureListener listener : mWRKViewGestureListeners) {
			listener.onTouchEnd();
		}

		return 0;
	}

	public void undo() {

		try {
			UndoManager.getInstance().undo();
		} catch (IllegalArgumentException e) {
			Logger.warn(TAG, e.toString());
		} catch (IllegalAccessException e) {
			Logger.warn(TAG, e.toString());
		} catch (InvocationTargetException e) {
			Logger.warn(TAG, e.toString());
		}
	}

    /**
     * Receives the page matrix after each viewport push and the page rect on document change;
     * getDrawingBitmap supplies the background for snapshots.
     */
    public interface WRKViewRenderingInformationListener{
		public Bitmap getDrawingBitmap();
		public void onMatrixChanged(Matrix matrix);
		public void onViewportChanged(RectF viewPort);
	}
	/**
	 * Every callback is a no-op by default, so subclasses override only what they need. The
	 * boolean results of onDown2 and onSingleTap are combined by this view.
	 */
	public static abstract class WRKViewGestureListener{
		public boolean onDown2(MotionEvent e) {
			return false;
		}

		public void onEditModeChanged(final Constants.EditMode editMode) {

		}

		public void onOverScrollDown2(float distanceY) {}
		public void onOverScrollLeft2(float distanceX) {}

		public void onOverScrollRight2(float distanceX) {}
		public void onOverScrollUp2(float distanceY) {

		}

		public void onSessionStateChanged(final boolean isStarted) {

		}

		public int onTouchEnd() {

			return 0;

		}

		public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public boolean onLongPress(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public boolean onScale2(ScaleGestureDetector detector) {
			return false;

		}

		public boolean onScaleBegin2(ScaleGestureDetector detector) {
			return false;
		}


		public boolean onScroll2(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTap(MotionEvent e) {
			return false;
		}
	}
	/**
	 * Holds the view through a weak reference, so queued delayed messages do not keep it alive;
	 * once it is collected, messages are ignored.
	 */
	private static class BounceBackHandler extends Handler {

		private final WeakReference<WRKView> viewRef;

		public BounceBackHandler(WRKView view) {

			viewRef = new WeakReference<WRKView>(view);
		}

		@Override
		public void handleMessage(Message msg) {

			int speed;

			WRKView view = viewRef.get();

			if (view != null) {

				// Each message moves the overshoot by 60 dp, converted to pixels, toward zero.
				float dy = BitmapUtils.dpToPx(60);

				switch (msg.what) {
				case MSG_BOUNCE_BACK_DOWN:
					view.mOverScroll += dy;
					// Clamped at zero so a step never crosses to the other sign. The step repeats
					// while any overshoot remains.
					view.mOverScroll = view.mOverScroll < 0 ? view.mOverScroll
							: 0;
					view.setViewPortToRenderer();
					ViewCompat.postInvalidateOnAnimation(view);
					if (view.mOverScroll != 0) {
						// The delay is |overshoot / (speed * dy)| ms, with speed 5 in landscape
						// and 3 otherwise. An overshoot of -120 with dy 180 in portrait gives 120
						// / 540 = 0.22, which truncates to 0 ms.
						speed = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5
								: 3;
						sendEmptyMessageDelayed(MSG_BOUNCE_BACK_DOWN,
								(long) Math.abs(view.mOverScroll
										/ (speed * dy)));
					}

					break;

				case MSG_BOUNCE_BACK_UP:
					// Mirror of the downward case, lowering a positive overshoot toward zero.
					view.mOverScroll -= dy;
					view.mOverScroll = view.mOverScroll > 0 ? view.mOverScroll
							: 0;
					view.setViewPortToRenderer();
					ViewCompat.postInvalidateOnAnimation(view);
					if (view.mOverScroll != 0) {
						speed = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5
								: 3;
						sendEmptyMessageDelayed(MSG_BOUNCE_BACK_UP,
								(long) Math.abs(view.mOverScroll
										/ (speed * dy)));
					}

					break;

				default:
					break;
				}
			}
		}
	}
}
