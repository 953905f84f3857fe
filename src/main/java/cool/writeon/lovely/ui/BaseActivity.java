package cool.writeon.lovely.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import cool.writeon.lovely.LApp;

public class BaseActivity extends FragmentActivity {
    /**
     * Bound to the main looper, so posted runnables always run on the UI thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onResume() {
        super.onResume();
        // the activity in front hosts the app's progress and error dialogs
        LApp.getInstance().setActivity(this);
    }
}
