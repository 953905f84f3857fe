package cool.writeon.lovely.ui.widget;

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
         this.fragment.b().setOnShowListener((DialogInterface.OnShowListener)null);
         this.fragment.b().getWindow().getDecorView().setSystemUiVisibility(5894);
         this.fragment.b().getWindow().clearFlags(8);
         ((WindowManager)this.fragment.i().getSystemService("window")).updateViewLayout(this.fragment.b().getWindow().getDecorView(), this.fragment.b().getWindow().getAttributes());
      } catch (Exception e) {
      }

   }
}
