package app.meter.counter.billing.request;

import java.util.ArrayList;

import app.meter.model.BillData;
import app.meter.model.BillItem;

import sa.com.se.hasibati.Utils.DateText;

/**
 * Estimates what the typed readings cost since the bill's last read date. Up to 30 days give one
 * item; more give the next bill of 30 days and the rest, the consumption split by days.
 */
public class BillRequest {
    // Residential tariff: the first 6000 kWh of a 30-day month at the low rate, the rest higher
    public static final double LOW_RATE = 0.18;
    public static final double HIGH_RATE = 0.30;
    public static final double MONTHLY_TIER = 6000;

    public final BillData data;
    public final int[] readings;

    public BillRequest(BillData data, int... readings) {
        this.data = data;
        this.readings = readings;
    }

    public ArrayList<BillItem> calculate() {
        ArrayList<BillItem> items = new ArrayList<BillItem>();
        double power = consumption(lastReads(), readings);
        int days = DateText.daysBetween(DateText.today(), data.lastReadDate);

        if (days <= 30) {
            items.add(item(days, power));
        } else {
            double nextBill = power * 30 / days;
            items.add(item(30, nextBill));
            items.add(item(days - 30, power - nextBill));
        }
        return items;
    }

    public final int[] lastReads() {
        return new int[] {data.lastRead1, data.lastRead2, data.lastRead3, data.lastRead4};
    }

    /**
     * Sums (to - from) times the meter's multiplication factor over the typed meters.
     */
    public final double consumption(int[] from, int[] to) {
        double[] factors = {data.multiplicationFactor1, data.multiplicationFactor2,
                data.multiplicationFactor3, data.multiplicationFactor4};
        double power = 0;
        for (int i = 0; i < readings.length; i++)
            power += (to[i] - from[i]) * factors[i];
        return power;
    }

    public static BillItem item(int days, double power) {
        BillItem item = new BillItem();
        item.days = days;
        item.power = power;
        item.price = price(power, days);
        return item;
    }

    /**
     * The energy charge, with the low-rate tier scaled to the item's days.
     */
    public static double price(double power, int days) {
        double tier = MONTHLY_TIER * days / 30;
        if (power <= tier)
            return power * LOW_RATE;
        return tier * LOW_RATE + (power - tier) * HIGH_RATE;
    }
}
