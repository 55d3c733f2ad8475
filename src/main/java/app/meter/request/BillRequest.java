/*
 * A Volley string request that posts the fetcher's account and a fixed key as form parameters. The
 * account is read from the fetcher when Volley builds the body, so a change made to it before
 * sending still applies.
 */
package app.meter.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class BillRequest extends StringRequest {
    public final BillFetcher fetcher;

    public BillRequest(BillFetcher fetcher, int method, String url,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

        this.fetcher = fetcher;
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String>  params = new HashMap<String, String>();

        params.put("account", fetcher.account);
        params.put("key", "c2VUY19Gb0VtX0luVDN1NHRfaGFNMmQzYW5fbWEya2VfcCpzUF9mb3IzX3NzMl9iZTJDdUBzZV9hbnlfdGhpbmdfNDY3MjNfSEBhXw");

        return params;
    }
}
