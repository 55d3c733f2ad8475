package sa.com.se.hasibati;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sa.com.se.hasibati.ActivityHome.MainActivity;

/**
 * Starts the app as the host would: Robolectric builds Global and MainActivity from the manifest,
 * and the screen shown is printed. With -Daccount=... the account is typed and Next pressed; with
 * -Dreadings=a,b,... those readings are typed on the counters screen and calculate pressed. Each
 * screen the app opens is started and printed in turn (the stub server must run for these).
 * Run: mvn -B test -Dtest=AppStart [-Daccount=10000000001 -Dreadings=1400]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        grantInstallPermissions();
        Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(shown);
        String account = System.getProperty("account");
        if (account == null)
            return;
        ((EditText) shown.findViewById(R.id.account_input)).setText(account);
        shown.findViewById(R.id.next_btn).performClick();
        shown = follow(shown);

        String readings = System.getProperty("readings");
        if (readings == null || shown == null)
            return;
        calculate(shown, readings.split(","));
        follow(shown);
    }

    /** Types the readings into the counters screen's inputs in order and presses its calculate button. */
    public static void calculate(Activity counters, String... readings) {
        List<View> views = views(counters.getWindow().getDecorView(), new ArrayList<View>());
        int next = 0;
        for (View v : views)
            if (v instanceof EditText && next < readings.length)
                ((EditText) v).setText(readings[next++]);
        for (View v : views)
            if (v instanceof Button && ((Button) v).getText().toString().equals("احسب"))
                v.performClick();
    }

    /** Android grants these normal permissions when the app is installed. */
    public static void grantInstallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Waits for the screen the activity opens, starts and prints it; or prints a message shown. */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = StubServer.nextScreen(from);
        if (intent == null) {
            System.out.println("message: " + StubServer.dialogText());
            return null;
        }
        Activity shown = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        print(shown);
        return shown;
    }

    public static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (View v : views(activity.getWindow().getDecorView(), new ArrayList<View>()))
            if (v instanceof TextView && v.isShown()) {
                TextView t = (TextView) v;
                String text = t.getText().length() > 0 ? t.getText().toString()
                        : t.getHint() == null ? "" : "[" + t.getHint() + "]";
                if (!text.isEmpty())
                    System.out.println(text);
            }
    }

    public static List<View> views(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                views(((ViewGroup) v).getChildAt(i), into);
        return into;
    }
}
