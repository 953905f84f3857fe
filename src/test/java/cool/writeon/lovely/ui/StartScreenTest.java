/*
 * Launches LLovelyActivity under Robolectric with native graphics, waits until the welcome card's
 * name appears on the My Cards screen, checks that it reads "Thank You", then draws the whole
 * window into a bitmap and saves it as a PNG under target.
 */
package cool.writeon.lovely.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cool.writeon.lovely.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The start command: launches the app as a phone would and writes target/lovely-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {
    @Test
    public void startShowsMyCardsWithTheWelcomeCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LLovelyActivity activity = Robolectric.buildActivity(LLovelyActivity.class).setup().get();
        // the welcome card is copied in the background, then My Cards is shown
        TextView name = null;
        // Polls at most 500 times, 10 ms apart (about 5 s of wall time), because the card is
        // copied off the main thread; each pass drains the main looper so posted results reach the
        // views.
        for (int i = 0; i < 500 && (name == null || name.length() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            name = activity.findViewById(R.id.edt_card_name);
        }
        assertEquals("Thank You", name.getText().toString());

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream(new File("target", "lovely-start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
