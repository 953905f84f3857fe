/*
 * Checks the crash reporter the application installs. It must be the default uncaught-exception
 * handler, write the stack trace of an uncaught exception to a .stacktrace file under
 * Constants.ROOT_DIRECTORY, and then pass the exception on to the handler that was in place before
 * it. The previous default handler is saved and restored in a finally block so later tests keep
 * it.
 */
package cool.writeon.lovely;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cool.writeon.lovely.image.CrashReporter;
import cool.writeon.lovely.storage.FileManager;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LAppTest {
    @Test
    public void crashReporterWritesTheStackTraceAndHandsTheExceptionOn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileManager.getInstance(); // made now, while LApp.getInstance() is the attached application
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashReporter);

        // a fresh LApp puts its reporter in front of the handler it finds
        List<Throwable> handedOn = new ArrayList<>();
        // This recording handler is the one the new LApp finds, so it must receive the forwarded
        // exception.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            new LApp();
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("card crash");
            });
            crashing.start();
            // join waits for the thread to end, so the uncaught-exception handling has finished
            // before the assertions run.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }

        assertEquals(1, handedOn.size());
        assertEquals("card crash", handedOn.get(0).getMessage());
        File[] traces = new File(Constants.ROOT_DIRECTORY).listFiles((dir, name) -> name.endsWith(".stacktrace"));
        // Exactly one trace is expected, so the directory must hold no older .stacktrace files.
        assertEquals(1, traces.length);
        assertTrue(FileUtils.readFileToString(traces[0], "UTF-8").contains("IllegalStateException: card crash"));
    }
}
