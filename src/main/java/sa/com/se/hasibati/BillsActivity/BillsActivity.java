/*
 * Shows one bill card for the account held in the application-wide Global object, along with a
 * chart drawn by a bundled web page. onCreate reads the bill list and account data from Global. It
 * hides the period-date labels and three spare rows, fills the text views from the first bill
 * item, and computes the tax and the total. A WebView loads a local HTML page, and once the page
 * has loaded it calls render_one_bill with the rounded power and days+1. The secondary store's
 * success flag shows or hides the barcode, and the back arrow returns to MainActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.meter.model.BillData;
import app.meter.model.BillItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sa.com.se.hasibati.ActivityHome.MainActivity;
import sa.com.se.hasibati.R;
import sa.com.se.hasibati.Utils.DateText;
import sa.com.se.hasibati.Utils.Global;

public class BillsActivity extends AppCompatActivity {

    public WebView webView;
    public LinearLayout hiddenRow1, hiddenRow2, hiddenRow3, fateraStartLayout, fateraEndLayout;
    public ImageView barcodeImage;
    public TextView billTitle, nameAccount, accountNumber, counterNumber, daysNumber, powerQuantity,
            priceQuantity, counterService, tax, finalPrice, startFatra, endFatera, startFateraText, endFateraText;
    /**
     * Taken from Global.primaryStore; the name, account number, meter serials and service charge
     * all come from here.
     */
    public BillData account;
    /**
     * The same list object as Global.items, and only index 0 is read, so it must hold at least one
     * item before this activity starts.
     */
    public ArrayList<BillItem> bills;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_one_bill);

        Global global = (Global) this.getApplication();
        bills = global.items;
        account = global.primaryStore;

        barcodeImage = findViewById(R.id.barcode_image);

        billTitle = findViewById(R.id.bill_title_2);
        String titleString = "قيمة الاستهلاك غير المفوترة إلى تاريخ";
        Date dateOBJ = new Date();
        // Today's date is formatted as yyyy/MM/dd in the default locale, then DateText.arabicDate
        // converts it before it is appended to the title.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault());
        Calendar c = Calendar.getInstance();
        c.setTime(dateOBJ);

        titleString += DateText.arabicDate(dateFormat.format(c.getTime()));
        billTitle.setText(titleString);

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
        startFateraText = findViewById(R.id.start_fatra_txt);
        endFateraText = findViewById(R.id.end_fatera_txt);

        // The period start and end labels and values stay hidden in this one-bill view.
        startFatra.setVisibility(View.GONE);
        endFatera.setVisibility(View.GONE);
        startFateraText.setVisibility(View.GONE);
        endFateraText.setVisibility(View.GONE);

        hiddenRow1 = findViewById(R.id.hide_1);
        hiddenRow2 = findViewById(R.id.hide_2);
        hiddenRow3 = findViewById(R.id.hide_3);

        fateraStartLayout = findViewById(R.id.fatera_start);
        fateraEndLayout = findViewById(R.id.fatera_end);

        hiddenRow1.setVisibility(View.GONE);
        hiddenRow2.setVisibility(View.GONE);
        hiddenRow3.setVisibility(View.GONE);
        fateraEndLayout.setVisibility(View.GONE);
        fateraStartLayout.setVisibility(View.GONE);

        nameAccount.setText(account.name);
        accountNumber.setText(account.accountNumber);
        // With two meters, both serials are joined by a vertical bar, so serials A1 and B2 show as
        // "A1|B2".
        if (account.multipleMeters) {
            counterNumber.setText(account.meterSerial1 + "|" + account.meterSerial2);
        } else {
            counterNumber.setText(account.meterSerial1);
        }

        daysNumber.setText(String.valueOf(bills.get(0).days));
        powerQuantity.setText(String.valueOf(bills.get(0).power));

        DecimalFormat df;
        // The ##.## pattern prints at most two decimals and drops trailing zeros, so 6.0 prints as
        // "6" and 12.5 as "12.5".
        df = new DecimalFormat("##.##");
        String formate = df.format(bills.get(0).price);
        formate = DateText.arabicDigits(formate);
        priceQuantity.setText(formate);
        // The service charge goes through String.valueOf, so unlike the other amounts it is
        // neither formatted nor passed through arabicDigits.
        counterService.setText(String.valueOf(account.serviceCharge));
        // 5% tax on the consumption price, rounded
        double d = (Math.round(bills.get(0).price / 100.0 * 5));
        // For a price of 123.4 the tax is round(6.17) = 6, which prints as "6".
        formate = df.format(d);
        formate = DateText.arabicDigits(formate);
        tax.setText(formate);
        // The total rounds price plus rounded tax plus service charge to a whole number: 123.4 + 6
        // + 10 = 139.4 gives 139.
        double d1 = (Math.round(bills.get(0).price + d + account.serviceCharge));
        formate = df.format(d1);
        formate = DateText.arabicDigits(formate);
        finalPrice.setText(formate);

        webView = findViewById(R.id.web_view_1);

        // JavaScript must be enabled for the render_one_bill call that is injected once the page
        // finishes loading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/index.html");

        // These are final locals so the anonymous WebViewClient can capture them; power is rounded
        // to a whole number, so 87.6 becomes 88.
        final long power = Math.round(bills.get(0).power);
        final int days = bills.get(0).days;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both values are passed as quoted strings, so power 88 and 29 days give
                // render_one_bill('88','30').
                webView.loadUrl("javascript:render_one_bill('" + power + "','" + (days + 1) + "')");
            }
        });

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back starts MainActivity explicitly and finishes this activity so it does
                // not stay on the back stack.
                Intent intent = new Intent(BillsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The barcode is shown only when secondaryStore.success is true.
        if(global.secondaryStore.success){
            barcodeImage.setVisibility(View.VISIBLE);
        }else {
            barcodeImage.setVisibility(View.GONE);
        }

    }


}
