package com.solnoro.ui;

import android.view.MotionEvent;
import android.view.View;

import com.solnoro.AppResources;
import com.solnoro.Constants;
import com.solnoro.Wrappers;
import com.solnoro.colors.StrokeSetting;
import com.solnoro.util.Logger;

class HoverListener implements com.samsung.b.a.b_2 {
    final WRKEventView view;

    HoverListener(WRKEventView view) {
        this.view = view;
    }

    @Override
    public boolean a(View eventView, MotionEvent event) {
        view.mSPenShouldDelayFingerTouch = true;
        view.delayFingerTouch(3, 500);

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                view.mCanSideScroll = false;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                view.mCanSideScroll = true;
                break;
        }

        return true;
    }

    @Override
    public void b(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onHoverButtonDown");
    }

    @Override
    public void c(View eventView, MotionEvent event) {
        Logger.debug("WRKEventView", "SPen onHoverButtonUp");

        final Constants.EditMode currentEditMode = view.mEditMode;
        final StrokeSetting strokeSetting = view.getStrokeSetting();

        switch (currentEditMode) {
            case WRKEditModeErase:
                switch (view.mLastPenStyle) {
                    case 1:
                        strokeSetting.setPenType(1);
                        view.mSPenEventLibrary.a(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_no_style));
                        break;
                    case 2:
                        strokeSetting.setPenType(2);
                        view.mSPenEventLibrary.a(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_ballpoint));
                        break;
                    case 3:
                        strokeSetting.setPenType(3);
                        view.mSPenEventLibrary.a(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_fountain));
                        break;
                    case 4:
                        strokeSetting.setPenType(4);
                        view.mSPenEventLibrary.a(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_calligraphy));
                        break;
                    case 6:
                        strokeSetting.setPenType(6);
                        view.mSPenEventLibrary.a(
                                view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_brush_type_wet_brush));
                        break;
                }
                a.a.a.c.a().d(new Wrappers.EditModeHolder(Constants.EditMode.WRKEditModeSmart));
                break;
            case WRKEditModeSmart:
                view.mLastPenStyle = strokeSetting.getPenType();
                a.a.a.c.a().d(new Wrappers.EditModeHolder(Constants.EditMode.WRKEditModeErase));
                view.mSPenEventLibrary.a(
                        view.getContext(), view, view.getResources().getDrawable(AppResources.Drawables.wrk_eraser));
                break;
        }
        view.mNeedResetSPenHoverIcon = true;
    }
}
