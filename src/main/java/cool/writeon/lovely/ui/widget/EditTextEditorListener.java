/*
 * Ends editing of the LEditText when the keyboard reports a previous, go, next, send or done
 * action. It always returns false, so the action is not marked as consumed and default handling
 * still runs.
 */
package cool.writeon.lovely.ui.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditTextEditorListener implements TextView.OnEditorActionListener
{
	final LEditText editText;
	
	EditTextEditorListener(LEditText editText) {
		this.editText = editText;
	}
	
	@Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		switch (actionId&EditorInfo.IME_MASK_ACTION) {
			case EditorInfo.IME_ACTION_PREVIOUS:
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_NEXT:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				editText.finishEditing();
				break;
		}
		return(false);
	}
}
