/*
 * Shows a contact form and sends it over HTTPS through a Volley queue, but only when all three
 * fields are filled and the email has a valid shape. On each send it builds a trust store from the
 * one certificate bundled as a raw resource. It installs that store and a ContactHostnameVerifier
 * as the process-wide HttpsURLConnection defaults, and hands the resulting socket factory to the
 * queue when the queue is first created. Before the request is queued, a loading dialog appears
 * and the window stops taking touches; the response and error listeners are given this activity.
 * Validation problems appear in a message dialog instead, and the queue is stopped in onDestroy.
 */
package sa.com.se.hasibati.ActivityHome;

import android.support.v7.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import app.meter.contact.ContactErrorListener;
import app.meter.contact.ContactHostnameVerifier;
import app.meter.contact.ContactRequest;
import app.meter.contact.ContactResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import sa.com.se.hasibati.R;

public class ContactAactivity extends AppCompatActivity {

    public TextView dialogTextView;
    /**
     * loadDialog is the in-progress dialog, created again on each valid send; loginDialog holds
     * whichever message dialog showMessageDialog built last.
     */
    public Dialog loadDialog, loginDialog;
    public TextView loadMessageView, appLinkView;
    public Button sendButton, closeButton;
    public EditText nameInput, emailInput, messageInput;
    public ProgressBar sendProgressBar;
    // One queue serves every send from this screen; it stops when the screen is destroyed.
    public RequestQueue queue;



    /**
     * Fields are checked in order: any empty field first, then the email shape, so an empty form
     * shows only the all-fields message. Only text equal to the empty string counts as empty, so a
     * field of spaces passes.
     */
    public void btn_send(View view) {

        // Stays null if building the custom TLS context throws, and the queue is then created with
        // that null factory.
        SSLSocketFactory sc;

        String name = nameInput.getText().toString();
        String mail = emailInput.getText().toString();
        String message = messageInput.getText().toString();


        if (name.equals("") || mail.equals("") || message.equals(""))
            showMessageDialog("عذرا جميع الحقول مطلوبة ");

        else if (!isValidEmail(mail))
            showMessageDialog("يرجى التحقق من صحة البريد الالكتروني");

        else {

            loadDialog = new Dialog(this);
            loadDialog.setContentView(R.layout.dialog_load);
            loadMessageView = loadDialog.findViewById(R.id.load_mesg);
            loadMessageView.setText("جاري إرسال البريد ...");
            loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            loadDialog.setCanceledOnTouchOutside(false);

            loadDialog.show();

            // FLAG_NOT_TOUCHABLE makes this activity's window ignore touches while the request
            // runs.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

           try {
                // Load CAs from an InputStream
                final CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // R.raw.server is parsed as a single X.509 certificate; the finally block closes
                // the stream even when parsing throws.
                InputStream caInput = getResources().openRawResource(R.raw.server);
                Certificate ca = null;
                try {
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with a null stream and password creates an empty key store, which then
                // holds only the one certificate under the alias ca.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);



                ContactHostnameVerifier hostnameVerifier = new ContactHostnameVerifier(this);
                // Both defaults apply to every HttpsURLConnection in the process, not only this
                // request, and they are set again on every send.
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                final SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
                // The same factory is kept for the Volley stack so its connections use this trust
                // store directly.
                sc = context.getSocketFactory();

                } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e) {
                // Any failure in the certificate or TLS setup only shows a short toast; the send
                // still goes on below with sc null.
                sc = null;
                Toast.makeText(this,"Sorry there is error",Toast.LENGTH_SHORT).show();
            }


            final String url = "https://billing.example/base/contact_sub";
            // The queue is built once, so only the socket factory from the first send reaches its
            // HurlStack; later sends still rebuild the context and reset the defaults above.
            if (queue == null) queue = Volley.newRequestQueue(this, new HurlStack(null,sc));
            ContactResponseListener responseListener = new ContactResponseListener(this);
            ContactErrorListener errorListener = new ContactErrorListener(this);
            Request contactRequest = new ContactRequest(this,1, url, responseListener, errorListener);
            // The first attempt gets a 30000 ms timeout and there is one retry. Volley adds the
            // timeout times the 1.0 multiplier, so the retry waits up to 60000 ms.
            contactRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));

            queue.add(contactRequest);
        }
    }


    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public final void disableContextMenu(EditText editText) {
        // Turning off long click and returning false from onCreateActionMode keep the selection
        // action mode from starting, so the field offers no copy or paste menu.
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // empty implementation.
            }
        });
    }



    /**
     * Builds a fresh dialog on each call and keeps it in loginDialog. The link view from the
     * shared layout is made invisible, so it still takes its space but only the message and close
     * button show.
     */
    public void showMessageDialog (String message){

        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_login);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogTextView = loginDialog.findViewById(R.id.dialog_textView);
        dialogTextView.setText(message);

        closeButton = loginDialog.findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDialog.dismiss();
            }
        });

        appLinkView = loginDialog.findViewById(R.id.app_link);
        appLinkView.setVisibility(View.INVISIBLE);

        loginDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue is null if no valid send ever happened, so the check avoids calling stop on a
        // queue that was never created.
        if (queue != null)
            queue.stop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);



        sendButton = findViewById(R.id.send_btn);
        Typeface arafon = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "ar.otf");
        sendButton.setTypeface(arafon);


        nameInput = (EditText) findViewById(R.id.name);
        emailInput = (EditText) findViewById(R.id.email);
        messageInput = (EditText) findViewById(R.id.message);

        // Applied to all three inputs so none of them offers the copy and paste menu.
        disableContextMenu(nameInput);
        disableContextMenu(emailInput);
        disableContextMenu(messageInput);


        sendProgressBar = (ProgressBar) findViewById(R.id.sen_progress);
        sendProgressBar.setVisibility(View.GONE);


        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back starts a new MainActivity and finishes this screen, so the contact form is
                // not left on the back stack.
                Intent intent = new Intent(ContactAactivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        }
}
