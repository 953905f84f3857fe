/*
 * Reacts to S Pen hover events on a WRKEventView. Every hover event sets
 * mSPenShouldDelayFingerTouch and calls delayFingerTouch with MESSAGE_SPEN_END_HOVERING, while
 * hover enter and exit turn side scrolling off and back on. Releasing the pen's side button
 * toggles the edit mode between erase and smart. The pen type in use is saved before switching to
 * the eraser, and it is restored with its matching hover icon when switching back. Mode changes
 * are posted on the default EventBus rather than set on the view directly.
 */
package com.solnoro.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solnoro.AppResources;
import com.solnoro.Constants;
import com.solnoro.Wrappers;
import com.solnoro.colors.StrokeSetting;
import com.solnoro.util.Logger;
import com.samsung.spensdk.applistener.SPenHoverListener;

import de.greenrobot.event.EventBus;

class HoverListener implements SPenHoverListener {
    final WRKEventView view;

    HoverListener(WRKEventView view) {
        this.view = view;
    }

    @Override
    public boolean onHover(View eventView, MotionEvent event) {
        // This runs for every hover action, so finger touch stays flagged for delay as long as
        // hover events keep arriving.
        view.mSPenShouldDelayFingerTouch = true;
        view.delayFingerTouch(WRKEventView.MESSAGE_SPEN_END_HOVERING, WRKEventView.SPEN_DELAY_TIME);

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                view.mCanSideScroll = false;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                view.mCanSideScroll = true;
                break;
        }

        // Returning true marks every hover event as consumed.
        return true;
    }

    @Override
    public void onHoverButtonDown(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onHoverButtonDown");
    }

    @Override
    public void onHoverButtonUp(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onHoverButtonUp");

        // Only erase and smart modes react to the button; any other mode changes nothing except
        // the icon-reset flag below.
        final Constants.EditMode currentEditMode = view.mEditMode;
        final StrokeSetting strokeSetting = view.getStrokeSetting();

        switch (currentEditMode) {
            case WRKEditModeErase:
                // mLastPenStyle holds the pen type saved on entering erase mode. Types 1, 2, 3, 4
                // and 6 restore the type and its icon, while any other value leaves both untouched
                // but still returns to smart mode.
                switch (view.mLastPenStyle) {
                    case 1:
                        strokeSetting.setPenType(1);
                        view.mSPenEventLibrary.setSPenCustomHoverIcon(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_no_style));
                        break;
                    case 2:
                        strokeSetting.setPenType(2);
                        view.mSPenEventLibrary.setSPenCustomHoverIcon(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_ballpoint));
                        break;
                    case 3:
                        strokeSetting.setPenType(3);
                        view.mSPenEventLibrary.setSPenCustomHoverIcon(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_fountain));
                        break;
                    case 4:
                        strokeSetting.setPenType(4);
                        view.mSPenEventLibrary.setSPenCustomHoverIcon(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_calligraphy));
                        break;
                    case 6:
                        strokeSetting.setPenType(6);
                        view.mSPenEventLibrary.setSPenCustomHoverIcon(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_wet_brush));
                        break;
                }
                EventBus.getDefault().post(new Wrappers.EditModeHolder(Constants.EditMode.WRKEditModeSmart));
                break;
            case WRKEditModeSmart:
                // Saving the pen type first lets the erase case restore it on the next button
                // release; for example, a type 3 pen comes back as type 3 with the fountain icon.
                view.mLastPenStyle = strokeSetting.getPenType();
                EventBus.getDefault().post(new Wrappers.EditModeHolder(Constants.EditMode.WRKEditModeErase));
                view.mSPenEventLibrary.setSPenCustomHoverIcon(
                        view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_eraser));
                break;
        }
        // Set after every button release, whatever the mode.
        view.mNeedResetSPenHoverIcon = true;
    }
}
