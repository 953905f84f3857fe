package com.solnoro.ui;

import com.solnoro.util.Logger;
import com.samsung.spensdk.applistener.SPenDetachmentListener;

/**
 * This listener is called by SPen library when user removes SPen from it's place
 */
class DetachListener implements SPenDetachmentListener {
    final WRKEventView view;

    DetachListener(WRKEventView view) {
        this.view = view;
    }

    @Override
    public void onSPenDetached(boolean detachedFromHolder) {
        if (detachedFromHolder) {
            // Only a detach from the holder arms the finger-touch delay; any other detach event is
            // just logged.
            view.mSPenShouldDelayFingerTouch = true;
            view.delayFingerTouch(WRKEventView.MESSAGE_SPEN_END_HOVERING, WRKEventView.SPEN_DELAY_TIME);
        }
        Logger.debug("WRKEventView", "SPen onSPenDetached " + detachedFromHolder);
    }
}
