/*
 * An EditText that, when editing ends, passes the trimmed text to a listener, hides the soft
 * keyboard and the cursor, and drops focus. Editing ends through finishEditing, which runs when
 * the back key is released before the IME handles it. initListeners installs focus, editor-action
 * and key listeners once per instance. A static flag follows the focus state of whichever instance
 * changed focus last.
 */
package cool.writeon.lovely.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cool.writeon.lovely.image.Logger;

@SuppressLint("ClickableViewAccessibility")
public class LEditText extends EditText {
	public static interface OnFinishedEditTextListener {
		public void onFinished(String text);
	}


	/**
	 * Shared by all instances: it is set on every focus change and cleared by finishEditing.
	 */
	public static boolean focused = false;
	protected boolean initialized = false;
	protected OnFinishedEditTextListener finishedListener;
	
	public LEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	public LEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public LEditText(Context context) {
		super(context);
		initListeners();
	}

	/**
	 * The text is read and trimmed twice, once for the log and once for the listener. The listener
	 * runs before the keyboard is hidden and focus is cleared.
	 */
	public void finishEditing(){
		Logger.info("PEditText", "finishedEditText = "+ this.getText().toString().trim());
		if(finishedListener !=null)
			finishedListener.onFinished(this.getText().toString().trim());
		InputMethodManager imm= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		setCursorVisible( false);
		clearFocus();
		LEditText.focused = false;
	}
	
	protected void initListeners(){
		// Skipped in the layout editor preview. The initialized flag ensures the listeners are
		// attached only once, whichever constructor ran.
		if(!isInEditMode() && !initialized){
			setCursorVisible( false);
			setOnFocusChangeListener(new EditTextFocusListener(this));
		    setOnEditorActionListener(new EditTextEditorListener(this));
			setOnKeyListener(new EditTextKeyListener(this));
		    initialized = true;
		}
	}
	
	public OnFinishedEditTextListener getOnFinishedEditTextListener(){
		return finishedListener;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		LEditText.focused = focused;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release of the back key ends editing. The event is still passed to super, so
		// normal back handling continues.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() ==  KeyEvent.ACTION_UP){
			finishEditing();
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnFinishedEditTextListener( OnFinishedEditTextListener listener){
		finishedListener = listener;
	}
}
