/*
 * Robolectric tests that walk from the counters screens, fed through the Global application, to
 * the bill screens. Each test first calls store to put a BillData and BillStatus into Global, and
 * only then builds a counters activity, because the screen reads those stores when it is set up.
 * The test enters readings through AppStart.calculate, and then either checks the message dialog
 * or uses open to build the started bill screen from the captured intent. Expected values follow
 * from the previous readings 1000, 2000, 3000 and 4000 and the day offsets that store sets.
 */
package sa.com.se.hasibati.CountersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.meter.model.BillData;
import app.meter.model.BillStatus;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.ActivityHome.MainActivity;
import sa.com.se.hasibati.AppStart;
import sa.com.se.hasibati.BillsActivity.BillsActivity;
import sa.com.se.hasibati.BillsActivity.BillsTowActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.StubServer;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

/**
 * From a counters screen, filled from Global as MainActivity leaves it, to the bill screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimateTest {

    /**
     * Counts back from today and formats the date as yyyy/MM/dd with Latin digits; the tests wrap
     * it in DateText.arabicDigits or arabicDate wherever a screen shows converted digits.
     */
    public static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(c.getTime());
    }

    /** A bill read lastReadDaysAgo, meters with previous readings 1000, 2000, ... and factor 1. */
    public static BillStatus store(int meters, int lastReadDaysAgo, int statusDaysAgo, int... utility) {
        BillData data = new BillData();
        data.success = true;
        data.name = "سالم علي";
        data.accountNumber = "10000000001";
        data.serviceCharge = 10;
        // The bill date falls two days after the last read; with lastReadDaysAgo 20 that is
        // daysAgo(18).
        data.billDate = daysAgo(lastReadDaysAgo - 2);
        data.lastReadDate = daysAgo(lastReadDaysAgo);
        data.multipleMeters = meters > 1;
        data.parsedMeterCount = meters;
        data.meterSerial1 = "S1"; data.meterSerial2 = "S2"; data.meterSerial3 = "S3"; data.meterSerial4 = "S4";
        data.lastRead1 = 1000; data.lastRead2 = 2000; data.lastRead3 = 3000; data.lastRead4 = 4000;
        data.multiplicationFactor1 = data.multiplicationFactor2 = data.multiplicationFactor3 = data.multiplicationFactor4 = 1;
        BillStatus status = new BillStatus();
        // With no utility readings the status stays as constructed: success is not set and it has
        // no date or readings.
        if (utility.length > 0) {
            status.success = true;
            status.statusDate = daysAgo(statusDaysAgo);
            status.reading1 = utility[0];
            status.reading2 = utility.length > 1 ? utility[1] : 0;
            status.reading3 = utility.length > 2 ? utility[2] : 0;
            status.reading4 = utility.length > 3 ? utility[3] : 0;
        }
        // The same application object that the activities see; whatever is stored here replaces
        // the earlier values.
        Global g = (Global) RuntimeEnvironment.getApplication();
        g.primaryStore = data;
        g.secondaryStore = status;
        return status;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T open(Class<T> screen, Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the bill views are filled before the asserts
        // read them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void oneMeterReadingGivesOneBill() {
        store(1, 20, 0);
        CountersActivity counters = Robolectric.buildActivity(CountersActivity.class).setup().get();
        // Previous reading 1000 and entry 1150 give 150 units over the 20 days since the last
        // read.
        AppStart.calculate(counters, "1150");

        BillsActivity bill = open(BillsActivity.class, counters);
        assertEquals("20", text(bill, R.id.days_num_1));
        assertEquals("150.0", text(bill, R.id.quntity_power_1));
        assertEquals(DateText.arabicDigits("27"), text(bill, R.id.quntity_price_1));
        assertEquals(DateText.arabicDigits("1"), text(bill, R.id.tax_1));
        assertEquals(DateText.arabicDigits("38"), text(bill, R.id.final_price_1));
        assertEquals("S1", text(bill, R.id.conter_number_1));
        assertEquals(View.GONE, bill.findViewById(R.id.barcode_image).getVisibility());

        WebView chart = bill.findViewById(R.id.web_view_1);
        assertEquals("file:///android_asset/index.html", shadowOf(chart).getLastLoadedUrl());
        // The shadow WebView only records the URLs it is asked to load, so the test fires
        // onPageFinished itself to make the screen issue its render call.
        shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/index.html");
        assertEquals("javascript:render_one_bill('150','21')", shadowOf(chart).getLastLoadedUrl());
    }

    @Test
    public void aUtilityReadingSplitsTheEstimateIntoTwoBills() {
        // Last read 40 days ago, utility reading 10 days ago at 1300 and 2000; the meter 2 entry
        // of 2000 adds nothing.
        BillStatus status = store(2, 40, 10, 1300, 2000);
        CountersTowActivity counters = Robolectric.buildActivity(CountersTowActivity.class).setup().get();
        AppStart.calculate(counters, "1400", "2000");

        BillsTowActivity bills = open(BillsTowActivity.class, counters);
        // expected a month after the bill date
        Calendar billed = Calendar.getInstance();
        // The bill date is 40 minus 2, so 38 days ago.
        billed.add(Calendar.DATE, -38);
        // Calendar months start at 0, so adding 2 gives the 1-based month after the bill month.
        int month = billed.get(Calendar.MONTH) + 2;
        // After December the month becomes 13, which wraps to January of the next year while the
        // day of the month stays the same.
        String expected = month > 12 ? (billed.get(Calendar.YEAR) + 1) + "/1/" : billed.get(Calendar.YEAR) + "/" + month + "/";
        assertEquals("فاتورتك القادمة المتوقع صدورها في تاريخ" + expected + billed.get(Calendar.DAY_OF_MONTH),
                text(bills, R.id.bill_title_1));
        // the next bill: from the last read date to the utility's reading date, each shown a day more
        assertEquals("31", text(bills, R.id.days_num_1));
        // The first bill runs to the utility reading: 1300 minus 1000 is 300 units, over 30 days
        // shown as 31.
        assertEquals("300.0", text(bills, R.id.quntity_power_1));
        assertEquals(DateText.arabicDigits("54"), text(bills, R.id.quntity_price_1));
        assertEquals(DateText.arabicDigits("3.2"), text(bills, R.id.tax_1));
        assertEquals(DateText.arabicDigits("67.2"), text(bills, R.id.final_price_1));
        // The period starts the day after the last read, which is 39 days ago.
        assertEquals(DateText.arabicDigits(daysAgo(39)), text(bills, R.id.start_fatra));
        assertEquals(DateText.arabicDigits(status.statusDate), text(bills, R.id.end_fatera));
        assertEquals("S1|S2", text(bills, R.id.conter_number_1));
        // then the rest, from the utility's reading to today
        assertEquals("11", text(bills, R.id.days_num_2));
        // The rest is 1400 minus the utility's 1300, so 100 units, over 10 days shown as 11.
        assertEquals("100", text(bills, R.id.quntity_power_2));
        assertEquals(DateText.arabicDigits("18"), text(bills, R.id.quntity_price_2));
    }

    @Test
    public void eachCountersScreenShowsItsMeters() {
        store(3, 20, 0);
        CountersThreeActivity three = Robolectric.buildActivity(CountersThreeActivity.class).setup().get();
        assertEquals("S3", text(three, R.id.tx_counter_ser_3));
        assertEquals("3000", text(three, R.id.tx_last_read_3));
        assertEquals("1.0", text(three, R.id.tx_multi_3));
        // This is the bill date that store sets, 20 minus 2 days ago.
        assertEquals(daysAgo(18), text(three, R.id.tx_date_3));

        store(2, 20, 0);
        CountersTowActivity two = Robolectric.buildActivity(CountersTowActivity.class).setup().get();
        assertEquals(DateText.arabicDate(daysAgo(20)), text(two, R.id.date_last_read_1));
        assertEquals(DateText.arabicDate(daysAgo(20)), text(two, R.id.date_last_read_2));
        // one digit more than the previous reading
        ((EditText) two.findViewById(R.id.counter_input_2)).setText("123456");
        assertEquals("12345", text(two, R.id.counter_input_2));
    }

    @Test
    public void readingsAreCheckedAndTheThirdMessageIsTheHelpHint() {
        store(1, 20, 0);
        CountersActivity one = Robolectric.buildActivity(CountersActivity.class).setup().get();
        AppStart.calculate(one, "");
        assertEquals("عذرا الرجاء ادخال قراءة", StubServer.dialogText());
        // 999 is below the previous reading of 1000.
        AppStart.calculate(one, "999");
        assertEquals("لا يمكنك ادخال قراءة أقل من القراءة السابقة ... الرجاء إدخال القراءة الصحيحة", StubServer.dialogText());
        AppStart.calculate(one, "998");
        assertEquals("اذا كنت تواجه صعوبات في استخدام الحاسبة برجاء ارسال استفسارك من خلال خيار الاقتراحات والاستفسارات",
                StubServer.dialogText());
        // None of the three rejected entries starts a screen.
        assertNull(shadowOf(one).getNextStartedActivity());

        store(2, 40, 10, 1300, 2000);
        CountersTowActivity two = Robolectric.buildActivity(CountersTowActivity.class).setup().get();
        // 1200 is below the utility's 1300, so the system reading wins.
        AppStart.calculate(two, "1200", "2100");
        assertEquals("يوجد قراءة بالنظام أعلى من القراءة التي تم إدخالها ... الرجاء إدخال القراءة الصحيحة", StubServer.dialogText());
        // An empty entry and then a repeat of 1200 make the third failure, whose dialog shows the
        // app link.
        AppStart.calculate(two, "", "2100");
        AppStart.calculate(two, "1200", "2100");
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.app_link).getVisibility());
        assertNull(shadowOf(two).getNextStartedActivity());
    }

    @Test
    public void aUtilityReadingOfTodayGivesOneBillWithTheBarcode() {
        // Utility reading taken today at 1100, so the entry of 1200 leaves 100 units. The bill
        // period is still 20 days from the last read.
        store(4, 20, 0, 1100, 2000, 3000, 4000);
        CountersFourActivity four = Robolectric.buildActivity(CountersFourActivity.class).setup().get();
        AppStart.calculate(four, "1200", "2000", "3000", "4000");

        BillsActivity bill = open(BillsActivity.class, four);
        assertEquals("20", text(bill, R.id.days_num_1));
        assertEquals("100.0", text(bill, R.id.quntity_power_1));
        // The barcode shows here, but not in the one-meter test, whose status was left unfilled.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.barcode_image).getVisibility());
    }

    @Test
    public void theBackArrowReturnsToMainActivity() {
        store(1, 20, 0);
        CountersActivity counters = Robolectric.buildActivity(CountersActivity.class).setup().get();
        // The click must start MainActivity, and open asserts that class.
        counters.findViewById(R.id.back_arrow).performClick();
        open(MainActivity.class, counters);
    }
}
