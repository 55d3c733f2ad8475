/*
 * Shows two bill cards built from the application-wide Global object: one headed with a next-bill
 * date derived from account.billDate, and one headed with today's date. onCreate reads bill items
 * 0 and 1, primaryStore and secondaryStore, and builds both titles. It then fills the first card's
 * amounts, tax, total and period dates, followed by the second card's account, days, power and
 * price. When secondaryStore.success is true, one is added to both day counts and statusDate
 * becomes the period end; otherwise the end is lastReadDate plus 30 days. Each card has its own
 * WebView that loads the bundled HTML page and calls render_one_bill with that bill's rounded
 * power and days+1.
 */
package sa.com.se.hasibati.BillsActivity;

import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import app.meter.model.BillData;
import app.meter.model.BillItem;
import app.meter.model.BillStatus;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import sa.com.se.hasibati.ActivityHome.MainActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class BillsTowActivity extends AppCompatActivity {

    public WebView webView1;
    public WebView webView2;
    public TextView billTitle1, billTitle2, nameAccount, accountNumber, counterNumber, daysNumber, powerQuantity,
            priceQuantity, counterService, tax, finalPrice, startFatra, endFatera,nameAccount2, accountNumber2,counterNumber2, daysNumber2,
            powerQuantity2, priceQuantity2;
    public BillData account;
    /**
     * Taken from Global.secondaryStore; its success flag decides both the one-day adjustment and
     * whether statusDate is used as the period end.
     */
    public BillStatus fateraInfo;
    /**
     * Must hold at least two items, because index 0 fills the first card and index 1 the second.
     */
    public ArrayList<BillItem> bills;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tow_bill);

        Global global = (Global) this.getApplication();

        bills = global.items;
        account = global.primaryStore;
        fateraInfo = global.secondaryStore;

        billTitle1 = findViewById(R.id.bill_title_1);
        billTitle2 = findViewById(R.id.bill_title_2);

        String titleString1 = "فاتورتك القادمة المتوقع صدورها في تاريخ";
        // account.billDate must be in yyyy/MM/dd form for this parse to succeed; on a
        // ParseException only a toast is shown.
        String startDate = account.billDate;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(startDate);
        } catch (ParseException e) {
            Toast.makeText(this, "Date Error", Toast.LENGTH_SHORT).show();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The year, zero-based month and day are pulled out so the expected next-bill date can be
        // assembled by hand one month after billDate.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, so +2 gives the following month as a 1-based number
        month = month + 2;

        // This wraps past December: a December billDate gives zero-based 11, plus 2 makes 13,
        // which becomes month 1 of the following year; the day of month is kept unchanged.
        if (month > 12) {
            month = 1;
            year = year + 1;
        }
        if (month == 7)
            if (year == 2018)
                month = month + 1;

        // The parts are joined without zero padding or arabicDigits, so year Y, month 3 and day 5
        // give "Y/3/5", unlike the second title, which goes through DateText.arabicDate.
        titleString1 += (year + "/" + month + "/" + day);

        String titleString2 = "قيمة الاستهلاك غير المفوترة إلى تاريخ";
        Date dateOBJ = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat_2 = new SimpleDateFormat("yyyy/MM/dd"
                , java.util.Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.setTime(dateOBJ);

        titleString2 += DateText.arabicDate(dateFormat_2.format(c.getTime()));

        billTitle1.setText(titleString1);
        billTitle2.setText(titleString2);

        nameAccount = findViewById(R.id.name_account_1);
        accountNumber = findViewById(R.id.account_num_1);
        counterNumber = findViewById(R.id.conter_number_1);
        daysNumber = findViewById(R.id.days_num_1);
        powerQuantity = findViewById(R.id.quntity_power_1);
        priceQuantity = findViewById(R.id.quntity_price_1);
        counterService = findViewById(R.id.counter_service_1);
        tax = findViewById(R.id.tax_1);
        finalPrice = findViewById(R.id.final_price_1);
        startFatra = findViewById(R.id.start_fatra);
        endFatera = findViewById(R.id.end_fatera);

        nameAccount.setText(account.name);
        accountNumber.setText(account.accountNumber);
        if (account.multipleMeters) {
            counterNumber.setText(account.meterSerial1 + "|" + account.meterSerial2);
        } else {
            counterNumber.setText(account.meterSerial1);
        }

        // When the status succeeded, the day count shown is one more than the bill item's days, so
        // 29 is shown as 30.
        if(fateraInfo.success){
            daysNumber.setText(String.valueOf(bills.get(0).days+1));
        }
        else {
            daysNumber.setText(String.valueOf(bills.get(0).days));
        }

        // Power is shown raw through String.valueOf here, while the second card formats its power
        // with a NumberFormat.
        powerQuantity.setText(String.valueOf(bills.get(0).power));

        DecimalFormat df;
        df = new DecimalFormat("##.##");
        String formate = df.format(bills.get(0).price);
        formate = DateText.arabicDigits(formate);
        priceQuantity.setText(formate);
        double double1 = account.serviceCharge;


        // The service charge uses an English-locale NumberFormat with grouping and up to 10
        // decimals, so 1234.5 prints as "1,234.5". It is not passed through
        // DateText.arabicDigits like the other amounts.
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(10);
        String s1 = nf.format(double1);
        counterService.setText(s1);
        // 5% tax on consumption price plus service charge
        double d = (bills.get(0).price + account.serviceCharge) / 100.0 * 5;
        // Unlike the one-bill screen, this tax is not rounded and includes the service charge: a
        // price of 100 with a service charge of 10 gives 110 / 100 * 5 = 5.5, printed as "5.5".
        formate = df.format(d);
        formate = DateText.arabicDigits(formate);
        tax.setText(formate);
        // The total keeps its fraction: 100 + 5.5 + 10 = 115.5, which the ##.## pattern prints as
        // "115.5".
        double d1 = bills.get(0).price + d + account.serviceCharge;
        formate = df.format(d1);
        formate = DateText.arabicDigits(formate);
        finalPrice.setText(formate);

        // The next period starts the day after account.lastReadDate, which must be in yyyy/MM/dd form.
        String startFateraDate = account.lastReadDate;
        // This formatter both parses lastReadDate and prints the period start date in the same
        // yyyy/MM/dd pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault());
        Date date1 = null;
        try {
            date1 = sdf.parse(startFateraDate);

            String toDay = sdf.format(new Date());
            sdf.parse(toDay);

        } catch (ParseException e) {
            Toast.makeText(this, "Date Error", Toast.LENGTH_SHORT).show();
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        // Adding one day through Calendar carries over month and year ends, so a last read on the
        // final day of a month starts the period on the 1st of the next month.
        c1.add(Calendar.DATE, 1);

        startFatra.setText(DateText.arabicDigits(sdf.format(c1.getTime())));

        // When the status succeeded, statusDate is shown as the period end with only its digits
        // converted, so it appears in whatever format the status carries.
        if(fateraInfo.success){
            String extendedEndDate = fateraInfo.statusDate ;

            endFatera.setText(DateText.arabicDigits(extendedEndDate));
        }
        else {
            // lastReadDate is parsed a second time here as the base for the default 30-day period
            // end.
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault());
            Date date2 = null;
            try {
                date2 = dateFormat.parse(account.lastReadDate);
            } catch (ParseException e) {
                Toast.makeText(this, "Date Error", Toast.LENGTH_SHORT).show();
            }
            calendar = Calendar.getInstance();
            calendar.setTime(date2);
            // Without an extension, the period end is lastReadDate + 30 days, with Calendar carrying
            // into the next month or year.
            calendar.add(Calendar.DAY_OF_YEAR, 30);

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);

            // The end date prints as yyyy/MM/dd with a zero-padded month and day before the digit
            // conversion.
            endFatera.setText(DateText.arabicDigits(dateFormat.format(calendar.getTime())));
        }



        nameAccount2 = findViewById(R.id.name_account_2);
        accountNumber2 = findViewById(R.id.account_num_2);
        counterNumber2 = findViewById(R.id.conter_number_2);
        daysNumber2 = findViewById(R.id.days_num_2);
        powerQuantity2 = findViewById(R.id.quntity_power_2);
        priceQuantity2 = findViewById(R.id.quntity_price_2);


        // The second card repeats the first card's account name, number and meter-serial logic.
        nameAccount2.setText(account.name);
        accountNumber2.setText(account.accountNumber);
        if (account.multipleMeters) {
            counterNumber2.setText(account.meterSerial1 + "|" + account.meterSerial2);
        } else {
            counterNumber2.setText(account.meterSerial1);
        }

        // The same success flag adds one day to the second bill's count.
        if(fateraInfo.success){
            daysNumber2.setText(String.valueOf(bills.get(1).days+1));
        }
        else {
            daysNumber2.setText(String.valueOf(bills.get(1).days));
        }

        double power2 = bills.get(1).power;
        String formatPower2 = null;
        // The second bill's power uses an English-locale NumberFormat with grouping and up to 10
        // decimals, so 1234.5 shows as "1,234.5" with Western digits.
        nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(10);
        formatPower2 = nf.format(power2);
        powerQuantity2.setText(formatPower2);

            // The second bill's price goes through the same ##.## pattern and arabicDigits as the
            // first card's price.
            formate = df.format(bills.get(1).price);
            formate = DateText.arabicDigits(formate);
            priceQuantity2.setText(formate);

        webView1 = findViewById(R.id.web_view_1);

        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.setWebChromeClient(new WebChromeClient());
        webView1.loadUrl("file:///android_asset/index.html");

        // Each WebView captures its own final copies of its bill's rounded power and days, so the
        // two charts get independent data.
        final long power = Math.round(bills.get(0).power);
        final int days = bills.get(0).days;

        // After index.html finishes loading, the first chart is drawn by calling render_one_bill
        // with the first bill's values, with days passed as days+1.
        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView1.loadUrl("javascript:render_one_bill('" + power + "','" + (days + 1) + "')");
            }
        });

        webView2 = findViewById(R.id.web_view_2);

        webView2.getSettings().setJavaScriptEnabled(true);
        webView2.setWebChromeClient(new WebChromeClient());
        webView2.loadUrl("file:///android_asset/index.html");

        final long power2Rounded = Math.round(bills.get(1).power);
        final int days2 = bills.get(1).days;

        // The second chart follows the same load-then-render sequence using bill index 1, so the
        // values are captured before the callback fires.
        webView2.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView2.loadUrl("javascript:render_one_bill('" + power2Rounded + "','" + (days2 + 1) + "')");
            }
        });


        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back starts MainActivity explicitly and finishes this activity so it does
                // not stay on the back stack.
                Intent intent = new Intent(BillsTowActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }
}
