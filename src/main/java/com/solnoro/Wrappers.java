/*
 * Small value objects: one carries an edit mode, the other is an empty marker type.
 */
package com.solnoro;

public class Wrappers {
    public static class EditModeHolder {
        public final Constants.EditMode editMode;

        public EditModeHolder(Constants.EditMode editMode) {
            this.editMode = editMode;
        }
    }

    public static class SessionStartedEvent {}
}
