package sa.com.se.hasibati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * Starts stubs/server.py for a test class, and waits on the main looper for what a request brings.
 */
public final class StubServer {
    public static Process server;
    public static File outbox;

    public static void start() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server.py", "600").redirectErrorStream(true);
        pb.environment().put("STUB_OUTBOX", outbox.getPath());
        server = pb.start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        assertEquals("READY", out.readLine());
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception e) {
                // the server has stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
    }

    public static void stop() throws Exception {
        server.destroy();
        server.waitFor();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
        }
        fail("nothing arrived in 15 s");
    }

    /** Waits for the activity to start another screen, or to show a message; gives the screen or null. */
    public static Intent nextScreen(Activity activity) throws InterruptedException {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || dialogText() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the message dialog showing last, or null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.dialog_textView);
        return text == null ? null : text.getText().toString();
    }
}
