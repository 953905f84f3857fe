/*
 * Stand-in for the Samsung S Pen SDK 2.x event library (see SDrawLibrary): it passes the platform's stylus
 * touch and hover events, the side button and the pen's "insert" broadcast on to the SDK's listeners, and
 * sets the hover icon through PointerIcon.
 */
package com.samsung.spen.lib.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.samsung.spensdk.applistener.SPenDetachmentListener;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;

/**
 * Passes platform stylus input on to the S Pen listener interfaces: a touch goes to one listener
 * method, picked by the first pointer's tool type, and a hover goes to onHover. Before that, each
 * wrapped listener's own SideButton reports when the side button is pressed or released. Hover
 * icons are set through PointerIcon, and only one pen-insert broadcast receiver is kept, replaced
 * on each registration.
 */
public class SPenEventLibrary {
    static final String ACTION_PEN_INSERT = "com.samsung.pen.INSERT";
    static final int ICON_HIDE = 19;
    static final int SIDE_BUTTON = MotionEvent.BUTTON_SECONDARY | MotionEvent.BUTTON_STYLUS_PRIMARY;

    private BroadcastReceiver detachmentReceiver;

    public void setSPenHoverIcon(Context context, View view, int icon) {
        view.setPointerIcon(PointerIcon.getSystemIcon(context, icon == ICON_HIDE ? PointerIcon.TYPE_NULL : PointerIcon.TYPE_ARROW));
    }

    public void setSPenCustomHoverIcon(Context context, View view, Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        view.setPointerIcon(PointerIcon.create(bitmap, 0, bitmap.getHeight() - 1));
    }

    public void setSPenTouchListener(View view, final SPenTouchListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private final SideButton button = new SideButton();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int edge = button.edge(event);
                if (edge > 0) {
                    listener.onTouchButtonDown(v, event);
                } else if (edge < 0) {
                    listener.onTouchButtonUp(v, event);
                }
                switch (event.getToolType(0)) {
                    case MotionEvent.TOOL_TYPE_STYLUS:
                        return listener.onTouchPen(v, event);
                    case MotionEvent.TOOL_TYPE_ERASER:
                        return listener.onTouchPenEraser(v, event);
                    default:
                        return listener.onTouchFinger(v, event);
                }
            }
        });
    }

    public void setSPenHoverListener(View view, final SPenHoverListener listener) {
        view.setOnHoverListener(new View.OnHoverListener() {
            private final SideButton button = new SideButton();

            @Override
            public boolean onHover(View v, MotionEvent event) {
                int edge = button.edge(event);
                if (edge > 0) {
                    listener.onHoverButtonDown(v, event);
                } else if (edge < 0) {
                    listener.onHoverButtonUp(v, event);
                }
                return listener.onHover(v, event);
            }
        });
    }

    public void registerSPenDetachmentListener(Context context, final SPenDetachmentListener listener) {
        unregisterSPenDetachmentListener(context);
        detachmentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onSPenDetached(!intent.getBooleanExtra("penInsert", true));
            }
        };
        context.registerReceiver(detachmentReceiver, new IntentFilter(ACTION_PEN_INSERT), Context.RECEIVER_EXPORTED);
    }

    public void unregisterSPenDetachmentListener(Context context) {
        if (detachmentReceiver != null) {
            context.unregisterReceiver(detachmentReceiver);
            detachmentReceiver = null;
        }
    }

    /** The pen's side button: +1 when it goes down, -1 when it comes up, 0 otherwise. */
    private static final class SideButton {
        private boolean down;

        int edge(MotionEvent event) {
            boolean pressed = (event.getButtonState() & SIDE_BUTTON) != 0;
            if (pressed == down) {
                return 0;
            }
            down = pressed;
            return pressed ? 1 : -1;
        }
    }
}
