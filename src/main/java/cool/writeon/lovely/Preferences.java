/*
 * Wraps the private SharedPreferences file "cool.writeon.lovely" in a lazily created singleton.
 * The static helpers store the first-launch flag, named boolean flags and the system-UI setting
 * through shared typed getters and setters. The singleton is built from LApp's context, so LApp
 * must already be constructed.
 */
package cool.writeon.lovely;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    // Instance
    private static Preferences instance;

    // Preference
    private final SharedPreferences preferences;
    /**
     * One editor is reused for every write. apply() commits asynchronously, without reporting
     * success.
     */
    private final SharedPreferences.Editor editor;

    public static Preferences getInstance() {
        // Not synchronized, so first calls on two threads can build separate instances.
        if (instance == null)
            instance = new Preferences(LApp.getInstance().getApplicationContext());

        return instance;
    }

    private Preferences(Context context) {
        this.preferences = context.getSharedPreferences("cool.writeon.lovely", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }
    public static void setFirstLaunch(boolean value) {
        getInstance().setBooleanPreference(Constants.FIRST_LAUNCH_KEY, value);
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so the app counts as on its first launch until setFirstLaunch(false)
        // is stored.
        return getInstance().getBooleanPreference(Constants.FIRST_LAUNCH_KEY, true);
    }


    public static boolean getFlag(String flag) {
        // A flag that was never stored reads as false.
        return getInstance().getBooleanPreference(flag, false);
    }

    public static void setFlag(String flag, boolean value) {
        getInstance().setBooleanPreference(flag, value);
    }

    public static boolean shouldHideSystemUi() {
        // Defaults to true: the system UI is hidden unless the key is stored as false.
        return getInstance().getBooleanPreference(Constants.HIDE_SYSTEM_UI_KEY, true);
    }

    public int getIntPreference(String key) {
        return getIntPreference(key, 0);
    }

    public int getIntPreference(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBooleanPreference(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setIntPreference(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void setBooleanPreference(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }
}
