/*
 * Handles the bill information response. It reads the flag, meter details and bill details into a
 * new BillData on the fetcher, then starts the meter reading request with a ReadingCallback built
 * from this listener. Flag 103 marks the bill unavailable, and any other non-zero flag fails it;
 * both cases call the handler right away and start no reading request. On success the handler is
 * not called here; the reading request takes over.
 */
package app.meter.request;

import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.meter.model.BillData;

/**
 * Parses the bill response into a new BillData on the fetcher, then starts the meter reading
 * request. On a JSON error a toast is shown and the handler gets a failed result.
 */
public class BillInfoListener implements Response.Listener<String> {
    /**
     * The fetcher whose billData this listener replaces and fills, and whose meterData it passes
     * along.
     */
    public final BillFetcher fetcher;
    public final BillCallback handler;

    public BillInfoListener(BillFetcher fetcher, BillCallback handler) {
        this.fetcher = fetcher;
        this.handler = handler;
    }

    @Override
    public void onResponse(String response) {

        try {
            JSONObject jsonObj = new JSONObject(response);
            // Replaced on every response, so no field from an earlier bill survives. meterData is
            // not reset and may hold an earlier reading or null.
            fetcher.billData = new BillData();
            JSONObject Billobj = jsonObj.getJSONObject("getBillInformationResult");
            int flag = Billobj.getJSONObject("Result").getInt("MEESEGE_FLAG");

            // Checked before the generic non-zero test, so the unavailable case keeps its own
            // flag.
            if (flag == 103) {
                fetcher.billData.success = false;
                fetcher.billData.billUnavailable = true;
                handler.onBillLoaded(fetcher.billData, fetcher.meterData);
                return;
            }
            if (flag != 0) {
                fetcher.billData.success = false;
                handler.onBillLoaded(fetcher.billData, fetcher.meterData);
                return;
            }
            // Reached only with flag 0, since both non-zero cases have returned.
            if (flag == 0) {
                JSONObject billDetials = Billobj.getJSONObject("BillDetails");
                JSONObject BillAttachmentDetails = Billobj.getJSONObject("BillAttachmentDetails");
                // The reading response later compares meterCount with its own entry count to
                // decide whether to filter readings by date.
                fetcher.billData.meterCount = BillAttachmentDetails.getInt("MeterCount");

                // A single meter comes as an object, several meters as an array
                Object MeterDetails = BillAttachmentDetails.get("MeterDetails");
                // An array whose length is not 2, 3 or 4 fills no meter fields. parsedMeterCount
                // then keeps that length and multipleMeters stays true.
                if (MeterDetails instanceof JSONArray) {
                    JSONArray MeterArray = (JSONArray) MeterDetails;
                    fetcher.billData.multipleMeters = true;
                    fetcher.billData.parsedMeterCount = MeterArray.length();

                    if (MeterArray.length() == 2) {

                        JSONObject obj1 = MeterArray.getJSONObject(0);
                        JSONObject obj2 = MeterArray.getJSONObject(1);


                        fetcher.billData.meterSerial1 = obj1.getString("MeterSerialNumber");
                        // Each CurrentReading goes through parseReading, so "00512.8" is stored as
                        // 512.
                        fetcher.billData.lastRead1 = BillFetcher.parseReading(fetcher,obj1.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor1 = obj1.getDouble("MultiplicationFactor");


                        fetcher.billData.meterSerial2 = obj2.getString("MeterSerialNumber");
                        fetcher.billData.lastRead2 = BillFetcher.parseReading(fetcher,obj2.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor2 = obj2.getDouble("MultiplicationFactor");

                        fetcher.billData.parsedMeterCount = 2;
                    } else if (MeterArray.length() == 3) {

                        JSONObject obj1 = MeterArray.getJSONObject(0);
                        JSONObject obj2 = MeterArray.getJSONObject(1);
                        JSONObject obj3 = MeterArray.getJSONObject(2);

                        fetcher.billData.meterSerial1 = obj1.getString("MeterSerialNumber");
                        fetcher.billData.lastRead1 = BillFetcher.parseReading(fetcher,obj1.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor1 = obj1.getDouble("MultiplicationFactor");


                        fetcher.billData.meterSerial2 = obj2.getString("MeterSerialNumber");
                        fetcher.billData.lastRead2 = BillFetcher.parseReading(fetcher,obj2.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor2 = obj2.getDouble("MultiplicationFactor");

                        fetcher.billData.meterSerial3 = obj3.getString("MeterSerialNumber");
                        fetcher.billData.lastRead3 = BillFetcher.parseReading(fetcher,obj3.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor3 = obj3.getDouble("MultiplicationFactor");

                        fetcher.billData.parsedMeterCount = 3;

                    } else if (MeterArray.length() == 4) {

                        JSONObject obj1 = MeterArray.getJSONObject(0);
                        JSONObject obj2 = MeterArray.getJSONObject(1);
                        JSONObject obj3 = MeterArray.getJSONObject(2);
                        JSONObject obj4 = MeterArray.getJSONObject(3);

                        fetcher.billData.meterSerial1 = obj1.getString("MeterSerialNumber");
                        fetcher.billData.lastRead1 = BillFetcher.parseReading(fetcher,obj1.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor1 = obj1.getDouble("MultiplicationFactor");

                        fetcher.billData.meterSerial2 = obj2.getString("MeterSerialNumber");
                        fetcher.billData.lastRead2 = BillFetcher.parseReading(fetcher,obj2.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor2 = obj2.getDouble("MultiplicationFactor");

                        fetcher.billData.meterSerial3 = obj3.getString("MeterSerialNumber");
                        fetcher.billData.lastRead3 = BillFetcher.parseReading(fetcher,obj3.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor3 = obj3.getDouble("MultiplicationFactor");

                        fetcher.billData.meterSerial4 = obj4.getString("MeterSerialNumber");
                        fetcher.billData.lastRead4 = BillFetcher.parseReading(fetcher,obj4.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor4 = obj4.getDouble("MultiplicationFactor");

                        fetcher.billData.parsedMeterCount = 4;

                    }
                } else {
                    // Any value that is neither array nor object leaves multipleMeters false and
                    // sets no meter fields.
                    if (MeterDetails instanceof JSONObject) {
                        JSONObject Obj1 = (JSONObject) MeterDetails;
                        fetcher.billData.parsedMeterCount = 1;

                        fetcher.billData.meterSerial1 = Obj1.getString("MeterSerialNumber");
                        fetcher.billData.lastRead1 = BillFetcher.parseReading(fetcher,Obj1.getString("CurrentReading"));
                        fetcher.billData.multiplicationFactor1 = Obj1.getDouble("MultiplicationFactor");

                    }

                }


                // Set before the detail fields are read. If one of them is missing, the
                // JSONException reports a failed result instead.
                fetcher.billData.success = true;
                // Any missing detail key throws JSONException. The catch then replaces billData
                // with a failed instance, discarding the success flag set above.
                fetcher.billData.name = billDetials.getString("CONSUMER_NAME");
                fetcher.billData.accountNumber = billDetials.getString("SAPAccountNumber");
                fetcher.billData.billDate = billDetials.getString("INVOICE_DATE");
                fetcher.billData.lastReadDate = billDetials.getString("PERIOD_DAT_FINISH");
                fetcher.billData.serviceCharge = billDetials.getDouble("AMPER_SERVICE");


                // A non-empty METER_NO_2 overwrites meter 2's serial, reading and factor, even
                // when MeterDetails already set them. PRESENT_READING_2 is read with getInt, not
                // through parseReading. A missing METER_NO_2 key throws and fails the bill.
                if (!billDetials.getString("METER_NO_2").isEmpty()) {
                    fetcher.billData.meterSerial2 = billDetials.getString("METER_NO_2");
                    fetcher.billData.lastRead2 = billDetials.getInt("PRESENT_READING_2");
                    fetcher.billData.multiplicationFactor2 = billDetials.getDouble("MULTI_FACTOR_2");
                }


                // Started only after billData is complete, because the reading response reads
                // meterCount and multipleMeters from it.
                fetcher.fetchMeterReadings(new ReadingCallback(this));

            }
        } catch (JSONException | NumberFormatException e) {
            // A NumberFormatException comes from parseReading, on a reading with no number in it.
            Toast.makeText(fetcher.context, "error from json reading:" + e.getMessage(), Toast.LENGTH_LONG).show();
            // Replaces the partly filled billData with a failed instance before the handler sees
            // it.
            new BillErrorListener(fetcher, handler).onErrorResponse(new ParseError(e));
        }

    }
}
