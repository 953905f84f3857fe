/*
 * Holds app-wide constants: the storage root, the scale for copied writings, an alpha for disabled
 * items, preference keys and a seven-colour palette.
 */
package cool.writeon.lovely;

import android.graphics.Color;
import android.os.Environment;

import java.io.File;

public class Constants {
    /**
     * Resolved once, when the class loads, from the shared external storage root plus a "Lovely"
     * folder.
     */
    public static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Lovely";

    /**
     * Scale factor applied to writings copied into the Cards directory
     */
    public static final Float SCALE_FACTOR = 0.7f;
    public static int DISABLED_ALPHA = 76;

    public static String FIRST_LAUNCH_KEY = "FIRST_LAUNCH_APP_KEY";

    public static String HIDE_SYSTEM_UI_KEY = "SHOULD_HIDE_SYSTEM_UI_KEY";

    /**
     * Seven colours, with white first.
     */
    public static int[] PALETTE = new int[] { Color.WHITE, Color.rgb(243, 156, 18), Color.rgb(192, 57, 43), Color.rgb(41, 128, 184), Color.rgb(218, 177, 14), Color.rgb(147, 102, 135) , Color.rgb(45, 204, 112)};
}
