/*
 * Takes an 11-character account number, checks for a network, and fetches the account's bill
 * through a Volley BillRequest, showing a loading dialog and blocking touches while it waits. The
 * BillCallback built on each click chooses what comes next. A failed request or unknown account
 * shows a message and restores touches, and an unavailable bill opens VActivity. A successful
 * lookup stores the BillData and BillStatus on the Global application object and may save the
 * account number. It then opens NoData or one of four counters screens, based on meter count,
 * reading age and the readings themselves. On API 19 and below the Play services security provider
 * is installed before the queue is built, and onResume refills the account field from shared
 * preferences.
 */
package sa.com.se.hasibati.ActivityHome;

import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import app.meter.model.BillData;
import app.meter.model.BillStatus;

import app.meter.request.BillCallback;
import app.meter.request.BillErrorListener;
import app.meter.request.BillFetcher;
import app.meter.request.BillInfoListener;
import app.meter.request.BillRequest;

import sa.com.se.hasibati.CountersActivity.CountersActivity;
import sa.com.se.hasibati.CountersActivity.CountersFourActivity;
import sa.com.se.hasibati.CountersActivity.CountersThreeActivity;
import sa.com.se.hasibati.CountersActivity.CountersTowActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class MainActivity extends AppCompatActivity
{
    public Button nextButton, closeButton;
    public Dialog loginDialog,loadDialog;
    public TextView dialogTextView,loadMessageView, appLinkView;
    public EditText accountInput;
    public ProgressBar loginProgressBar;
    public CheckBox rememberMeCheckBox;
    /**
     * Holds the saved number after onResume, and the typed number after a successful lookup with
     * the remember box checked.
     */
    public String accountNumber;
    // One queue serves every lookup from this screen; it stops when the screen is destroyed.
    public RequestQueue queue;

    
    /**
     * Counters 1 and 2 must reach their minimums, but counter 3's minimum applies only when
     * status.success is set. Example: reading3 0 with lastRead3 5 still passes when
     * status.success is false.
     */
    public boolean isEligible(BillData data, BillStatus status)
    {
        return status.reading1 >= data.lastRead1 &&
               status.reading2 >= data.lastRead2 &&
               (status.reading3 >= data.lastRead3 || !status.success);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The runtime check runs only on API 23 and above; below that the loop is skipped,
        // allGranted stays true and no request is made.
        String[] permissions = new String[] {
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE
                };

        boolean allGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(int i = 0; i < permissions.length; i++)
                if (ContextCompat.checkSelfPermission(this,
                        permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
        }

        // The request does not wait for an answer; the rest of onCreate runs right away.
        if (!allGranted) {
            // Permission is not granted

                ActivityCompat.requestPermissions(this, permissions, 1);

        }

        loginProgressBar = (ProgressBar) findViewById(R.id.login_progressbar);
        loginProgressBar.setVisibility(View.GONE);

        accountInput = (EditText) findViewById(R.id.account_input);
        rememberMeCheckBox = (CheckBox) findViewById(R.id.remember_me);

        nextButton = (Button) findViewById(R.id.next_btn);
        Typeface arafon = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "ar.otf");
        nextButton.setTypeface(arafon);

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Emulator check; nothing is done when one is detected
                if (Build.FINGERPRINT.startsWith("generic")
                        || Build.FINGERPRINT.startsWith("unknown")
                        || Build.MODEL.contains("google_sdk")
                        || Build.MODEL.contains("Emulator")
                        || Build.MODEL.contains("Android SDK built for x86")
                        || Build.MANUFACTURER.contains("Genymotion")
                        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                        || "google_sdk".equals(Build.PRODUCT))
                {
                }

                // Hide keyboard
                accountInput.onEditorAction(EditorInfo.IME_ACTION_DONE);

                // Disabled so a second lookup can't start while one is pending; a validation
                // message, the no-network message or the callback turns it back on.
                nextButton.setEnabled(false);

                String accountNum = accountInput.getText().toString();

                // matches("") is true only for the empty string. The next check counts characters
                // only, so any 11 characters pass, digits or not; a 10-digit entry gets the
                // 11-digit message.
                if(accountNum.matches(""))
                {
                    showMessageDialog("عذرا الرجاء ادخال رقم الحساب");
                    nextButton.setEnabled(true);
                }
                else if(accountNum.length() != 11)
                {
                    showMessageDialog("عذرا الرجاء إدخال رقم الحساب المؤلف من ١١ خانة");
                    nextButton.setEnabled(true);
                }
                else
                {
                    ConnectivityManager cm =
                            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                    // getActiveNetworkInfo returns null when no network is active, which the null
                    // check treats as offline.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                    if(isConnected)
                    {


                        loadDialog = new Dialog(MainActivity.this);
                        loadDialog.setContentView(R.layout.dialog_load);
                        loadMessageView = loadDialog.findViewById(R.id.load_mesg);
                        loadMessageView.setText("جاري التحقق من رقم الحساب ...");
                        loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        loadDialog.setCanceledOnTouchOutside(false);

                        loadDialog.show();

                        // Touches stay blocked until a failure branch, the day-age branch or the
                        // activity finishing ends the wait.
                        getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                        final String accountInput1 = accountInput.getText().toString();
                        // One fetcher per click goes to the request and both listeners, and its
                        // context and socket factory build the queue.
                        final BillFetcher fetcher = new BillFetcher(MainActivity.this, accountInput1);

                        // Runs when the bill listeners report back. Each path either shows a
                        // message and returns, returns with touches restored, or ends at the
                        // shared startActivity call below.
                        final BillCallback observer = new BillCallback()
                        {
                            @Override
                            public void onBillLoaded(BillData billData, BillStatus billStatus)
                            {
                                // Re-enabled first so every outcome, early returns included,
                                // leaves the button usable.
                                nextButton.setEnabled(true);

                                // A failed request stops here with its own message.
                                if (billData.requestFailed) {
                                    showMessageDialog("عذرا الرجاء المحاولة في وقت اخر");

                                    loadDialog.dismiss();

                                    getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    return;
                                }

                                Global g = (Global)getApplication();
                                Intent intent = null;

                                // An unsuccessful lookup with billUnavailable set opens VActivity
                                // without storing anything on Global; any other unsuccessful
                                // lookup is treated as a wrong account number.
                                if(!billData.success)
                                {
                                    if(!billData.billUnavailable)
                                    {
                                        showMessageDialog("عذرا رقم الحساب غير صحيح");

                                        loadDialog.dismiss();

                                        getWindow().clearFlags(
                                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        return;
                                    }

                                    intent = new Intent(MainActivity.this, VActivity.class);
                                }
                                else
                                {
                                    // NoData reads these two objects from Global, so they must be
                                    // set before any intent to it is built.
                                    g.primaryStore = billData;
                                    g.secondaryStore = billStatus;

                                    // The number is saved only when the box is checked; unchecking
                                    // it does not remove a number saved earlier.
                                    if (rememberMeCheckBox.isChecked()) {
                                        SharedPreferences sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        accountNumber = accountInput.getText().toString();
                                        editor.putString("AccountNumber", accountNumber);
                                        // commit writes synchronously on the main thread, and its
                                        // boolean result is ignored.
                                        editor.commit();
                                    }

                                    // tooManyMeters goes straight to NoData without checking dates
                                    // or readings.
                                    if (billStatus.tooManyMeters)
                                        intent = new Intent(MainActivity.this, NoData.class);
                                    else {
                                        String lastReadDate;

                                        if (billStatus.success)
                                            lastReadDate = billStatus.statusDate;
                                        else
                                            lastReadDate = billData.lastReadDate;

                                        // The status date is used when the status lookup
                                        // succeeded, otherwise the bill's last read date. A
                                        // difference of 78 goes to NoData, while 77 or less goes
                                        // on to the meter checks.
                                        int diff = DateText.daysBetween(DateText.today(), lastReadDate);

                                        if (diff > 77)
                                            intent = new Intent(MainActivity.this, NoData.class);
                                        else {
                                            loginProgressBar.setVisibility(View.GONE);

                                            loadDialog.dismiss();

                                            getWindow().clearFlags(
                                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                            // Any parsedMeterCount other than 1 to 4 returns without
                                            // navigating. By then the dialog is dismissed and
                                            // touches are restored.
                                            if (billData.parsedMeterCount == 1) {
                                                // With one meter, a low first reading blocks only
                                                // when status.success is set; for example, reading1
                                                // 3 against lastRead1 5 still opens CountersActivity
                                                // when success is false.
                                                boolean main = true;

                                                if (billStatus.reading1 < billData.lastRead1 &&
                                                        billStatus.success)
                                                    main = false;

                                                if (!main)
                                                    intent = new Intent(MainActivity.this, NoData.class);
                                                else
                                                    intent = new Intent(MainActivity.this, CountersActivity.class);
                                            } else if (billData.parsedMeterCount == 2) {
                                                boolean main = true;

                                                // Because && binds tighter than ||, reading1 below
                                                // lastRead1 goes to NoData whatever success is,
                                                // while reading2 below lastRead2 does so only when
                                                // success is set.
                                                if (billStatus.reading1 < billData.lastRead1 ||
                                                        billStatus.reading2 < billData.lastRead2 && billStatus.success)
                                                    main = false;

                                                if (!main)
                                                    intent = new Intent(MainActivity.this, NoData.class);
                                                else
                                                    intent = new Intent(MainActivity.this, CountersTowActivity.class);
                                            } else if (billData.parsedMeterCount == 3) {
                                                // Three and four meters share isEligible, which
                                                // compares readings 1 to 3.
                                                boolean main = isEligible(billData, billStatus);

                                                if (!main)
                                                    intent = new Intent(MainActivity.this, NoData.class);
                                                else
                                                    intent = new Intent(MainActivity.this, CountersThreeActivity.class);
                                            } else if (billData.parsedMeterCount == 4) {
                                                boolean main = isEligible(billData, billStatus);

                                                if (!main)
                                                    intent = new Intent(MainActivity.this, NoData.class);
                                                else
                                                    intent = new Intent(MainActivity.this, CountersFourActivity.class);
                                            } else return;
                                        }
                                    }
                                }

                                // Reached by every path that built an intent, including the
                                // day-age branch that has already dismissed the dialog; finish
                                // then removes this screen.
                                loadDialog.dismiss();
                                startActivity(intent);
                                finish();
                            }
                        };


                        // On API 19 and below, an extra call runs before the queue is built. If it
                        // throws either caught type, nothing is queued and the observer gets a
                        // failed result.
                        if (Build.VERSION.SDK_INT <= 19)
                        {
                            try
                            {
                                // installIfNeeded runs synchronously and either returns or throws,
                                // so the queue is built only after the provider step succeeds.
                                ProviderInstaller.installIfNeeded(fetcher.context);
                                // The queue is reused across clicks, so createSocketFactory is
                                // used only for the first lookup that builds it.
                                if (queue == null) queue = Volley.newRequestQueue
                                        (fetcher.context, new HurlStack(null,fetcher.createSocketFactory()));
                                Request inforequest = new BillRequest
                                        (fetcher, 1, "https://billing.example/base/get_bill",
                                                new BillInfoListener(fetcher, observer),
                                                new BillErrorListener(fetcher, observer));
                                // Caching is off so each lookup goes to the server instead of
                                // reusing a stored response.
                                inforequest.setShouldCache(false);
                                // The first attempt gets 30000 ms and the single retry 60000 ms,
                                // since Volley adds the timeout times the 1.0 multiplier.
                                inforequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));

                                queue.add(inforequest);
                            }

                            catch (GooglePlayServicesRepairableException e)
                            {
                                // Shows a system notification for the repairable Play services
                                // problem, then reports the lookup as failed through the usual
                                // error listener.
                                GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), fetcher.context);
                                new BillErrorListener(fetcher, observer).onErrorResponse(new VolleyError(e));
                            }

                            catch (GooglePlayServicesNotAvailableException e)
                            {
                                // The request is not sent, and the user is told it failed
                                new BillErrorListener(fetcher, observer).onErrorResponse(new VolleyError(e));
                            }

                        }

                        else
                        {
                            // Same queue and request setup as the API 19 branch, without the
                            // provider install.
                            if (queue == null) queue = Volley.newRequestQueue
                                    (fetcher.context, new HurlStack(null,fetcher.createSocketFactory()));
                            Request inforequest = new BillRequest
                                    (fetcher, 1, "https://billing.example/base/get_bill",
                                            new BillInfoListener(fetcher, observer),
                                            new BillErrorListener(fetcher, observer));

                            inforequest.setShouldCache(false);
                            inforequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));

                            queue.add(inforequest);
                        }
                    }
                    else
                    {
                        // No active connection: nothing is queued, no loading dialog was shown,
                        // and the button is re-enabled.
                        showMessageDialog("عذرا لا يوجد شبكة");
                        nextButton.setEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // queue stays null until the first lookup that got past the network check.
        if (queue != null)
            queue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPref = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // An empty string is the default when nothing was saved, which leaves the field blank.
        accountNumber = sharedPref.getString("AccountNumber","");

        // Runs after onCreate and on every return to this screen, so it replaces whatever was
        // typed with the saved number.
        accountInput.setText(accountNumber);

        // The box is checked on every resume, so the next successful lookup saves the number
        // unless the user unchecks it first.
        rememberMeCheckBox.setChecked(true);
    }

    public void GoToContactPage (View view){

        // Opens the contact screen and finishes this one; the contact screen's back arrow starts a
        // new MainActivity.
        Intent intent = new Intent(this,ContactAactivity.class);
        startActivity(intent);
        finish();
    }

    public void showMessageDialog (String message)
    {
        // Builds a new dialog on each call and keeps it in loginDialog; the link view is made
        // invisible so only the message and close button show.
        loginDialog = new Dialog(this);
        loginDialog.setContentView(R.layout.dialog_login);
        loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogTextView = (TextView) loginDialog.findViewById(R.id.dialog_textView);
        dialogTextView.setText(message);

        closeButton = (Button) loginDialog.findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loginDialog.dismiss();
            }
        });

        appLinkView = (TextView) loginDialog.findViewById(R.id.app_link);
        appLinkView.setVisibility(View.INVISIBLE);

        loginDialog.show();
    }
}
