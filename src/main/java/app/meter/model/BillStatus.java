package app.meter.model;

/**
 * The meter readings the utility holds, as BillFetcher fills them from get_reading. success means
 * a newer reading than the bill's exists.
 */
public class BillStatus {
    public boolean success;
    public boolean tooManyMeters;
    public int reading1, reading2, reading3, reading4;
    public String statusDate;

    /**
     * Takes MeterReadingDate's yyyyMMdd text and keeps it as yyyy/MM/dd.
     */
    public void setReadingDate(String date) {
        statusDate = date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8);
    }
}
