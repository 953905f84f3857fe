/*
 * Turns raw multi-touch events into two point trails, one per tracked finger, and hands them to a
 * subclass's detectGesture for classification. onTouchEvent records the first pointer down as
 * primary and the next as secondary, appends their positions on each move, and stops tracking both
 * when either lifts. The start time is kept alongside an end time that stays 0 until the gesture
 * ends, and detection runs only once both trails hold a point. Subclasses report results through
 * notifyListeners.
 */
package com.solnoro.gesture;

import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGestureDetector implements TouchGestureListener {

    private List<GestureListener> gestureListeners = new ArrayList<GestureListener>();
    private long beginMs;
    private long endMs;

    /**
     * -1 means no pointer is tracked in that slot; MotionEvent pointer ids are never negative.
     */
    private int primaryPointerId = -1;
    private int secondaryPointerId = -1;
    private List<Point> primaryPoints = new ArrayList<Point>();
    private List<Point> secondaryPoints = new ArrayList<Point>();

    public BaseGestureDetector(GestureListener listener) {
        super();
        addListener(listener);
    }

    /**
     * Skips a listener already registered, by equals, so each is called at most once per
     * notifyListeners call.
     */
    public void addListener(GestureListener listener) {
        if(!gestureListeners.contains(listener)) {
            gestureListeners.add(listener);
        }
    }

    protected abstract GestureType getGestureType();

    protected void notifyListeners(GestureType type, Point velocity, Object tag, boolean finale) {
        for(GestureListener listener: gestureListeners) {
            listener.onGestureDetected(type, velocity, tag, finale);
        }
    }

    protected abstract boolean detectGesture(List<Point> primaryPoints, List<Point> secondaryPoints,
            long beginMs, long endMs, boolean finale);

    @Override
    public boolean onTouchEvent(long elapsedTime, MotionEvent event, boolean finale) {
        boolean processed = false;
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        Point location = new Point((int)event.getX(index), (int)event.getY(index));

        switch(event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_2_DOWN:
        case MotionEvent.ACTION_POINTER_3_DOWN:
            // A down with no primary starts a new gesture: old trails are dropped and endMs reset
            // to 0, marking it ongoing; a third concurrent pointer is ignored.
            if(primaryPointerId < 0) {
                beginMs = elapsedTime;
                endMs = 0;
                primaryPointerId = id;
                primaryPoints.clear();
                secondaryPoints.clear();
                secondaryPointerId = -1;
                primaryPoints.add(location);
            }
            else if(secondaryPointerId < 0) {
                secondaryPointerId = id;
                secondaryPoints.clear();
                secondaryPoints.add(location);
            }
            break;
        // No break: after recording the end time for the last finger, ACTION_UP shares the
        // pointer-up handling below.
        case MotionEvent.ACTION_UP:
            if(event.getPointerCount() == 1) {
                endMs = elapsedTime;
            }
        case MotionEvent.ACTION_POINTER_UP:
            if(id == secondaryPointerId) {
                secondaryPoints.add(location);
            }
            else if(id == primaryPointerId) {
                primaryPoints.add(location);
            }
            // Lifting either tracked finger ends tracking for both, so later moves add nothing,
            // but the trails are kept so detection still runs on this event.
            primaryPointerId = -1;
            secondaryPointerId = -1;
            break;
        case MotionEvent.ACTION_MOVE:
            for(int pointer = 0; pointer < event.getPointerCount(); pointer++) {
                int trackingId = event.getPointerId(pointer);
                Point trackedLocation = new Point((int)event.getX(pointer), (int)event.getY(pointer));
                if(primaryPointerId == trackingId) {
                    primaryPoints.add(trackedLocation);
                }
                else if(secondaryPointerId == trackingId) {
                    secondaryPoints.add(trackedLocation);
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            endMs = elapsedTime;
            primaryPointerId = -1;
            secondaryPointerId = -1;
            break;
        }
        // Exclude initial events.
        // Identification of the gesture beyond this point will be based on the event streams.
        if(!(primaryPoints.size() != 0 && secondaryPoints.size() != 0)) {
            return processed;
        }
        processed = detectGesture(primaryPoints, secondaryPoints, beginMs, endMs, finale);
        return processed;
    }
}
