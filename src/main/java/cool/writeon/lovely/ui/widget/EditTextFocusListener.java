/*
 * When the wrapped LEditText gains focus, moves the cursor to the end of its text and shows it; in
 * every other case the cursor is hidden. Each change is logged under the "PEditText" tag.
 */
package cool.writeon.lovely.ui.widget;

import android.view.View;

import cool.writeon.lovely.image.Logger;

class EditTextFocusListener implements View.OnFocusChangeListener {
	final LEditText editText;
	
	EditTextFocusListener(LEditText editText) {
		this.editText = editText;
	}
	@Override public void onFocusChange(View v, boolean focus) {
		if (focus && v == editText) {
			editText.setSelection(editText.getText().length());
			editText.setCursorVisible(true);
            Logger.info("PEditText", "onFocusChange setCursorVisible = true");
		} else {
			editText.setCursorVisible(false);
            Logger.info("PEditText", "onFocusChange setCursorVisible = false");
        }
	}
}
