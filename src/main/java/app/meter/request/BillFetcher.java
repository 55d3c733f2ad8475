/*
 * Fetches meter readings for an account over HTTPS and parses them into a BillStatus held on the
 * fetcher. fetchMeterReadings builds a Volley queue over a socket factory that trusts the
 * certificate in the raw server resource, posts the account, and routes the parsed reply to a
 * ReadingCallback. The reply handling reads billData.meterCount and billData.multipleMeters, so
 * billData must already be filled, as BillInfoListener does before it calls fetchMeterReadings.
 * The context, account, meterData and billData fields are state shared with the listeners in this
 * package, which read and replace them.
 */
package app.meter.request;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.meter.model.BillData;
import app.meter.model.BillStatus;

import sa.com.se.hasibati.R;

public class BillFetcher {

    /**
     * Used for toasts, for opening the raw certificate resource and for creating the Volley queue.
     */
    public Context context;
    public String account;
    /**
     * Null until the first reading response arrives, then replaced by a new BillStatus on each
     * one. A bill failure before that point hands the handler null here.
     */
    public BillStatus meterData;
    /**
     * Written by BillInfoListener, replaced with a failed instance by BillErrorListener, and read
     * by parseMeters and the reading listener for meterCount and multipleMeters.
     */
    public BillData billData;

    public BillFetcher(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Removes every character that is not a digit or a dot, parses the rest as a double and
     * truncates toward zero. For example, "1,234.7 kWh" becomes "1234.7" and then 1234. A leading
     * minus is removed too, so "-5" yields 5. A string with no digits, or one with two dots, makes
     * Double.parseDouble throw NumberFormatException.
     */
    public static int parseReading( BillFetcher fetcher, String reading)
    {
        return (int) Double.parseDouble(reading.replaceAll("[^\\d.]", ""));
    }



    /**
     * Copies readings into meterData by position. With multipleMeters set, arrays of 2, 3 or 4
     * entries fill reading1 through reading4, with the reading date taken from entry 0. Longer
     * arrays set only tooManyMeters, and 0 or 1 entries set nothing. Without multipleMeters only
     * the last entry is read, into reading1. A missing key or a non-numeric reading throws
     * JSONException to the caller.
     */
    public static void parseMeters(BillFetcher fetcher, JSONArray all_meters) throws JSONException {
        if(fetcher.billData.multipleMeters) {
            if(all_meters.length() == 2) {
                JSONObject obj = all_meters.getJSONObject(0);
                JSONObject obj2 = obj.getJSONObject("MeterNumber");
                fetcher.meterData.reading1 = obj.getInt("MeterReading");
                fetcher.meterData.setReadingDate(obj.getString("MeterReadingDate"));
                obj2.getString("_");
                JSONObject obj3 = all_meters.getJSONObject(1);
                JSONObject obj4 = obj3.getJSONObject("MeterNumber");
                fetcher.meterData.reading2 = obj3.getInt("MeterReading");
               obj4.getString("_");
            }
            else if(all_meters.length() == 3) {
                JSONObject obj = all_meters.getJSONObject(0);
                JSONObject obj2 = obj.getJSONObject("MeterNumber");
                fetcher.meterData.reading1 = obj.getInt("MeterReading");
                fetcher.meterData.setReadingDate(obj.getString("MeterReadingDate"));
                obj2.getString("_");
                JSONObject obj3 = all_meters.getJSONObject(1);
                JSONObject obj4 = obj3.getJSONObject("MeterNumber");
                fetcher.meterData.reading2 = obj3.getInt("MeterReading");
               obj4.getString("_");
                JSONObject obj5 = all_meters.getJSONObject(2);
                JSONObject obj6 = obj5.getJSONObject("MeterNumber");
                fetcher.meterData.reading3 = obj5.getInt("MeterReading");
               obj6.getString("_");
            }
            else if(all_meters.length() == 4) {
                JSONObject obj = all_meters.getJSONObject(0);
                JSONObject obj2 = obj.getJSONObject("MeterNumber");
                fetcher.meterData.reading1 = obj.getInt("MeterReading");
                fetcher.meterData.setReadingDate(obj.getString("MeterReadingDate"));
                obj2.getString("_");
                JSONObject obj3 = all_meters.getJSONObject(1);
                JSONObject obj4 = obj3.getJSONObject("MeterNumber");
                fetcher.meterData.reading2 = obj3.getInt("MeterReading");
               obj4.getString("_");
                JSONObject obj5 = all_meters.getJSONObject(2);
                JSONObject obj6 = obj5.getJSONObject("MeterNumber");
                fetcher.meterData.reading3 = obj5.getInt("MeterReading");
               obj6.getString("_");
                JSONObject obj7 = all_meters.getJSONObject(3);
                JSONObject obj8 = obj7.getJSONObject("MeterNumber");
                fetcher.meterData.reading4 = obj7.getInt("MeterReading");
               obj8.getString("_");
            }
            else if(all_meters.length() > 4) {
                // More than four entries store no readings at all; only the flag is raised.
                fetcher.meterData.tooManyMeters = true;
            }
        }
        else {
            // On an empty array the index is -1, so getJSONObject throws JSONException.
            JSONObject obj = all_meters.getJSONObject(all_meters.length() - 1);
            JSONObject obj2 = obj.getJSONObject("MeterNumber");
            fetcher.meterData.reading1 = obj.getInt("MeterReading");
            fetcher.meterData.setReadingDate(obj.getString("MeterReadingDate"));
            obj2.getString("_");
        }
    }

    /**
     * Posts the reading request on a new queue built over the pinned socket factory; the queue
     * stops once the request is over. callback must be a ReadingCallback, since it is cast before
     * every call. It is reached for flags 0, 1 and 101; JSON and network errors go to its bill
     * handler through BillErrorListener, and other flags produce no call.
     */
    public void fetchMeterReadings(final Callback callback) {
        // Captured so the anonymous listeners below can read and replace the fetcher's fields.
        final BillFetcher fetcher = this;

        // A new stack and queue are built on every call, each with its own socket factory.
        HurlStack mStack = new HurlStack(null, createSocketFactory());  // 2nd parameter is SSLSocketFactory
        // The queue serves this single request; both listeners stop it as soon as a response or
        // error arrives.
        RequestQueue requestQueue = Volley.newRequestQueue(this.context, mStack);
        String url = "https://portal.example/base/get_reading";


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stopped before parsing, so the queue is shut down whether parsing
                        // succeeds or throws.
                        requestQueue.stop();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            Callback resultHandler = callback;
                            // A new BillStatus for each response, so no reading from an earlier
                            // call carries over.
                            fetcher.meterData = new BillStatus();
                            JSONObject Billobj = jsonObj.getJSONObject("getMeterReadInformationResult");
                            int flag = Billobj.getJSONObject("Result").getInt("MEESEGE_FLAG");

                            // A failed reading: meterData goes out with success false and no
                            // readings set.
                            if (flag == 1 || flag == 101) {
                                fetcher.meterData.success = false;
                                ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                            } else if (flag == 0) {
                                JSONObject obj_2 = Billobj.getJSONObject("MeterReadInformation");
                                // MeterReadDetails may be an array, a single object or some other
                                // value, and each shape has its own branch below.
                                Object all_meters = obj_2.get("MeterReadDetails");
                                if (all_meters instanceof JSONArray) {
                                    JSONArray all_meters_array = (JSONArray) all_meters;
                                    // When the entry count equals the bill's meterCount, every
                                    // entry is parsed as given. Otherwise entries are filtered by
                                    // date first.
                                    if (all_meters_array.length() == fetcher.billData.meterCount) {
                                        parseMeters(fetcher, all_meters_array);
                                        fetcher.meterData.success = true;
                                        ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                                    } else {
                                        // Keep only the entries sharing the smallest reading date
                                        JSONArray target_array = new JSONArray();
                                        int i = 0;
                                        // Holds the smallest date seen. Zero
                                        // also means unset, so a 0 date is dropped when it comes
                                        // first but becomes the minimum when it comes later. Dates
                                        // 300, 200, 200 keep the two entries dated 200.
                                        int earliest_record = 0;
                                        // The first pass finds the smallest date. Any entry with
                                        // status 0 stops everything and reports success false
                                        // before any reading is parsed.
                                        for (i = 0; i < all_meters_array.length(); i++) {
                                            JSONObject tjson = all_meters_array.getJSONObject(i);
                                            // getInt needs a numeric date; a non-numeric value
                                            // throws JSONException into the catch below.
                                            int mrd = tjson.getInt("MeterReadingDate");
                                            int status = tjson.getInt("MeterReadingStatus");
                                            if (status == 0) {
                                                fetcher.meterData.success = false;
                                                ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                                                return;
                                            }
                                            if (earliest_record == 0)
                                                earliest_record = mrd;
                                            if (mrd < earliest_record) {
                                                earliest_record = mrd;
                                            }
                                        }
                                        // The second pass keeps every entry whose date equals the
                                        // minimum. The kept count can still differ from
                                        // meterCount, and it is parsed as it is.
                                        for (i = 0; i < all_meters_array.length(); i++) {
                                            JSONObject tjson = all_meters_array.getJSONObject(i);
                                            int mrd = tjson.getInt("MeterReadingDate");
                                            if(mrd == earliest_record) {
                                                target_array.put(tjson);
                                            }
                                        }
                                        // parseMeters chooses its branch from the filtered length.
                                        // For example, meterCount 2 with dates 200, 200, 300, 300
                                        // keeps two entries and fills reading1 and reading2.
                                        parseMeters(fetcher, target_array);
                                        fetcher.meterData.success = true;
                                        ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                                    }
                                } else if (all_meters instanceof JSONObject) {
                                    JSONObject obj1 = (JSONObject) all_meters;
                                    // A lone object is treated as one meter unless its status is
                                    // 0, in which case a failed reading is reported.
                                    if (obj1.getInt("MeterReadingStatus") == 0) {
                                        fetcher.meterData.success = false;
                                        ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                                    } else {
                                        JSONObject obj2 = obj1.getJSONObject("MeterNumber");
                                        fetcher.meterData.reading1 = obj1.getInt("MeterReading");
                                        fetcher.meterData.setReadingDate(obj1.getString("MeterReadingDate"));
                                        obj2.getString("_");
                                        fetcher.meterData.success = true;
                                        ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                                    }
                                } else {
                                    // A value that is neither array nor object, such as a string,
                                    // still reports success, with no readings set.
                                    fetcher.meterData.success = true;
                                    ((ReadingCallback) resultHandler).onMeterReadingLoaded(fetcher.meterData);
                                }

                            }
                        } catch (JSONException e) {
                            Toast.makeText(fetcher.context, "error from json reading", Toast.LENGTH_LONG).show();
                            // A parse error in the reply replaces billData with a failed instance
                            // and sends it to the bill handler reached through the callback's
                            // listener.
                            new BillErrorListener(fetcher, ((ReadingCallback) callback).listener.handler).onErrorResponse(new ParseError(e));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stopped here too, so a network failure also shuts down the single-use
                        // queue.
                        requestQueue.stop();
                        Toast.makeText(fetcher.context, "error from volley", Toast.LENGTH_LONG).show();
                        // Network errors take the same route as parse errors: a failed billData
                        // goes to the bill handler.
                        new BillErrorListener(fetcher, ((ReadingCallback) callback).listener.handler).onErrorResponse(error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("account", fetcher.account);
                params.put("key", "c2VUY19Gb0VtX0luVDN1NHRfaGFNMmQzYW5fbWEya2VfcCpzUF9mb3IzX3NzMl9iZTJDdUBzZV9hbnlfdGhpbmdfNDY3MjNfSEBhXw");

                return params;
            }
        };

        // Caching is off, so every call goes to the server.
        stringRequest.setShouldCache(false);
        // 30 s timeout and one retry. A backoff multiplier of 1.0 makes Volley's retry wait up to
        // 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * Builds a TLS socket factory whose trust store holds only the X.509 certificate from the raw
     * server resource. Besides returning it, the method installs that factory and a host name
     * check as process-wide defaults for HttpsURLConnection, which affects every later connection
     * made that way. On any certificate, key store or I/O failure it shows a toast and returns
     * null.
     */
    public final SSLSocketFactory createSocketFactory() {
        try {
            // Load the server certificate from raw resources
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;

            InputStream caInput = context.getResources().openRawResource(R.raw.server);

            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // Closed in finally, so the resource stream is released even when certificate
                // parsing throws.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty store; entries cannot be set before it.
            keyStore.load(null, null);
            // The store's one entry, so the trust manager built from it accepts only chains ending
            // at this certificate.
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);


            // Accept only the expected server host name
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    if (hostname.compareTo("portal.example") == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });


            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            // Also set as the default for every HttpsURLConnection in the process, not just the
            // Volley stack.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            return context.getSocketFactory();
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e) {
            // this.context is the Android context; the local SSLContext is out of scope in the
            // catch.
            Toast.makeText(this.context, "Sorry there is error", Toast.LENGTH_SHORT).show();
        }

        return null;
    }


}
