package app.meter.model;

/**
 * One estimated bill: its days, its consumption in kWh and its energy charge before service and
 * tax.
 */
public class BillItem {
    public int days;
    public double power;
    public double price;
}
