/*
 * Application subclass that serves as a static access point to the app. Its constructor publishes
 * the instance, sets WriteOnConfig defaults and installs a CrashReporter. It also keeps the
 * current FragmentActivity, which the progress-dialog helpers use to reach a FragmentManager.
 */
package cool.writeon.lovely;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;

import com.solnoro.WriteOnConfig;

import cool.writeon.lovely.image.CrashReporter;
import cool.writeon.lovely.image.DialogFragments.ProgressWheelDialog;

public class LApp extends Application {
    private static LApp instance;

    /**
     * Must be set through setActivity before the dialog helpers can do anything. Until then, the
     * calls on it throw, and the catch blocks swallow that.
     */
    private FragmentActivity activity;

    public static LApp getInstance() {
        return instance;
    }

    public LApp() {
        super();
        // Set in the constructor, so LApp.getInstance works as soon as the application object
        // exists, before onCreate.
        instance = this;
        WriteOnConfig.setApplicationContext(this);

        // Default value
        WriteOnConfig.setEnabled(false);

        // Setup crash handler
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(Constants.ROOT_DIRECTORY, null));
        }
    }

    public void setActivity (FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity () {
        return activity;
    }

    public void showProgressDialog() {
        // Dismissing first means at most one dialog with this tag is shown at a time.
        hideProgressDialog();
        try {
            ProgressWheelDialog progressWheelDialog = new ProgressWheelDialog();
            progressWheelDialog.show(activity.getSupportFragmentManager(), "PROGRESS_WHEEL_DIALOG");
        } catch (Exception ex) {
        }
    }

    public void hideProgressDialog() {
        try {
            ProgressWheelDialog progressWheelDialog = (ProgressWheelDialog) activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_WHEEL_DIALOG");
            if (progressWheelDialog != null) {
                progressWheelDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }
}
