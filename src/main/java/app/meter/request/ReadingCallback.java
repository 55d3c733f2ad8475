package app.meter.request;

import app.meter.model.BillStatus;

/**
 * Hands the readings on to the bill listener's handler, with the bill the fetcher holds.
 */
public class ReadingCallback implements Callback {
    public final BillInfoListener listener;

    public ReadingCallback(BillInfoListener listener) {
        this.listener = listener;
    }

    public void onMeterReadingLoaded(BillStatus billStatus) {
        listener.handler.onBillLoaded(listener.fetcher.billData, billStatus);
    }
}
