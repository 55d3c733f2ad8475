package app.meter.model;

/**
 * The last bill of an account, as BillInfoListener fills it (or BillErrorListener, when the
 * request failed). Dates are yyyy/MM/dd text.
 */
public class BillData {
    public boolean requestFailed;
    public boolean success;
    // Flag 103: the account exists but has no bill yet.
    public boolean billUnavailable;

    public String name;
    public String accountNumber;
    public double serviceCharge;

    public String billDate;
    public String lastReadDate;

    public boolean multipleMeters;
    public int meterCount;
    public int parsedMeterCount;

    public String meterSerial1, meterSerial2, meterSerial3, meterSerial4;
    public int lastRead1, lastRead2, lastRead3, lastRead4;
    public double multiplicationFactor1, multiplicationFactor2, multiplicationFactor3, multiplicationFactor4;
}
