package app.meter.request;

import app.meter.model.BillData;
import app.meter.model.BillStatus;

// Receiver of the bill result, with the readings when they were fetched
public interface BillCallback {
    void onBillLoaded(BillData billData, BillStatus billStatus);
}
