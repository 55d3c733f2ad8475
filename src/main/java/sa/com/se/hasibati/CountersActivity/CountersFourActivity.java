/*
 * Four-meter version of the reading screen. It shows the bill date, serial, last reading,
 * multiplication factor and last-read date for meters 1 to 4 from the shared application record,
 * and takes one new reading per meter. onCreate pulls the record and status object from Global and
 * sizes each input. startCalcTow checks that all four fields are filled and that every reading
 * meets its bound, chosen by the status object's success flag. Only then does openBills run the
 * matching request with all four values. Rejected input goes to showDialog, whose error count
 * switches repeated failures to a help text with a visible link.
 */
package sa.com.se.hasibati.CountersActivity;

import android.support.v7.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.meter.counter.billing.request.BillRequest;
import app.meter.counter.billing.request.ValidatedBillRequest;

import app.meter.model.BillData;
import app.meter.model.BillItem;
import app.meter.model.BillStatus;

import java.util.ArrayList;

import sa.com.se.hasibati.ActivityHome.MainActivity;
import sa.com.se.hasibati.BillsActivity.BillsActivity;
import sa.com.se.hasibati.BillsActivity.BillsTowActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class CountersFourActivity extends AppCompatActivity {

    /**
     * One input per meter, numbered like the lastRead1..4 and reading1..4 fields they are checked
     * against.
     */
    public EditText counterInput1, counterInput2, counterInput3, counterInput4;
    public TextView dateView1, counterValue1, multiplierView1, lastReadView1, serialView1, lastReadDate1;
    public TextView dateView2, counterValue2, multiplierView2, lastReadView2, serialView2, lastReadDate2;
    public TextView dateView3, counterValue3, multiplierView3, lastReadView3, serialView3, lastReadDate3;
    public TextView dateView4, counterValue4, multiplierView4, lastReadView4, serialView4, lastReadDate4;
    /**
     * Taken from Global in onCreate; counterConfig.success decides both the bounds in startCalcTow
     * and which request class openBills builds.
     */
    public BillData counterRecord;
    public BillStatus counterConfig;
    public Context context;
    public ArrayList<BillItem> bills;
    public Global globalState;
    public TextView appLink, dialogText;
    /**
     * Rejected-input count kept by showDialog; it climbs to 2 and then stays there.
     */
    public int errorCount = 0;
    public Dialog dialog;
    public Button closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_four_counter);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        context = this;

        final Global global = (Global) getApplication();
        globalState = global;
        counterRecord = global.primaryStore;
        counterConfig = global.secondaryStore;

        counterInput1 = (EditText) findViewById(R.id.counter_input_1);
        counterInput2 = (EditText) findViewById(R.id.counter_input_2);
        counterInput3 = (EditText) findViewById(R.id.counter_input_3);
        counterInput4 = (EditText) findViewById(R.id.counter_input_4);

        // Each of the four fields loses long-press and its selection action mode, through the same
        // helper.
        disableSelectionMenu(counterInput1);
        disableSelectionMenu(counterInput2);
        disableSelectionMenu(counterInput3);
        disableSelectionMenu(counterInput4);

        dateView1 = (TextView) findViewById(R.id.tx_date_1);
        dateView1.setText(counterRecord.billDate);
        serialView1 = (TextView) findViewById(R.id.tx_counter_ser_1);
        serialView1.setText(counterRecord.meterSerial1);
        lastReadView1 = (TextView) findViewById(R.id.tx_last_read_1);
        lastReadView1.setText(String.valueOf(counterRecord.lastRead1));
        multiplierView1 = (TextView) findViewById(R.id.tx_multi_1);
        multiplierView1.setText(String.valueOf(counterRecord.multiplicationFactor1));

        dateView2 = (TextView) findViewById(R.id.tx_date_2);
        dateView2.setText(counterRecord.billDate);
        serialView2 = (TextView) findViewById(R.id.tx_counter_ser_2);
        serialView2.setText(counterRecord.meterSerial2);
        lastReadView2 = (TextView) findViewById(R.id.tx_last_read_2);
        lastReadView2.setText(String.valueOf(counterRecord.lastRead2));
        multiplierView2 = (TextView) findViewById(R.id.tx_multi_2);
        multiplierView2.setText(String.valueOf(counterRecord.multiplicationFactor2));

        dateView3 = (TextView) findViewById(R.id.tx_date_3);
        dateView3.setText(counterRecord.billDate);
        serialView3 = (TextView) findViewById(R.id.tx_counter_ser_3);
        serialView3.setText(counterRecord.meterSerial3);
        lastReadView3 = (TextView) findViewById(R.id.tx_last_read_3);
        lastReadView3.setText(String.valueOf(counterRecord.lastRead3));
        multiplierView3 = (TextView) findViewById(R.id.tx_multi_3);
        multiplierView3.setText(String.valueOf(counterRecord.multiplicationFactor3));

        dateView4 = (TextView) findViewById(R.id.tx_date_4);
        dateView4.setText(counterRecord.billDate);
        serialView4 = (TextView) findViewById(R.id.tx_counter_ser_4);
        serialView4.setText(counterRecord.meterSerial4);
        lastReadView4 = (TextView) findViewById(R.id.tx_last_read_4);
        lastReadView4.setText(String.valueOf(counterRecord.lastRead4));
        multiplierView4 = (TextView) findViewById(R.id.tx_multi_4);
        multiplierView4.setText(String.valueOf(counterRecord.multiplicationFactor4));

        lastReadDate1 = (TextView) findViewById(R.id.date_last_read_1);
        lastReadDate2 = (TextView) findViewById(R.id.date_last_read_2);
        lastReadDate3 = (TextView) findViewById(R.id.date_last_read_3);
        lastReadDate4 = (TextView) findViewById(R.id.date_last_read_4);
        counterValue1 = (TextView) findViewById(R.id.counter_v_1);
        counterValue2 = (TextView) findViewById(R.id.counter_v_2);
        counterValue3 = (TextView) findViewById(R.id.counter_v_3);
        counterValue4 = (TextView) findViewById(R.id.counter_v_4);

        // All four last-read-date views show the same text, because the record holds a single
        // lastReadDate for every meter.
        String formatDate = DateText.arabicDate(counterRecord.lastReadDate);
        lastReadDate1.setText(formatDate);
        lastReadDate2.setText(formatDate);
        lastReadDate3.setText(formatDate);
        lastReadDate4.setText(formatDate);

        // Each counterValue view starts at that meter's last reading.
        counterValue1.setText(String.valueOf(counterRecord.lastRead1));
        counterValue2.setText(String.valueOf(counterRecord.lastRead2));
        counterValue3.setText(String.valueOf(counterRecord.lastRead3));
        counterValue4.setText(String.valueOf(counterRecord.lastRead4));

        // Each field accepts one more character than its meter's last reading. For example,
        // lastRead2 = 450 gives counterInput2 a limit of 4, which allows up to 9999.
        int max_length5 = String.valueOf(counterRecord.lastRead1).length() + 1;
        InputFilter[] filterArray5 = new InputFilter[1];
        filterArray5[0] = new InputFilter.LengthFilter(max_length5);
        counterInput1.setFilters(filterArray5);

        int max_length = String.valueOf(counterRecord.lastRead2).length() + 1;
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max_length);
        counterInput2.setFilters(filterArray);

        int max_length_1 = String.valueOf(counterRecord.lastRead3).length() + 1;
        InputFilter[] filterArray_1 = new InputFilter[1];
        filterArray_1[0] = new InputFilter.LengthFilter(max_length_1);
        counterInput3.setFilters(filterArray_1);

        int max_length_2 = String.valueOf(counterRecord.lastRead4).length() + 1;
        InputFilter[] filterArray_2 = new InputFilter[1];
        filterArray_2[0] = new InputFilter.LengthFilter(max_length_2);
        counterInput4.setFilters(filterArray_2);

        // Back starts MainActivity and finishes this screen, so it is not kept on the back stack.
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CountersFourActivity.this, MainActivity.class);
                CountersFourActivity.this.startActivity(myIntent);
                CountersFourActivity.this.finish();
            }
        });

    }

    /**
     * The View argument is not used; the four readings come from the input fields.
     */
    public void startCalcTow(View view) {
        String counter1 = counterInput1.getText().toString();
        String counter2 = counterInput2.getText().toString();
        String counter3 = counterInput3.getText().toString();
        String counter4 = counterInput4.getText().toString();
        // All four fields must be non-empty. A single blank field shows the empty-input message,
        // and nothing is parsed.
        boolean validate = (!counter1.matches("") && !counter2.matches("") && !counter3.matches("") && !counter4.matches(""));
        String errorMsg;
        int r1, r2, r3, r4;

        if (!validate) {
            errorMsg = "عذرا الرجاء ادخال قراءة";
            showDialog(errorMsg);
            return;
        }
        else {
            // The text is read from the fields again; it is the same as counter1..counter4 above.
            r1 = Integer.parseInt(counterInput1.getText().toString());
            r2 = Integer.parseInt(counterInput2.getText().toString());
            r3 = Integer.parseInt(counterInput3.getText().toString());
            r4 = Integer.parseInt(counterInput4.getText().toString());

            // In status mode the bounds are reading1..4 from the status object; otherwise they are
            // lastRead1..4 from the record. In both modes a reading may equal its bound.
            if (counterConfig.success) {
                // Every reading must pass its own bound. One failure rejects the whole set with a
                // single message that does not name the meter: with bounds 100, 200, 300, 400, the
                // inputs 150, 200, 290, 500 fail on the third.
                if (r1 >= counterConfig.reading1 && r2 >= counterConfig.reading2 && r3 >= counterConfig.reading3 && r4 >= counterConfig.reading4) {
                    openBills(r1, r2, r3, r4);
                } else {
                    errorMsg = "يوجد قراءة بالنظام أعلى من القراءة التي تم إدخالها ... الرجاء إدخال القراءة الصحيحة";
                    showDialog(errorMsg);
                }
            } else {
                if (r1 >= counterRecord.lastRead1 && r2 >= counterRecord.lastRead2 && r3 >= counterRecord.lastRead3 && r4 >= counterRecord.lastRead4) {
                    openBills(r1, r2, r3, r4);
                } else {
                    errorMsg = "لا يمكنك ادخال قراءة أقل من القراءة السابقة ... الرجاء إدخال القراءة الصحيحة";
                    showDialog(errorMsg);
                }
            }
        }
    }

    /**
     * Both request classes receive the record and all four readings in meter order; the validated
     * one also receives the status object.
     */
    public final void openBills(int r1, int r2, int r3, int r4) {
        if (counterConfig.success)
            bills = new ValidatedBillRequest(this.counterRecord, this.counterConfig, r1, r2, r3, r4).calculate();
        else
            bills = new BillRequest(this.counterRecord, r1, r2, r3, r4).calculate();

        // The result is stored on the application object, which outlives this activity, before
        // navigation.
        globalState.items = bills;

        // One item opens BillsActivity and two open BillsTowActivity; any other count leaves this
        // screen open without navigating.
        if (bills.size() == 1) {
            final Intent intent = new Intent(context, BillsActivity.class);
            startActivity(intent);
            finish();
        } else if (bills.size() == 2) {
            final Intent intent = new Intent(context, BillsTowActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Disables long-press on the given field and installs a selection callback that refuses every
     * action mode. As a result, no cut, copy or paste toolbar appears for that field.
     */
    public final void disableSelectionMenu(EditText mEditText) {
        mEditText.setLongClickable(false);
        mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {


            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here makes Android cancel the action mode before it is shown.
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

            // Nothing to clean up, because no action mode is ever started.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    public void showDialog(String msg) {
        // Builds a fresh Dialog on every call and stores it and its views in fields. The close
        // listener dismisses whichever dialog the field holds when clicked.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_login);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        appLink = (TextView) dialog.findViewById(R.id.app_link);
        // Hidden by default; only the help branch below makes it visible.
        appLink.setVisibility(View.INVISIBLE);
        dialogText = (TextView) dialog.findViewById(R.id.dialog_textView);
        dialogText.setText(msg);
        closeButton = (Button) dialog.findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A tap on the link starts an ACTION_VIEW intent for the fixed URL, handled by whatever
        // app accepts it.
        appLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mainapp"));
                startActivity(browserIntent);
            }
        });

        // from the third error on, show a help hint with the app link
        if (errorCount == 2) {
            dialogText.setText("إذا كنت تواجه مشكلة أو خطأ في قراءة العداد، يمكنك فتح بلاغ من خلال خيار (تواصل معنا) بتطبيق الكهرباء");
            appLink.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets link spans inside the TextView's text respond to taps.
            appLink.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Trace: the first two calls raise errorCount to 1 and then 2. From the third call on,
            // the count stays at 2, and the hint and link are shown every time.
            errorCount++;
        }
        dialog.show();
    }

}
