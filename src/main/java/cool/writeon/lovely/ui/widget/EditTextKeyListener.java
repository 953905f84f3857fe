/*
 * Ends editing of the LEditText when Enter is released. Returning false lets the key event still
 * reach the view's own handling.
 */
package cool.writeon.lovely.ui.widget;

import android.view.KeyEvent;
import android.view.View;

class EditTextKeyListener implements View.OnKeyListener {
	final LEditText editText;
	
	EditTextKeyListener(LEditText editText) {
		this.editText = editText;
	}
	@Override public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
			editText.finishEditing();
		}
		return(false);
	}
}
