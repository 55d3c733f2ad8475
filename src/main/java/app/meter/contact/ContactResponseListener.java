package app.meter.contact;

import android.view.WindowManager;

import com.android.volley.Response;

import sa.com.se.hasibati.ActivityHome.ContactAactivity;

/**
 * Closes the loading dialog, gives touches back and tells the user the message was sent.
 */
public class ContactResponseListener implements Response.Listener<String> {
    public final ContactAactivity activity;

    public ContactResponseListener(ContactAactivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        activity.loadDialog.dismiss();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.showMessageDialog("تم إرسال رسالتك بنجاح");
    }
}
