/*
 * Dialog fragments for the app: an AlertDialog-based confirmation, a question dialog with a custom
 * layout, and a progress wheel that cannot be cancelled. The two question-style dialogs take each
 * text either as a string resource id or as a plain string. They save both forms into the instance
 * state, and when built they prefer the string and fall back to the id unless it is -1. Button
 * clicks go through separate listener classes, which call the DialogCallback if one is set and
 * then dismiss the fragment.
 */
package cool.writeon.lovely.image;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cool.writeon.lovely.R;
import cool.writeon.lovely.ui.widget.FullscreenDialogFragment;

public class DialogFragments
{
	/**
	 * Receives the user's choice; each click listener calls one of these methods and then
	 * dismisses the dialog.
	 */
	public interface DialogCallback
	{
		void onPositive();

		void onNegative();
	}


	@SuppressLint("ValidFragment")
	public static class AlertDialogFragment extends FullscreenDialogFragment
	{
		DialogCallback listener;
		private int titleResId;
		private int messageResId;
		private int positiveResId;
		private int negativeResId;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;

		/**
		 * Used when the system recreates the fragment. The fields are filled in by onCreate, and
		 * no listener is set, so clicks only dismiss.
		 */
		public AlertDialogFragment()
		{
		}

		/**
		 * Resource-id form; pass -1 to leave out any text or button. The string fields stay null,
		 * so the ids are used.
		 */
		public AlertDialogFragment(int titleResId, int messageResId, int positiveResId, int negativeResId, DialogCallback listener)
		{
			this.titleResId = titleResId;
			this.messageResId = messageResId;
			this.positiveResId = positiveResId;
			this.negativeResId = negativeResId;
			this.listener = listener;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// rebuilt by the system: the texts come back from the saved state; the listener is gone
			if (savedInstanceState != null)
			{
				titleResId = savedInstanceState.getInt("titleResId");
				messageResId = savedInstanceState.getInt("messageResId");
				positiveResId = savedInstanceState.getInt("positiveResId");
				negativeResId = savedInstanceState.getInt("negativeResId");
				title = savedInstanceState.getString("title");
				message = savedInstanceState.getString("message");
				positiveText = savedInstanceState.getString("positiveText");
				negativeText = savedInstanceState.getString("negativeText");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			outState.putInt("titleResId", titleResId);
			outState.putInt("messageResId", messageResId);
			outState.putInt("positiveResId", positiveResId);
			outState.putInt("negativeResId", negativeResId);
			outState.putString("title", title);
			outState.putString("message", message);
			outState.putString("positiveText", positiveText);
			outState.putString("negativeText", negativeText);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

			// A string, when set, wins over the id. With neither, the builder gets no title, and
			// the same rule holds below for the message and each button.
			if (titleResId != -1 && title == null) builder.setTitle(titleResId);
			else if (title != null) builder.setTitle(title);

			if (messageResId != -1 && message == null) builder.setMessage(messageResId);
			else if (message != null) builder.setMessage(message);

			// AlertDialog shows only the buttons that were set, so passing -1 with no text removes
			// that button.
			if (positiveResId != -1 && positiveText == null)
				builder.setPositiveButton(positiveResId, new PositiveResClickListener(this));
			else if (positiveText != null)
				builder.setPositiveButton(positiveText, new PositiveTextClickListener(this));

			if (negativeResId != -1 && negativeText == null)
				builder.setNegativeButton(negativeResId, new NegativeResClickListener(this));
			else if (negativeText != null)
				builder.setNegativeButton(negativeText, new NegativeTextClickListener(this));

			return builder.create();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// getDialog returns the dialog only after onCreateDialog has run, which is why this
			// window setup lives here and not in onCreate.
			this.getDialog().setCanceledOnTouchOutside(false);
			this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/* User fills in arbitrary title, message, positiveButton, negativeButton and listener details */
	@SuppressLint("ValidFragment")
	public static class QuestionDialog extends FullscreenDialogFragment
	{
		DialogCallback listener;
		private int titleResId;
		private int messageResId;
		private int positiveResId;
		private int negativeResId;
		private String title, message, positiveText, negativeText;

		public QuestionDialog()
		{
		}

		/**
		 * String form. Every id is set to -1 so only the strings are used, and a null title or
		 * null negative text hides that part of the layout.
		 */
		public QuestionDialog(String title, String message, String positiveText, String negativeText,
		                      DialogCallback listener)
		{
			this.title = title;
			this.message = message;
			this.positiveText = positiveText;
			this.negativeText = negativeText;
			this.listener = listener;

			titleResId = -1;
			messageResId = -1;
			negativeResId = -1;
			positiveResId = -1;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// rebuilt by the system: the texts come back from the saved state; the listener is gone
			if (savedInstanceState != null)
			{
				titleResId = savedInstanceState.getInt("titleResId");
				messageResId = savedInstanceState.getInt("messageResId");
				positiveResId = savedInstanceState.getInt("positiveResId");
				negativeResId = savedInstanceState.getInt("negativeResId");
				title = savedInstanceState.getString("title");
				message = savedInstanceState.getString("message");
				positiveText = savedInstanceState.getString("positiveText");
				negativeText = savedInstanceState.getString("negativeText");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			outState.putInt("titleResId", titleResId);
			outState.putInt("messageResId", messageResId);
			outState.putInt("positiveResId", positiveResId);
			outState.putInt("negativeResId", negativeResId);
			outState.putString("title", title);
			outState.putString("message", message);
			outState.putString("positiveText", positiveText);
			outState.putString("negativeText", negativeText);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = inflater.inflate(R.layout.question_dialog, container, false);

			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_message);

			Button bt_negative = (Button) view.findViewById(R.id.bt_negative);
			Button bt_positive = (Button) view.findViewById(R.id.bt_positive);

			// With no title from either source the whole title container is hidden. The message
			// has no such case and keeps whatever the layout defines.
			if (titleResId != -1 && title == null) tv_title.setText(titleResId);
			else if (title != null) tv_title.setText(title);
			else view.findViewById(R.id.dialog_question_title_container).setVisibility(View.GONE);

			if (messageResId != -1 && message == null) tv_message.setText(messageResId);
			else if (message != null) tv_message.setText(message);

			if (positiveResId != -1 && positiveText == null) bt_positive.setText(positiveResId);
			else if (positiveText != null) bt_positive.setText(positiveText);
			// The positive button is always shown and wired, even without a label.
			bt_positive.setOnClickListener(new QuestionPositiveClickListener(this));

			if (negativeResId != -1 && negativeText == null) bt_negative.setText(negativeResId);
			else if (negativeText != null) bt_negative.setText(negativeText);
			else view.findViewById(R.id.dialog_question_negative_button_container).setVisibility(View.GONE);
			// The listener is attached even when the negative container was hidden above; a hidden
			// button gets no clicks.
			bt_negative.setOnClickListener(new QuestionNegativeClickListener(this));

			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			this.getDialog().setCanceledOnTouchOutside(false);
			this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// The width comes from a dimension resource in pixels, cut down to an int, and the
			// height wraps the content.
			this.getDialog().getWindow().setLayout((int)getResources().getDimension(R.dimen.main_menu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@SuppressLint("ValidFragment")
	public static class ProgressWheelDialog extends FullscreenDialogFragment
	{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.progress_wheel_dialog, container, false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// STYLE_NO_INPUT stops the dialog window from taking touches or focus. It must be set
			// here, before the dialog is created.
			this.setStyle(STYLE_NO_INPUT, 0);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			this.getDialog().setCanceledOnTouchOutside(false);
			// Neither back nor an outside touch can close the wheel, so it must be dismissed in
			// code.
			this.getDialog().setCancelable(false);
			this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
