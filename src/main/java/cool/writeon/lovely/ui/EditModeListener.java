package cool.writeon.lovely.ui;

import com.solnoro.Constants;
import com.solnoro.ui.WRKView;

class EditModeListener extends WRKView.WRKViewGestureListener {
    final LCardEditingActivity activity;

    EditModeListener(LCardEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEditModeChanged(Constants.EditMode editMode) {
        // the S Pen side button switches between pen and eraser
        boolean erase = editMode == Constants.EditMode.WRKEditModeErase;
        activity.handwritingView.setEditMode(editMode);
        if (activity.penButton != null) {
            activity.penButton.setSelected(!erase);
        }
        if (activity.eraserButton != null) {
            activity.eraserButton.setSelected(erase);
        }
        if (activity.readonlyButton != null) {
            activity.readonlyButton.setSelected(false);
        }
    }

    @Override
    public int onTouchEnd() {
        // a touch that writes or erases changes the card; one that only scrolls it does not
        if (activity.handwritingView.getEditMode() != Constants.EditMode.WRKEditModeReadonly) {
            activity.card.setDirty(true);
        }
        activity.updateUndoRedoState();
        return 0;
    }
}
