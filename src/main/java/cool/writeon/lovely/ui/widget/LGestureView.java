/*
 * A FrameLayout that watches touches to tell a horizontal drag apart from taps and other gestures,
 * which it hands to a GestureDetectorCompat. onInterceptTouchEvent records where the pointer goes
 * down. On each move, handleDragMove starts a drag once horizontal movement passes the paging
 * touch slop and exceeds the vertical movement; a mostly vertical move past the slop sets
 * dragPending instead, and the next non-down event then resets state. onTouchEvent keeps following
 * the active pointer and velocity and feeds the gesture detector. Listeners and ignored views are
 * dropped on detach.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import cool.writeon.lovely.image.Logger;

import java.util.ArrayList;
import java.util.List;

public class LGestureView extends FrameLayout {
	/**
	 * Every callback defaults to doing nothing and returning false, so subclasses override only
	 * the events they need.
	 */
	public static abstract class GestureListener {
		public boolean onSingleTap(MotionEvent e) { return false; }
		public boolean onDoubleTap(MotionEvent e) { return false; }
		public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
		public boolean onSwipeLeft(MotionEvent e1, MotionEvent e2) { return false;}
		public boolean onSwipeRight(MotionEvent e1, MotionEvent e2) { return false;}
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){ return false;};
		public boolean onPull(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){ return false;};
		public boolean onLongPress(MotionEvent e) { return false;}
		public void onRelease(MotionEvent e) {}
		public boolean onCancel(MotionEvent e) { return false;}
		public void onPress(MotionEvent e) {}
	}
	
	private static final Interpolator interpolator = new QuinticEaseOutInterpolator();

	/**
	 * -1 means no pointer is tracked; getActivePointerIndex and resetTouchState both set it back
	 * to -1.
	 */
	protected int activePointerId = -1;
	private float lastMotionX;
	private float lastMotionY;
	private float initialX;
	protected VelocityTracker velocityTracker;
	private int minFlingVelocity;
	protected int maxFlingVelocity;
	private int touchSlop;
	private Scroller scroller;
	/**
	 * Set when a down lands on an ignored view, or when a move past the slop is mostly vertical.
	 * While it is set, the next non-down intercept call resets state and returns false.
	 */
	private boolean dragPending;
	private boolean dragging;
	private boolean gestureActive = false;
	private boolean scrollingCacheEnabled;
	/**
	 * Only these views, not the actual children, count as "inside children" in the hit test.
	 */
	private List<View> ignoredViews = new ArrayList<View>();
	private int minDragDistance;
	
	private final GestureDetector.SimpleOnGestureListener gestureListener= new LGestureListener( this);
	/**
	 * Created during field initialization with getContext(), which already works because
	 * super(context, attrs) runs before field initializers.
	 */
	private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
	ArrayList<GestureListener> listeners=new ArrayList<GestureListener>();
	
	public LGestureView( Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		scroller = new Scroller(context, interpolator);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// A horizontal move must pass this paging slop before a drag begins.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop( configuration);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// 25 dp converted to pixels and truncated; for example, density 2.0 gives 50.
		minDragDistance = (int) (context.getResources().getDisplayMetrics().density * 25.0F);
	
	}
	/**
	 * When the id is not in this event, this returns -1 and also clears the tracked pointer, so
	 * callers must test for -1 before reading coordinates.
	 */
	private int getActivePointerIndex(MotionEvent ev, int activePointerId) {
		int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
		if (pointerIndex == -1) {
			this.activePointerId = -1;
		}
		return pointerIndex;
	}
	/**
	 * When the tracked pointer lifts, tracking moves to another of the first two pointers: index 1
	 * if the lifted one was 0, otherwise 0. Velocity samples are cleared so the old pointer's path
	 * does not skew the next reading.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		Logger.error("LGestureView", "onSecondaryPointerUp called");
		int pointerIndex = MotionEventCompat.getActionIndex(ev);
		int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		if (pointerId == activePointerId) {
			int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
			activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}
	private void startDrag() {
		dragging = true;
		gestureActive = false;
	}
	
	/**
	 * "Outside" means outside every ignored view; with an empty ignored list, every touch counts
	 * as outside.
	 */
	private boolean isOutsideChildren(MotionEvent ev) {
		return !isTouchInsideChildren(ev);
	}
	private void resetTouchState() {
		gestureActive = false;
		dragging = false;
		dragPending = false;
		activePointerId = -1;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
	private boolean isTouchInsideChildren(MotionEvent ev){
		boolean insideChildren = false;
		Rect childRect = new Rect();
		for(View child: ignoredViews) {
			child.getHitRect(childRect);
			// Event coordinates are truncated to int before being tested against each view's hit
			// rectangle.
			if( childRect.contains((int)ev.getX(), (int)ev.getY())){
				insideChildren = true;
				break;
			}
		} 
		return insideChildren;
	}
	
	/**
	 * Compares absolute movement since lastMotionX and lastMotionY with the slop. With a slop of
	 * 16: dx 20 and dy 5 starts a drag, dx 20 and dy 30 sets dragPending, and dx 10 changes
	 * nothing.
	 */
	private void handleDragMove(MotionEvent ev) {
		// The field is copied first because getActivePointerIndex may reset it to -1; the check
		// below covers both an untracked pointer and a missing index.
		final int activePointerId = this.activePointerId;
		final int pointerIndex = getActivePointerIndex(ev, activePointerId);
		if (activePointerId == -1 || pointerIndex == -1) {
			return;
		}
		final float x = MotionEventCompat.getX(ev, pointerIndex);
		final float dx = Math.abs(x - lastMotionX);
		final float y = MotionEventCompat.getY(ev, pointerIndex);
		final float dy = Math.abs(y - lastMotionY);
		if (dx > touchSlop && dx > dy) {
				startDrag();
				// The position is re-based when the drag starts, so later deltas are measured from
				// here rather than from the down point.
				lastMotionX = x;
				lastMotionY = y;
				setScrollingCacheEnabled(true);
		} else if (dx > touchSlop) {
			dragPending = true;
		}
	}
	private void setScrollingCacheEnabled(boolean enabled) {
		if(scrollingCacheEnabled != enabled) {
			scrollingCacheEnabled = enabled;
		}
	}
	public void clearIgnoredViews(){
		ignoredViews.clear();
	}
	public void addListener(GestureListener listener){
		listeners.remove(listener); // avoid adding the same listener twice
		listeners.add(listener);
	}
	@Override
	protected void onDetachedFromWindow() {
		// Clearing on detach releases the listener and view references, so a view that is attached
		// again needs them registered again.
		listeners.clear();
		clearIgnoredViews();
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Masking strips the pointer-index bits, so pointer down and up events compare equal to
		// the plain action constants.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// Up and cancel end the gesture. Once a drag is pending, so does any non-down event, which
		// leaves the rest of the stream to the children.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || (action != MotionEvent.ACTION_DOWN && dragPending)) {
			resetTouchState();
			return false;
		}
	
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				handleDragMove(ev);
				break;
			}
			case MotionEventCompat.ACTION_POINTER_UP: {
				onSecondaryPointerUp(ev);
				break;
			}
			// A down records the pointer and its starting position; whether it landed on an
			// ignored view decides dragPending.
			case MotionEvent.ACTION_DOWN: {
				final int pointerIndex = MotionEventCompat.getActionIndex(ev);
				activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
	
				if (activePointerId == -1) {
					break;
				}
	
				lastMotionX = initialX = MotionEventCompat.getX(ev, pointerIndex);
				lastMotionY = MotionEventCompat.getY(ev, pointerIndex);
	
				if (isOutsideChildren(ev)) {
					dragging = false;
					dragPending = false;
				} else {
					dragPending = true;
				}
	
				break;
			}
		}
		
		// Velocity is sampled here only before a drag starts. The tracker is created on demand and
		// released in resetTouchState.
		if (!dragging) {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
		}
	
		// Because || stops at the first true, the gesture detector is fed only while neither a
		// drag nor an active gesture is under way.
		return dragging || gestureActive || gestureDetector.onTouchEvent(ev);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches on ignored views are declined unless a drag is already under way.
		if (!dragging && !isOutsideChildren(ev)) {
			return false;
		}
		final int action = ev.getAction();
	
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				activePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));
				initialX = ev.getX();
				lastMotionX = initialX;
				break;
			}
			
			case MotionEvent.ACTION_MOVE: {
				// Until a drag starts, each move repeats the slop test. A move that leaves
				// dragPending set returns false before reaching the gesture detector.
				if (!dragging) {
					handleDragMove(ev);
					if (dragPending) {
						return false;
					}
				}
	
				if (!dragging) {
					
					break;
				}
				// The index lookup may reset activePointerId, which is why the field is tested
				// next rather than the index.
				final int activePointerIndex= getActivePointerIndex(ev, activePointerId);
				if (activePointerId == -1) {
					break;
				}
				final float x = MotionEventCompat.getX(ev, activePointerIndex);
				// deltaX is positive when the finger moves left. For example, last 300 and now 280
				// gives 20, so newScrollX is getScrollX() plus 20.
				final float deltaX = lastMotionX - x;
				lastMotionX = x;
				final float newScrollX = getScrollX() + deltaX;
				break;
			}
			
			case MotionEvent.ACTION_UP: {
				// Releasing a drag computes velocity in pixels per second, capped at
				// maxFlingVelocity, and then resets all touch state.
				if (dragging) {
					VelocityTracker vt = velocityTracker;
					vt.computeCurrentVelocity(1000, maxFlingVelocity);
					int initialVelocityX = (int) VelocityTrackerCompat.getXVelocity(vt, activePointerId);
					int startX=getScrollX();
					activePointerId = -1;
					resetTouchState();
				} else if(gestureActive){
					resetTouchState();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (dragging) {
					activePointerId = -1;
					resetTouchState();
				}
				break;
			}
			// A new finger takes over tracking: its X position and id replace the current ones.
			case MotionEventCompat.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				lastMotionX = x;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}
			// After a pointer lifts, lastMotionX is read again from whichever pointer is now
			// tracked, unless the lookup cleared it.
			case MotionEventCompat.ACTION_POINTER_UP: {
				onSecondaryPointerUp(ev);
				final int index = getActivePointerIndex(ev, activePointerId);
				if (activePointerId == -1) {
					break;
				}
				final float x = MotionEventCompat.getX(ev, index);
				lastMotionX = x;
				break;
			}
		}
		// Every event that gets this far goes to the gesture detector and is reported as consumed.
		gestureDetector.onTouchEvent(ev);
		return true;
	}
}
