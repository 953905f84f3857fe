/* Stand-in for the Samsung S Pen SDK 2.x listener of the same name (see SDrawLibrary). */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

public interface SPenTouchListener {
    boolean onTouchPen(View view, MotionEvent event);

    boolean onTouchPenEraser(View view, MotionEvent event);

    boolean onTouchFinger(View view, MotionEvent event);

    void onTouchButtonDown(View view, MotionEvent event);

    void onTouchButtonUp(View view, MotionEvent event);
}
