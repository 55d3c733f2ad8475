package app.meter.request;

// Receiver of meter reading results passed to BillFetcher.fetchMeterReadings
public interface Callback {
}
