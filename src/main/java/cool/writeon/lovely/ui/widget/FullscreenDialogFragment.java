/*
 * Dialog fragment that, on KitKat or later and when the preference asks, installs an
 * ImmersiveShowListener once its activity exists; failures are printed.
 */
package cool.writeon.lovely.ui.widget;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.image.Utils;

public class FullscreenDialogFragment extends DialogFragment {
   @Override
   @TargetApi(Build.VERSION_CODES.KITKAT)
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      if(Utils.hasKitKat() && Preferences.shouldHideSystemUi()) {
         try {
            // getDialog can be null for a fragment without a dialog; the catch prints that and
            // continues.
            this.getDialog().setOnShowListener(new ImmersiveShowListener(this));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
