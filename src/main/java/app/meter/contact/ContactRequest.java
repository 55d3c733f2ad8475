/*
 * Volley string request for the contact form. The superclass sends it with the method, URL and
 * listeners it is given, and getParams supplies the three form fields as the body.
 */
package app.meter.contact;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import sa.com.se.hasibati.ActivityHome.ContactAactivity;

/**
 * POST request whose form body carries the contact form's name, email and message, read when the
 * body is built.
 */
public class ContactRequest extends StringRequest {
    public final ContactAactivity activity;

    public ContactRequest(ContactAactivity activity, int method, String url,
                          Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    /**
     * Volley calls this while it builds the body, so the inputs are read when the request is sent,
     * not when it is constructed. An empty input goes as an empty string.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", activity.nameInput.getText().toString());
        params.put("email", activity.emailInput.getText().toString());
        params.put("message", activity.messageInput.getText().toString());
        return params;
    }
}
