/*
 * Static process-wide holder for the application context and an enabled flag, both set by callers.
 */
package com.solnoro;

import android.content.Context;

public class WriteOnConfig {

    private static boolean enabled = false;
    private static Context applicationContext = null;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static void setEnabled(boolean enabled) {
        WriteOnConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Throws until setApplicationContext has run; PreferenceStore.getInstance calls this on first
     * use, so the context must be set before any preference access.
     */
    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("Important : For using the library must pass an Application context at the very first entry point of the app by call WRKConfig.setApplicationContext(applicationContext)");
        }
        return applicationContext;
    }

}
