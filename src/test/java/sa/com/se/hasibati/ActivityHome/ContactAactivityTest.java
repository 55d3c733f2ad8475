/*
 * Tests the contact form against the stub server. A complete message sent through the link on
 * MainActivity reaches the server and is confirmed. Invalid input is reported without any request.
 * A stopped server yields the failure message. The failure test restarts the server in finally, so
 * later tests in the class still have it.
 */
package sa.com.se.hasibati.ActivityHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sa.com.se.hasibati.AppStart;
import sa.com.se.hasibati.CountersActivity.EstimateTest;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactAactivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    /**
     * Fills the three inputs, clicks send and returns the form so that calls can be chained.
     */
    public static ContactAactivity send(ContactAactivity form, String name, String email, String message) {
        form.nameInput.setText(name);
        form.emailInput.setText(email);
        form.messageInput.setText(message);
        form.findViewById(R.id.send_btn).performClick();
        return form;
    }

    public static ContactAactivity openForm() {
        return Robolectric.buildActivity(ContactAactivity.class).setup().get();
    }

    @Test
    public void aFilledFormReachesTheServerFromMainActivitysLink() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Walks the view tree and clicks whatever text view carries the link's label. The form is
        // then opened from main through EstimateTest.open.
        for (View v : AppStart.views(main.getWindow().getDecorView(), new java.util.ArrayList<View>()))
            if (v instanceof TextView && ((TextView) v).getText().toString().equals("الاقتراحات والاستفسارات"))
                v.performClick();
        ContactAactivity form = EstimateTest.open(ContactAactivity.class, main);

        send(form, "سالم", "salem@example.com", "العداد لا يعمل");
        // The dialog appears only once Volley's answer is delivered, so the test idles until it
        // does.
        StubServer.idleUntil(() -> StubServer.dialogText() != null);
        assertEquals("تم إرسال رسالتك بنجاح", StubServer.dialogText());
        assertFalse(form.loadDialog.isShowing());
        // The server writes what it received to its outbox file. Each field must arrive exactly as
        // typed, Arabic text included.
        String outbox = new String(Files.readAllBytes(StubServer.outbox.toPath()), StandardCharsets.UTF_8);
        assertTrue(outbox, outbox.contains("\"name\": \"سالم\"") && outbox.contains("\"email\": \"salem@example.com\"")
                && outbox.contains("\"message\": \"العداد لا يعمل\""));
    }

    @Test
    public void emptyFieldsAndABadEmailAreToldAndNothingIsSent() {
        ContactAactivity form = send(openForm(), "سالم", "", "رسالة");
        // A missing email gets the all-fields message, and an email with no domain after the @
        // gets the email message.
        assertEquals("عذرا جميع الحقول مطلوبة ", StubServer.dialogText());
        send(form, "سالم", "salem@", "رسالة");
        assertEquals("يرجى التحقق من صحة البريد الالكتروني", StubServer.dialogText());
        // loadDialog is still null, so no send was started for either input.
        assertNull(form.loadDialog);

        // The message input is not long-clickable, and its selection callback refuses the action
        // mode.
        assertFalse(form.messageInput.isLongClickable());
        assertFalse(form.messageInput.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));
    }

    @Test
    public void withTheServerDownTheUserIsToldItFailed() throws Exception {
        // The server is stopped before sending, so the error listener's message is expected.
        StubServer.stop();
        try {
            send(openForm(), "سالم", "salem@example.com", "رسالة");
            StubServer.idleUntil(() -> StubServer.dialogText() != null);
            assertEquals("عذرا لم يتم إرسال الرسالة ... الرجاء المحاولة في وقت اخر", StubServer.dialogText());
        } finally {
            StubServer.start();
        }
    }
}
