/*
 * Turns MotionEvents into move, scale and rotate updates for one target, which the listener picks
 * at the first touch. Each event is reduced to a TouchState of at most two fingers. At the first
 * touch, and each time a finger is added or lifted, the target's current values go into start and
 * the finger state into anchor. Each move applies the change since anchor to start and passes the
 * result to setTargetPosition. Because of this, a change in finger count re-bases the gesture
 * rather than making the target jump. Up or cancel clears the target.
 */
package cool.writeon.lovely.image;

import android.view.MotionEvent;

/**
 * Tracks the fingers on one touch target: one finger drags it, two fingers also scale it by their spread and
 * turn it by their angle. The target's position is read when a gesture starts or the finger count changes.
 */
public class TouchController<T> {
    private final TouchListener<T> listener;
    private final TouchState state = new TouchState();
    /**
     * Finger state at the last re-base; every move is measured against it.
     */
    private final TouchState anchor = new TouchState();
    /**
     * Target values read at the last re-base, including which properties the listener lets the
     * touch change.
     */
    private final TouchPoints start = new TouchPoints();
    /**
     * Reused for every move, so no object is created per event.
     */
    private final TouchPoints moved = new TouchPoints();
    private T target;

    public TouchController(TouchListener<T> listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On a pointer-up the lifting finger is still in the event, so its index is skipped; the
        // state then describes only the fingers that remain, which begin copies into anchor.
        state.read(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // If the listener returns null, later moves are ignored and onTouchEvent returns
                // false until the next down.
                target = listener.getTouchTarget(state);
                listener.setTouchTargetState(target, state);
                begin();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Re-basing here lets the next move start from the target's current values and the
                // new finger layout.
                begin();
                break;
            case MotionEvent.ACTION_MOVE:
                if (target != null) {
                    // Scale and turn apply only when both the current and anchor states have two
                    // fingers; with one finger only the midpoint moves. A zero anchor span keeps
                    // ratio at 1. Example: an anchor span of 100 and a current span of 150 give
                    // ratio 1.5, so a start scale of 2 becomes 3 when updateScale is set.
                    boolean pinch = state.count > 1 && anchor.count > 1;
                    float ratio = pinch && anchor.span > 0 ? state.span / anchor.span : 1f;
                    float turn = pinch && start.updateAngle ? state.angle - anchor.angle : 0f;
                    float scale = start.updateScale ? start.scale * ratio : start.scale;
                    float scaleXY = start.updateScaleXY ? ratio : 1f;
                    // The centre shifts by how far the finger midpoint has moved since anchor; the
                    // per-axis scales use the same ratio only when updateScaleXY is set.
                    moved.set(start.x + state.x - anchor.x, start.y + state.y - anchor.y, start.updateScale, scale,
                            start.updateScaleXY, start.scaleX * scaleXY, start.scaleY * scaleXY, start.updateAngle,
                            start.angle + turn);
                    listener.setTargetPosition(target, moved, state);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target = null;
                listener.setTouchTargetState(null, state);
                break;
        }
        // True while a target is held, so the caller knows the event was used.
        return target != null;
    }

    /**
     * start and anchor are taken together because every move combines start with the difference
     * from anchor.
     */
    private void begin() {
        if (target != null) {
            listener.getTargetPosition(target, start);
            anchor.set(state);
        }
    }

    public interface TouchListener<T> {
        T getTouchTarget(TouchState state);

        void getTargetPosition(T target, TouchPoints points);

        boolean setTargetPosition(T target, TouchPoints points, TouchState state);

        void setTouchTargetState(T target, TouchState state);
    }

    /** Where the fingers are: their count, midpoint, spread and angle (radians). */
    public static class TouchState {
        private int count;
        private float x, y, span, angle;

        /**
         * Reads the first two pointers other than skipIndex; -1 skips none.
         */
        void read(MotionEvent event, int skipIndex) {
            count = 0;
            float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i == skipIndex) {
                    continue;
                }
                if (count++ == 0) {
                    x0 = event.getX(i);
                    y0 = event.getY(i);
                } else {
                    x1 = event.getX(i);
                    y1 = event.getY(i);
                }
            }
            // With one finger both ends coincide, so the midpoint is that finger, span is 0 and
            // angle is atan2(0,0), which is 0.
            if (count < 2) {
                x1 = x0;
                y1 = y0;
            }
            // Example: fingers at (0,0) and (30,40) give midpoint (15,20), span 50 and angle
            // atan2(40,30), about 0.927 radians.
            x = (x0 + x1) / 2;
            y = (y0 + y1) / 2;
            span = (float) Math.hypot(x1 - x0, y1 - y0);
            angle = (float) Math.atan2(y1 - y0, x1 - x0);
        }

        public void set(TouchState other) {
            count = other.count;
            x = other.x;
            y = other.y;
            span = other.span;
            angle = other.angle;
        }
    }

    /** A target's centre, uniform and per-axis scale, and angle (radians), with which of them a touch may change. */
    public static class TouchPoints {
        private float x, y, scale, scaleX, scaleY, angle;
        /**
         * Set by the listener in getTargetPosition through set; when a flag is false, moves keep
         * the start value for that property.
         */
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
                float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
