package cool.writeon.lovely;

import android.app.Application;
import android.support.v4.app.m;

import com.solnoro.WriteOnConfig;

import cool.writeon.lovely.image.CrashReporter;
import cool.writeon.lovely.image.DialogFragments.ProgressWheelDialog;

public class LApp extends Application {
    private static LApp instance;

    private m fragmentManager;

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

    public void setFragmentManager (m fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public m getFragmentManager () {
        return fragmentManager;
    }

    public void showProgressDialog() {
        hideProgressDialog();
        try {
            ProgressWheelDialog progressWheelDialog = new ProgressWheelDialog();
            progressWheelDialog.a(fragmentManager.f(), "PROGRESS_WHEEL_DIALOG");
        } catch (Exception ex) {
        }
    }

    public void hideProgressDialog() {
        try {
            ProgressWheelDialog progressWheelDialog = (ProgressWheelDialog) fragmentManager.f().a("PROGRESS_WHEEL_DIALOG");
            if (progressWheelDialog != null) {
                progressWheelDialog.a();
            }
        } catch (Exception ex) {
        }
    }
}
