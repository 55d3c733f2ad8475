/*
 * Tests how BillInfoListener's onResponse fills a BillFetcher's BillData from the bill answer.
 * parse builds one answer with flag 0 and a MeterCount of 2, and the caller supplies the
 * MeterDetails value and the METER_NO_2 fields. It then returns the data the fetcher holds. The
 * listener gets a null second argument, and only the parsed fields are asserted.
 */
package app.meter.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.meter.model.BillData;

/**
 * How the bill answer fills BillData; the readings request it then starts finds no server here.
 */
@RunWith(RobolectricTestRunner.class)
public class BillInfoListenerTest {

    public static BillData parse(String meterDetails, String meterNo2) {
        BillFetcher fetcher = new BillFetcher(RuntimeEnvironment.getApplication(), "10000000001");
        new BillInfoListener(fetcher, null).onResponse("{getBillInformationResult: {Result: {MEESEGE_FLAG: 0},"
                + " BillDetails: {CONSUMER_NAME: 'A', SAPAccountNumber: '10000000001', INVOICE_DATE: '2026/11/01',"
                + " PERIOD_DAT_FINISH: '2026/10/30', AMPER_SERVICE: 10, " + meterNo2 + "},"
                + " BillAttachmentDetails: {MeterCount: 2, MeterDetails: " + meterDetails + "}}}");
        return fetcher.billData;
    }

    @Test
    public void oneMeterComesAsAnObjectAndSeveralAsAnArray() {
        // MeterDetails given as one object, not an array, means a single meter, even though
        // MeterCount says 2.
        BillData one = parse("{MeterSerialNumber: 'S1', CurrentReading: '1,234.7 kWh', MultiplicationFactor: 2}", "METER_NO_2: ''");
        assertFalse(one.multipleMeters);
        assertEquals(1, one.parsedMeterCount);
        // A reading with grouping commas, decimals and a unit, such as '1,234.7 kWh', keeps only
        // its whole number, 1234.
        assertEquals(1234, one.lastRead1);
        assertEquals(2.0, one.multiplicationFactor1, 0);
        // The last read date comes from PERIOD_DAT_FINISH, not INVOICE_DATE.
        assertEquals("2026/10/30", one.lastReadDate);

        // An array of three entries sets multipleMeters and fills slots one to three in order.
        BillData three = parse("[{MeterSerialNumber: 'S1', CurrentReading: '10', MultiplicationFactor: 1},"
                + " {MeterSerialNumber: 'S2', CurrentReading: '20', MultiplicationFactor: 1},"
                + " {MeterSerialNumber: 'S3', CurrentReading: '30', MultiplicationFactor: 3}]", "METER_NO_2: ''");
        assertTrue(three.multipleMeters);
        assertEquals(3, three.parsedMeterCount);
        assertEquals("S3", three.meterSerial3);
        assertEquals(30, three.lastRead3);
        assertEquals(3.0, three.multiplicationFactor3, 0);
    }

    @Test
    public void meterNo2InTheBillDetailsTakesTheSecondSlot() {
        // A non-empty METER_NO_2 puts B2, 55 and 4 in slot two, in place of the array's S2 entry
        // with reading 20 and factor 1.
        BillData data = parse("[{MeterSerialNumber: 'S1', CurrentReading: '10', MultiplicationFactor: 1},"
                + " {MeterSerialNumber: 'S2', CurrentReading: '20', MultiplicationFactor: 1}]",
                "METER_NO_2: 'B2', PRESENT_READING_2: 55, MULTI_FACTOR_2: 4");
        assertEquals("B2", data.meterSerial2);
        assertEquals(55, data.lastRead2);
        assertEquals(4.0, data.multiplicationFactor2, 0);
    }
}
