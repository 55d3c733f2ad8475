/*
 * Tests MainActivity with no server running. pressNext grants the permissions a normal install
 * gives, builds the screen, types the account and presses Next. An empty input, a ten-digit number
 * and a missing network each show their own message without sending. A valid account's request
 * fails, and the screen gets its button back.
 */
package sa.com.se.hasibati.ActivityHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sa.com.se.hasibati.AppStart;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.StubServer;

/**
 * MainActivity on its own; no server runs for these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity pressNext(String account) {
        AppStart.grantInstallPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_input)).setText(account);
        activity.findViewById(R.id.next_btn).performClick();
        return activity;
    }

    @Test
    public void opensWithTheSavedAccountAndRememberMeChecked() {
        // commit writes the preference synchronously, so it is saved before the activity reads it
        // in onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .edit().putString("AccountNumber", "10000000001").commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("10000000001", ((EditText) activity.findViewById(R.id.account_input)).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.remember_me)).isChecked());
    }

    @Test
    public void theInputIsCheckedBeforeAnythingIsSent() {
        MainActivity activity = pressNext("");
        assertEquals("عذرا الرجاء ادخال رقم الحساب", StubServer.dialogText());
        // A validation message leaves Next enabled so the user can retry.
        assertTrue(activity.nextButton.isEnabled());

        // A ten-digit number gets the length message.
        pressNext("1234567890");
        assertEquals("عذرا الرجاء إدخال رقم الحساب المؤلف من ١١ خانة", StubServer.dialogText());

        // A null active network makes the activity see no connection before it sends anything.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = pressNext("10000000001");
        assertEquals("عذرا لا يوجد شبكة", StubServer.dialogText());
        assertTrue(activity.nextButton.isEnabled());
    }

    @Test
    public void aFailedRequestGivesOnlyItsMessageAndTheButtonBack() throws Exception {
        MainActivity activity = pressNext("10000000001");
        // Next is disabled while the request is in flight.
        assertFalse(activity.nextButton.isEnabled());

        // With no server the request fails. The error path shows its message, closes the dialog
        // and re-enables Next.
        StubServer.idleUntil(() -> activity.nextButton.isEnabled());
        assertEquals("عذرا الرجاء المحاولة في وقت اخر", StubServer.dialogText());
        assertFalse(activity.loadDialog.isShowing());
        // No screen is started on failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
