/*
 * One-shot show listener: on the dialog's first show, it removes itself, sets system UI flags on
 * the dialog's decor view, makes the window focusable, and pushes the changed attributes to the
 * WindowManager. Any failure is silently ignored.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

class ImmersiveShowListener implements DialogInterface.OnShowListener {
   final FullscreenDialogFragment fragment;

   ImmersiveShowListener(FullscreenDialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onShow(DialogInterface dlg) {
      try {
         // Removing itself first means later shows of the same dialog skip this work.
         this.fragment.getDialog().setOnShowListener(null);
         this.fragment.getDialog().getWindow().getDecorView().setSystemUiVisibility(5894);
         // Clearing the flag only changes the attributes; the updateViewLayout call below applies
         // them to the live window.
         this.fragment.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
         ((WindowManager)this.fragment.getActivity().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this.fragment.getDialog().getWindow().getDecorView(), this.fragment.getDialog().getWindow().getAttributes());
      } catch (Exception e) {
      }

   }
}
