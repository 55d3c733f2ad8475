/*
 * Unit tests of the bill estimate. A two-meter BillData, with last reads 100 and 500 and factors 2
 * and 1, drives BillRequest and ValidatedBillRequest. DateText's day count and digit mapping are
 * also checked directly.
 */
package app.meter.counter.billing.request;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

import app.meter.model.BillData;
import app.meter.model.BillItem;
import app.meter.model.BillStatus;
import sa.com.se.hasibati.Utils.DateText;

import static sa.com.se.hasibati.CountersActivity.EstimateTest.daysAgo;

public class BillRequestTest {

    public static BillData twoMeters(int lastReadDaysAgo) {
        BillData data = new BillData();
        data.lastReadDate = daysAgo(lastReadDaysAgo);
        data.lastRead1 = 100;
        data.lastRead2 = 500;
        data.multiplicationFactor1 = 2;
        data.multiplicationFactor2 = 1;
        return data;
    }

    @Test
    public void overThirtyDaysTheNextBillTakesThirtyDaysOfTheConsumption() {
        // (150 - 100) x 2 + (600 - 500) x 1 = 200 kWh over 40 days
        ArrayList<BillItem> items = new BillRequest(twoMeters(40), 150, 600).calculate();
        // Consumption is 200 over 40 days, so the next bill gets 200 × 30 / 40 = 150 and the rest
        // gets 50. The rest's tier is 6000 × 10 / 30 = 2000, and 50 stays below it, so all of it
        // is charged at the low rate.
        assertEquals(2, items.size());
        assertEquals(30, items.get(0).days);
        assertEquals(150, items.get(0).power, 1e-9);
        assertEquals(10, items.get(1).days);
        assertEquals(50, items.get(1).power, 1e-9);
        assertEquals(50 * 0.18, items.get(1).price, 1e-9);

        // Exactly 30 days still counts as one bill, because the split starts only above 30.
        assertEquals(1, new BillRequest(twoMeters(30), 150, 600).calculate().size());
    }

    @Test
    public void theLowRateTierIsScaledToTheDays() {
        assertEquals(6000 * 0.18, BillRequest.price(6000, 30), 1e-9);
        assertEquals(6000 * 0.18 + 100 * 0.30, BillRequest.price(6100, 30), 1e-9);
        // Over 15 days the tier is 3000, so only the 100 above it is charged at the high rate.
        assertEquals(3000 * 0.18 + 100 * 0.30, BillRequest.price(3100, 15), 1e-9);
    }

    @Test
    public void theUtilityReadingDateSplitsTheValidatedEstimate() {
        BillStatus status = new BillStatus();
        // setReadingDate expects yyyyMMdd, so the slashes are removed before the date is passed
        // in.
        status.setReadingDate(daysAgo(12).replace("/", ""));
        status.reading1 = 130;
        status.reading2 = 560;

        ArrayList<BillItem> items = new ValidatedBillRequest(twoMeters(40), status, 150, 600).calculate();
        // The bill read 40 days ago and the utility read 12 days ago, so the first item gets 28
        // days and (130 − 100) × 2 + (560 − 500) × 1. The second item gets 12 days and (150 − 130)
        // × 2 + (600 − 560).
        assertEquals(28, items.get(0).days);
        assertEquals(60 + 60, items.get(0).power, 1e-9);
        assertEquals(12, items.get(1).days);
        assertEquals(40 + 40, items.get(1).power, 1e-9);
    }

    @Test
    public void daysAreCountedAcrossMonthsAndDigitsShownInArabic() {
        // 2024 is a leap year, so Feb 29 to Mar 1 is one day. 2025 is not, so the year has 365
        // days.
        assertEquals(1, DateText.daysBetween("2024/03/01", "2024/02/29"));
        assertEquals(365, DateText.daysBetween("2026/01/01", "2025/01/01"));
        assertEquals("٠١٢٣٤٥٦٧٨٩.x", DateText.arabicDigits("0123456789.x"));
        assertEquals("٢٠٢٦/٠١/٠٢", DateText.arabicDate("2026/01/02"));
    }
}
