/*
 * Turns any request failure into a failed bill result. It replaces the fetcher's bill data with a
 * fresh instance flagged requestFailed, then passes it to the handler with whatever meter data the
 * fetcher holds.
 */
package app.meter.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.meter.model.BillData;

public class BillErrorListener implements Response.ErrorListener {
    public final BillFetcher fetcher;
    public final BillCallback handler;

    public BillErrorListener(BillFetcher fetcher, BillCallback handler) {
        this.fetcher = fetcher;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fetcher.billData = new BillData();
        fetcher.billData.requestFailed = true;
        handler.onBillLoaded(fetcher.billData, fetcher.meterData);

    }
}
