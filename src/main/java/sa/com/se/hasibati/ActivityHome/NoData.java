/*
 * Shows the customer name, a last date and the meter serial numbers from the BillData and
 * BillStatus that MainActivity stored on the Global application object. The back arrow returns to
 * a new MainActivity.
 */
package sa.com.se.hasibati.ActivityHome;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.meter.model.BillData;
import app.meter.model.BillStatus;

import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class NoData  extends AppCompatActivity
{
    public TextView customerNameView, lastDateView, counterNumberView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_data);

        customerNameView = (TextView) findViewById(R.id.tx_dear_cust);
        lastDateView = (TextView) findViewById(R.id.tx_last_date);
        counterNumberView = (TextView) findViewById(R.id.tx_counter_num);

        Global g = (Global)getApplication();
        BillData primary = g.primaryStore;
        BillStatus secondary = g.secondaryStore;

        // Both objects must already be stored on Global, since primary and secondary are used
        // without a null check.
        customerNameView.setText(primary.name);

        // Falls back to the bill's billDate, not the lastReadDate that MainActivity's 77 check
        // uses.
        if(secondary.success)
            lastDateView.setText(DateText.arabicDigits(secondary.statusDate));
        else
            lastDateView.setText(DateText.arabicDigits(primary.billDate));

        // With multipleMeters set, the serials are joined with a bar, so two meters give
        // serial1|serial2; a count outside 2 to 4 leaves the text empty. Without it only the first
        // serial is shown.
        if(primary.multipleMeters)
        {
            String counterNumbers = "";

            if(primary.parsedMeterCount == 2)
                counterNumbers = primary.meterSerial1 + "|" + primary.meterSerial2;
            else if(primary.parsedMeterCount == 3)
                counterNumbers = primary.meterSerial1 + "|" + primary.meterSerial2
                        + "|" + primary.meterSerial3;
            else if(primary.parsedMeterCount == 4)
                counterNumbers = primary.meterSerial1 + "|" + primary.meterSerial2
                        + "|" + primary.meterSerial3 + "|" + primary.meterSerial4;

            counterNumberView.setText(counterNumbers);
        }
        else
            counterNumberView.setText(primary.meterSerial1);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts a new MainActivity and finishes this screen, so it is not left on the
                // back stack.
                Intent intent = new Intent(NoData.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
