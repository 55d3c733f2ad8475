package app.meter.contact;

import android.view.WindowManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import sa.com.se.hasibati.ActivityHome.ContactAactivity;

/**
 * Closes the loading dialog, gives touches back and tells the user the message was not sent.
 */
public class ContactErrorListener implements Response.ErrorListener {
    public final ContactAactivity activity;

    public ContactErrorListener(ContactAactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loadDialog.dismiss();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.showMessageDialog("عذرا لم يتم إرسال الرسالة ... الرجاء المحاولة في وقت اخر");
    }
}
