/*
 * Lookup tests that run against the stub server. Each test types an account on MainActivity,
 * presses Next and waits for the next screen. It then checks which activity was opened and what
 * Global holds: the bill in primaryStore and the utility readings in secondaryStore. The account
 * number picks the scenario the server answers with. The server is started once before all tests
 * and stopped after them, so every test shares it.
 */
package sa.com.se.hasibati.ActivityHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.meter.model.BillStatus;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.AppStart;
import sa.com.se.hasibati.CountersActivity.CountersActivity;
import sa.com.se.hasibati.CountersActivity.CountersFourActivity;
import sa.com.se.hasibati.CountersActivity.CountersThreeActivity;
import sa.com.se.hasibati.CountersActivity.CountersTowActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.StubServer;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

/**
 * The account lookup from MainActivity's Next button, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLookupTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    /** Types the account, presses Next and gives the screen opened, or null after a message. */
    public static Intent lookup(String account) throws Exception {
        return StubServer.nextScreen(MainActivityTest.pressNext(account));
    }

    public static Global global() {
        // The cast needs the manifest's application class to be Global.
        return (Global) RuntimeEnvironment.getApplication();
    }

    public static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void anAccountWithABillOpensTheCountersScreenOfItsMeterCount() throws Exception {
        // A two-meter account opens the two-counter screen and stores both utility readings.
        assertEquals(CountersTowActivity.class.getName(), className(lookup("10000000003")));
        assertEquals("فهد ناصر", global().primaryStore.name);
        assertEquals(600, global().secondaryStore.reading1);
        assertEquals(900, global().secondaryStore.reading2);
        // A successful lookup also saves the account under the same preference key that
        // MainActivity reads back when it opens.
        assertEquals("10000000003", RuntimeEnvironment.getApplication()
                .getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("AccountNumber", ""));

        // one meter with no utility reading, three and four meters, and two meters without a
        // utility reading whose first previous reading is 0
        assertEquals(CountersActivity.class.getName(), className(lookup("10000000001")));
        // With no utility reading, success is false and the estimate has only the bill's last read
        // to work from.
        assertFalse(global().secondaryStore.success);
        assertEquals(1250, global().primaryStore.lastRead1);
        // Three- and four-meter accounts open the screens for those counts. Account 5's fourth
        // reading shows that all four slots are filled.
        assertEquals(CountersThreeActivity.class.getName(), className(lookup("10000000004")));
        assertEquals(CountersFourActivity.class.getName(), className(lookup("10000000005")));
        assertEquals(410, global().secondaryStore.reading4);
        assertEquals(CountersTowActivity.class.getName(), className(lookup("10000000006")));
    }

    @Test
    public void unusableReadingsOpenNoData() throws Exception {
        // a utility reading below the bill's, and a last reading 90 days ago
        assertEquals(NoData.class.getName(), className(lookup("10000000010")));
        // NoData is built from the opening intent so its labels can be checked. The last-date
        // label shows the bill date with Arabic-Indic digits.
        Intent intent = lookup("10000000008");
        assertEquals(NoData.class.getName(), className(intent));
        NoData noData = Robolectric.buildActivity(NoData.class, intent).setup().get();
        assertEquals(DateText.arabicDigits(global().primaryStore.billDate), ((TextView) noData.findViewById(R.id.tx_last_date)).getText().toString());

        // five utility readings for two meters
        intent = lookup("10000000009");
        assertEquals(NoData.class.getName(), className(intent));
        // Five readings for two meters set tooManyMeters. NoData still shows the customer's name
        // and the two serials joined by "|".
        assertTrue(global().secondaryStore.tooManyMeters);
        noData = Robolectric.buildActivity(NoData.class, intent).setup().get();
        assertEquals("طارق بدر", ((TextView) noData.findViewById(R.id.tx_dear_cust)).getText().toString());
        assertEquals("SN-9001|SN-9002", ((TextView) noData.findViewById(R.id.tx_counter_num)).getText().toString());
    }

    @Test
    public void anAccountWithoutABillOpensVActivity() throws Exception {
        MainActivity activity = MainActivityTest.pressNext("10000000007");
        assertEquals(VActivity.class.getName(), className(StubServer.nextScreen(activity)));
        // The loading dialog is closed before VActivity opens.
        assertFalse(activity.loadDialog.isShowing());
    }

    /** Request threads started since before and still running. */
    public static long newDispatchers(Set<Thread> before) {
        // Counts only Volley network dispatcher threads that did not exist in the snapshot, so
        // threads left over from earlier tests are ignored.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher && !before.contains(t)).count();
    }

    @Test
    public void lookupsShareOneQueueThatStopsWithTheScreen() throws Exception {
        // The snapshot is taken before the screen exists, so its own dispatchers count as new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AppStart.grantInstallPermissions();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        // Two lookups on one screen: the unknown account first, waiting until Next is enabled
        // again, then a valid one. Seeing four threads afterwards shows the second lookup reused
        // the first one's queue.
        activity.accountInput.setText("99999999999");
        activity.nextButton.performClick();
        StubServer.idleUntil(() -> activity.nextButton.isEnabled());
        activity.accountInput.setText("10000000003");
        activity.nextButton.performClick();
        StubServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the readings queue stops once its answer is in; the screen's four threads remain
        StubServer.idleUntil(() -> newDispatchers(before) == 4);
        // Destroying the screen must stop its queue, so the count falls back to zero.
        screen.destroy();
        StubServer.idleUntil(() -> newDispatchers(before) == 0);
    }

    @Test
    public void anUnknownAccountIsToldSo() throws Exception {
        // An unknown account opens no screen and gets only the wrong-account message.
        assertNull(lookup("99999999999"));
        assertEquals("عذرا رقم الحساب غير صحيح", StubServer.dialogText());
    }

    @Test
    public void whenTheCountsDifferTheReadingsOfTheOldestDateAreKept() throws Exception {
        // When the readings disagree in count, the readings with the oldest date are kept: 150 and
        // 260, read 12 days before today.
        assertEquals(CountersTowActivity.class.getName(), className(lookup("10000000011")));
        BillStatus status = global().secondaryStore;
        assertTrue(status.success);
        assertEquals(150, status.reading1);
        assertEquals(260, status.reading2);
        assertEquals(12, DateText.daysBetween(DateText.today(), status.statusDate));
    }

    @Test
    public void aReadingWithStatusZeroFailsAllReadings() throws Exception {
        // A single reading with status zero leaves success false and reading1 untouched at 0.
        lookup("10000000012");
        assertFalse(global().secondaryStore.success);
        assertEquals(0, global().secondaryStore.reading1);
    }
}
