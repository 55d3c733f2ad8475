/*
 * Takes new readings for two meters and turns them into bills. onCreate reads meter data
 * (counterInfo) and status data (settings) from the shared Global application object, blocks text
 * selection on both inputs, fills the display rows and caps input length. startCalcTow rejects
 * empty or too-low readings with a dialog. Otherwise openBills builds the bill list with a request
 * class chosen by the same settings.success flag, stores it on global.items and opens a one- or
 * two-bill screen by the list size.
 */
package sa.com.se.hasibati.CountersActivity;

import android.support.v7.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import app.meter.model.BillItem;
import app.meter.model.BillData;
import app.meter.model.BillStatus;

import java.util.ArrayList;

import sa.com.se.hasibati.ActivityHome.MainActivity;
import sa.com.se.hasibati.BillsActivity.BillsActivity;
import sa.com.se.hasibati.BillsActivity.BillsTowActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class CountersTowActivity extends AppCompatActivity {
    public Context context;
    public Global global;

    /**
     * Holds the last calculated list; global.items points to the same list after openBills.
     */
    public ArrayList<BillItem> bills;

    public EditText counterInput1, counterInput2;
    public TextView
            dateView1, counterSerialView1, lastReadView1, multiplierView1,
            dateView2, counterSerialView2, lastReadView2, multiplierView2,
            lastReadDateView1, counterValueView1,
            lastReadDateView2, counterValueView2,
            appLinkView;
    public BillData counterInfo; // primary data
    public BillStatus settings; // secondary data
    public TextView dialogText;
    /**
     * Error dialogs shown so far; it rises to 2 and then stays there, and that value switches
     * showDialog to its support message.
     */
    public int dialogShowCount = 0;

    public Dialog dialog;
    public Button closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tow_counter);
        // Requests that the soft keyboard stay hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        context = this;
        global = ((Global) getApplication());
        // Both stores must already be set on Global; the setText calls below dereference
        // counterInfo directly.
        counterInfo = global.primaryStore;
        settings = global.secondaryStore;

        counterInput1 = (EditText) findViewById(R.id.counter_input_1);
        counterInput2 = (EditText) findViewById(R.id.counter_input_2);

        // Long-press and the selection action mode are both disabled, so no cut/copy/paste bar can
        // appear on this field.
        counterInput1.setLongClickable(false);
        counterInput1.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning false aborts the action mode before it starts, which is what
                // suppresses the selection menu.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });

        // Same blocking as on the first input, applied to the second.
        counterInput2.setLongClickable(false);
        counterInput2.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });

        dateView1 = (TextView) findViewById(R.id.tx_date_1);
        // Both rows show one shared bill date; serial, last reading and multiplier come from the
        // per-meter fields.
        dateView1.setText(counterInfo.billDate);
        counterSerialView1 = (TextView) findViewById(R.id.tx_counter_ser_1);
        counterSerialView1.setText(counterInfo.meterSerial1);
        lastReadView1 = (TextView) findViewById(R.id.tx_last_read_1);
        lastReadView1.setText(String.valueOf(counterInfo.lastRead1));
        multiplierView1 = (TextView) findViewById(R.id.tx_multi_1);
        multiplierView1.setText(String.valueOf(counterInfo.multiplicationFactor1));

        dateView2 = (TextView) findViewById(R.id.tx_date_2);
        dateView2.setText(counterInfo.billDate);
        counterSerialView2 = (TextView) findViewById(R.id.tx_counter_ser_2);
        counterSerialView2.setText(counterInfo.meterSerial2);
        lastReadView2 = (TextView) findViewById(R.id.tx_last_read_2);
        lastReadView2.setText(String.valueOf(counterInfo.lastRead2));
        multiplierView2 = (TextView) findViewById(R.id.tx_multi_2);
        multiplierView2.setText(String.valueOf(counterInfo.multiplicationFactor2));

        lastReadDateView1 = (TextView) findViewById(R.id.date_last_read_1);
        lastReadDateView2 = (TextView) findViewById(R.id.date_last_read_2);

        // Formatted once and reused for both rows.
        String lastReadDate = DateText.arabicDate(counterInfo.lastReadDate);
        lastReadDateView1.setText(lastReadDate);
        lastReadDateView2.setText(lastReadDate);

        counterValueView1 = (TextView) findViewById(R.id.counter_v_1);
        counterValueView2 = (TextView) findViewById(R.id.counter_v_2);
        // The counter value views initially show the previous readings.
        counterValueView1.setText(String.valueOf(counterInfo.lastRead1));
        counterValueView2.setText(String.valueOf(counterInfo.lastRead2));

        // Allow at most one digit more than the previous reading
        int maxLength = String.valueOf(counterInfo.lastRead1).length() + 1;
        // Example: a previous reading of 45 has 2 digits, so this field takes up to 3 characters.
        // setFilters replaces any filters already on the field.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        counterInput1.setFilters(FilterArray);

        maxLength = String.valueOf(counterInfo.lastRead2).length() + 1;
        FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        counterInput2.setFilters(FilterArray);

        View financBtn = findViewById(R.id.back_arrow);
        // Goes to MainActivity and finishes this screen, so it is not left on the back stack.
        financBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(CountersTowActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    } // end onCreate()

    /**
     * The View parameter is unused. The method validates both inputs and calls openBills only when
     * both pass.
     */
    public void startCalcTow(View v) {
        String counter1 = counterInput1.getText().toString();
        String counter2 = counterInput2.getText().toString();

        // True only for a field with no characters at all; either empty input stops the
        // calculation.
        if (counter1.matches("") || counter2.matches("")) {
            showDialog("عذرا الرجاء ادخال قراءة");
            return;
        }

        // Text that is not a valid int, such as one outside the int range, makes parseInt throw
        // NumberFormatException.
        int toCounter1 = Integer.parseInt(counterInput1.getText().toString());
        int toCounter2 = Integer.parseInt(counterInput2.getText().toString());

        // When success is true the minimum comes from settings.reading1 and reading2; otherwise it
        // comes from the previous readings in counterInfo.
        if (settings.success) {

            // Both readings must reach their bound. For example, with settings.reading2 = 300, an
            // entry of 299 for the second meter is rejected, while 300 is accepted.
            if (toCounter1 >= settings.reading1 && toCounter2 >= settings.reading2) {
                openBills(toCounter1, toCounter2);
            } else {
                showDialog("يوجد قراءة بالنظام أعلى من القراءة التي تم إدخالها ... الرجاء إدخال القراءة الصحيحة");
            }

        } else {

            // A reading equal to the previous one passes, since the check is >=.
            if (toCounter1 >= counterInfo.lastRead1 && toCounter2 >= counterInfo.lastRead2) {
                openBills(toCounter1, toCounter2);
            } else {
                showDialog("لا يمكنك ادخال قراءة أقل من القراءة السابقة ... الرجاء إدخال القراءة الصحيحة");
            }
        }

    } // end startCalcTow()

    /**
     * The same success flag picks the request type, so the bound checked in startCalcTow
     * matches the calculation used.
     */
    public final void openBills(int toCounter1, int toCounter2) {
        if (settings.success) {
            bills = new ValidatedBillRequest(counterInfo, settings, toCounter1, toCounter2).calculate();

        } else {
            bills = new BillRequest(counterInfo, toCounter1, toCounter2).calculate();
        }

        // Stored on the shared Global object before either bills screen is started.
        global.items = bills;

        // One item opens BillsActivity and two items open BillsTowActivity.
        if (bills.size() == 1) {
            startActivity(new Intent(context, BillsActivity.class));

        } else if (bills.size() == 2) {
            startActivity(new Intent(context, BillsTowActivity.class));

        } else {
            // For any other count, including zero, the screen stays open with no dialog and is not
            // finished.
            return;
        }
        // Runs only after one of the two screens was started.
        finish();
    }

    public void showDialog(String msg) {

        // Each call creates a fresh Dialog and overwrites the field, so the close listener acts on
        // the newest one.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_login);
        // Color 0 is fully transparent, so the window draws no background of its own behind the
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        appLinkView = (TextView) dialog.findViewById(R.id.app_link);
        // Hidden until the support branch below makes it visible.
        appLinkView.setVisibility(View.INVISIBLE);

        dialogText = (TextView) dialog.findViewById(R.id.dialog_textView);
        dialogText.setText(msg);

        closeButton = (Button) dialog.findViewById(R.id.dialog_close_btn);


        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        // Opens the fixed address with an ACTION_VIEW intent when the link is tapped.
        appLinkView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ejada.secapp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // From the third dialog on, point the user to the support option instead
        if (dialogShowCount == 2) {
            // The first two calls show msg and raise the count to 1, then 2. The third call, and
            // every call after it, replaces msg with this support text and shows the link.
            dialogText.setText("إذا كنت تواجه مشكلة أو خطأ في قراءة العداد، يمكنك فتح بلاغ من خلال خيار (تواصل معنا) بتطبيق الكهرباء");
            appLinkView.setVisibility(View.VISIBLE);
            // Lets link spans in the text react to taps.
            appLinkView.setMovementMethod(LinkMovementMethod.getInstance());


        } else {
            dialogShowCount++;
        }

        dialog.show();

    }// end showDialog()

} // end class
