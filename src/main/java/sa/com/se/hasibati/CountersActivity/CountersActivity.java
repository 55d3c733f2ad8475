/*
 * Shows one meter's bill date, serial, last reading, multiplication factor and last-read date from
 * the application-wide record, accepts one new reading, and turns it into bills. onCreate takes
 * the record and a status object from the Global application object. startCalc checks the typed
 * reading against a lower bound chosen by the status object's success flag. openBills then runs
 * the matching request type, stores the result on Global and moves to a one-bill or two-bill
 * screen. showDialog reports each rejected input and counts errors across calls, so repeated
 * mistakes switch to a help text.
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
import app.meter.ui.SelectionCallback;

import java.util.ArrayList;

import sa.com.se.hasibati.ActivityHome.MainActivity;
import sa.com.se.hasibati.BillsActivity.BillsActivity;
import sa.com.se.hasibati.BillsActivity.BillsTowActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class CountersActivity extends AppCompatActivity {

    /**
     * Reading field; onCreate sets its maximum length from the digit count of the last reading.
     */
    public EditText counterInput;
    public TextView dateView, counterValue, multiplierView, lastReadView, serialView, lastReadDate;
    /**
     * Both the meter data and the status object come from Global in onCreate.
     * counterConfig.success selects the validation bound and the bill request type.
     */
    public BillData counterRecord;
    public BillStatus counterConfig;
    public Context context;
    public ArrayList<BillItem> bills;
    public Global globalState;
    public TextView appLink, dialogText;
    /**
     * Counts rejected inputs shown by showDialog; it rises to 2 and then stays there.
     */
    public int errorCount = 0;
    public Dialog dialog;
    public Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_one_counter);

        counterInput = (EditText) findViewById(R.id.input_counter);
        // hide the soft keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Long-press is disabled on the reading field, and the selection callback installed below
        // governs the text-selection actions it offers.
        counterInput.setLongClickable(false);

        counterInput.setCustomSelectionActionModeCallback(new SelectionCallback(this));

        context = this;

        final Global global = (Global) getApplication();

        globalState = global;

        counterRecord = global.primaryStore;

        counterConfig = global.secondaryStore;

        final Button calculateButton = (Button) findViewById(R.id.counter_calc_btn);
        dateView = (TextView) findViewById(R.id.tx_date_1);
        dateView.setText(counterRecord.billDate);

        serialView = (TextView) findViewById(R.id.tx_counter_ser_1);
        serialView.setText(counterRecord.meterSerial1);

        lastReadView = (TextView) findViewById(R.id.tx_last_read_1);
        lastReadView.setText(String.valueOf(counterRecord.lastRead1));

        multiplierView = (TextView) findViewById(R.id.tx_multi_1);
        multiplierView.setText(String.valueOf(counterRecord.multiplicationFactor1));

        counterValue = (TextView) findViewById(R.id.counter_v_1);
        // counterValue starts out showing the last reading, the same value as lastReadView.
        counterValue.setText(String.valueOf(counterRecord.lastRead1));

        lastReadDate = (TextView) findViewById(R.id.date_last_read);
        final String formatDate = DateText.arabicDate(counterRecord.lastReadDate);
        lastReadDate.setText(formatDate);

        // Allows one more character than the last reading has, so the new reading can gain a
        // digit. A lastRead1 of 9876 gives a limit of 5, which allows up to 99999.
        int max_length = String.valueOf(counterRecord.lastRead1).length() + 1;
        InputFilter[] filterArray5 = new InputFilter[1];
        filterArray5[0] = new InputFilter.LengthFilter(max_length);
        counterInput.setFilters(filterArray5);

        // Back starts MainActivity and finishes this screen, so it is not left on the back stack.
        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(CountersActivity.this, MainActivity.class);
                CountersActivity.this.startActivity(myIntent);
                CountersActivity.this.finish();
            }
        });

    }

    /**
     * Status-required records use ValidatedBillRequest, which also receives the config. Others use
     * BillRequest with the record only.
     */
    public void openBills(int reading) {
        if (counterConfig.success)
            bills = (new ValidatedBillRequest(this.counterRecord, this.counterConfig, reading)).calculate();
        else
            bills = (new BillRequest(this.counterRecord, reading)).calculate();

        // The result is kept on the application object, which outlives this activity, before
        // finish() is called below.
        globalState.items = bills;

        // One item opens BillsActivity and two open BillsTowActivity; any other size starts
        // nothing, and this screen stays open.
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

    public void startCalc(View view) {
        int reading = 0;
        String errorMsg = "";

        // matches("") succeeds only when the field is completely empty.
        if (counterInput.getText().toString().matches("")) {
            showDialog( "عذرا الرجاء ادخال قراءة");
            return;
        } else {
            reading = Integer.parseInt(counterInput.getText().toString());

            // The lower bound depends on the mode. It is reading1 from the config when status
            // is required, otherwise lastRead1 from the record. A reading equal to the bound is
            // accepted.
            if (counterConfig.success) {
                // With reading1 = 1200, an input of 1199 stops here and 1200 goes on to openBills.
                if (reading < counterConfig.reading1) {
                    errorMsg = "يوجد قراءة بالنظام أعلى من القراءة التي تم إدخالها ... الرجاء إدخال القراءة الصحيحة";
                    showDialog(errorMsg);
                    return;
                }
            } else  if (reading < counterRecord.lastRead1) {
                errorMsg = "لا يمكنك ادخال قراءة أقل من القراءة السابقة ... الرجاء إدخال القراءة الصحيحة";
                showDialog(errorMsg);
                return;
            }
        }
        // Reached only when the field was non-empty and the reading met its bound.
        openBills(reading);
    }

    public void showDialog(String msg) {
        // Builds a fresh Dialog on every call and stores it and its views in fields. The close
        // listener reads the dialog field when clicked, so it dismisses the most recent dialog.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_login);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        appLink = (TextView) dialog.findViewById(R.id.app_link);
        // The link stays hidden on this screen, including when the help text is shown.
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

        appLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.mainapp"));
                startActivity(browserIntent);
            }
        });

        // from the third error on, show a help hint instead of the message
        if (errorCount == 2) {
            dialogText.setText("اذا كنت تواجه صعوبات في استخدام الحاسبة برجاء ارسال استفسارك من خلال خيار الاقتراحات والاستفسارات");
        } else {
            // Trace: the first and second calls raise errorCount from 0 to 1 and then to 2. The
            // third and every later call find 2, skip this increment and show the hint.
            errorCount++;
        }
        dialog.show();
    }
}
