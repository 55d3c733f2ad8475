package sa.com.se.hasibati.ActivityHome;

import a.b.e.a.h;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.c.a.a.b.n.o;

import app.meter.model.BillData;
import app.meter.model.BillStatus;

import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.Global;

/**
 * Shown when no usable readings exist. It must be started only after MainActivity has filled the
 * Global stores, since both are dereferenced without null checks.
 */
public class NoData  extends h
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

        customerNameView.setText(primary.customerName);

        // Falls back to the bill's lastDate, not the lastReadDate that MainActivity's 77 check
        // uses.
        if(secondary.hasStatusDate)
            lastDateView.setText(o.b(secondary.statusDate));
        else
            lastDateView.setText(o.b(primary.lastDate));

        if(primary.multipleCounters)
        {
            String counterNumbers = "";

            // Counter numbers are joined with "|", so three counters give "n1|n2|n3". A count
            // outside 2 to 4 leaves the text empty.
            if(primary.counterCount == 2)
                counterNumbers = primary.counterNumber + "|" + primary.counterSecond;
            else if(primary.counterCount == 3)
                counterNumbers = primary.counterNumber + "|" + primary.counterSecond
                        + "|" + primary.counterThird;
            else if(primary.counterCount == 4)
                counterNumbers = primary.counterNumber + "|" + primary.counterSecond
                        + "|" + primary.counterThird + "|" + primary.counterFourth;

            counterNumberView.setText(counterNumbers);
        }
        else
            counterNumberView.setText(primary.counterNumber);

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(NoData.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
