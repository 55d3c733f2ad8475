package app.meter.counter.billing.request;

import java.util.ArrayList;

import app.meter.model.BillData;
import app.meter.model.BillItem;
import app.meter.model.BillStatus;

import sa.com.se.hasibati.Utils.DateText;

/**
 * Estimate when the utility holds a newer reading: the next bill runs from the last read date to
 * the utility's reading date with its readings, the rest from then to today with the typed ones.
 */
public class ValidatedBillRequest extends BillRequest {
    public final BillStatus status;

    public ValidatedBillRequest(BillData data, BillStatus status, int... readings) {
        super(data, readings);
        this.status = status;
    }

    @Override
    public ArrayList<BillItem> calculate() {
        ArrayList<BillItem> items = new ArrayList<BillItem>();
        int[] utility = {status.reading1, status.reading2, status.reading3, status.reading4};

        items.add(item(DateText.daysBetween(status.statusDate, data.lastReadDate), consumption(lastReads(), utility)));

        int days = DateText.daysBetween(DateText.today(), status.statusDate);
        // Nothing is left to bill when the utility read the meters today.
        if (days >= 1)
            items.add(item(days, consumption(utility, readings)));
        return items;
    }
}
