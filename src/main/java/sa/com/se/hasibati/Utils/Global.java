/*
 * Application subclass whose onCreate publishes the application context through a static field,
 * and whose instance carries bill status, bill data and bill item list as public fields.
 */
package sa.com.se.hasibati.Utils;

import android.app.Application;
import android.content.Context;

import app.meter.model.BillData;
import app.meter.model.BillItem;
import app.meter.model.BillStatus;

import java.util.ArrayList;

public class Global extends Application {

    public static Context appContext;

    public BillStatus secondaryStore;
    public BillData primaryStore;
    public ArrayList<BillItem> items;



    @Override public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
