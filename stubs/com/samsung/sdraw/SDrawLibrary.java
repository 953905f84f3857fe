/*
 * Stand-in for the Samsung S Pen SDK 2.x (a vendor jar that no registry serves): only the members the
 * WriteOn engine calls. It tells whether the device is a Samsung one and logs its release line.
 */
package com.samsung.sdraw;

import android.os.Build;
import android.util.Log;

public class SDrawLibrary {

    public static boolean isSupportedModel() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND)
                || "sdk".equals(Build.MODEL) || "google_sdk".equals(Build.MODEL);
    }

    public static void printReleaseInfo() {
        Log.i("SDrawLibrary", "S Pen SDK stand-in on " + Build.MANUFACTURER + " " + Build.MODEL);
    }
}
