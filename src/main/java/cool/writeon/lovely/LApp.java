package cool.writeon.lovely;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;

import com.solnoro.WriteOnConfig;

import cool.writeon.lovely.image.CrashReporter;
import cool.writeon.lovely.image.DialogFragments.ProgressWheelDialog;

public class LApp extends Application {
    private static LApp instance;

    private FragmentActivity fragmentManager;

    public static LApp getInstance() {
        return instance;
    }

    public LApp() {
        super();
        instance = this;
        WriteOnConfig.setApplicationContext(this);

        // Default value
        WriteOnConfig.setEnabled(false);

        // Setup crash handler
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(Constants.ROOT_DIRECTORY, null));
        }
    }

    public void setFragmentManager (FragmentActivity fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentActivity getFragmentManager () {
        return fragmentManager;
    }

    public void showProgressDialog() {
        hideProgressDialog();
        try {
            ProgressWheelDialog progressWheelDialog = new ProgressWheelDialog();
            progressWheelDialog.show(fragmentManager.getSupportFragmentManager(), "PROGRESS_WHEEL_DIALOG");
        } catch (Exception ex) {
        }
    }

    public void hideProgressDialog() {
        try {
            ProgressWheelDialog progressWheelDialog = (ProgressWheelDialog) fragmentManager.getSupportFragmentManager().findFragmentByTag("PROGRESS_WHEEL_DIALOG");
            if (progressWheelDialog != null) {
                progressWheelDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }
}
