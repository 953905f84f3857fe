package cool.writeon.lovely.ui.widget;

import android.annotation.TargetApi;
import android.os.Bundle;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.image.Utils;

public class FullscreenDialogFragment extends android.support.v4.app.j {
   @Override
   @TargetApi(19)
   public void d(Bundle bundle) {
      super.d(bundle);
      if(Utils.hasKitKat() && Preferences.shouldHideSystemUi()) {
         try {
            this.b().setOnShowListener(new ImmersiveShowListener(this));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
