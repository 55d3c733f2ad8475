/*
 * Host name check for TLS connections: verify accepts a connection only when its host name equals
 * HOST exactly, case included, and ignores the session.
 */
package app.meter.contact;

import android.content.Context;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts only the contact server's host name.
 */
public class ContactHostnameVerifier implements HostnameVerifier {
    public static final String HOST = "billing.example";
    public final Context context;

    public ContactHostnameVerifier(Context context) {
        this.context = context;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HOST.equals(hostname);
    }
}
