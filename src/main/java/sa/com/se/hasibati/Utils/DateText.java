package sa.com.se.hasibati.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and number text helpers. Dates are yyyy/MM/dd text.
 */
public class DateText {

    /**
     * Today as yyyy/MM/dd.
     */
    public static String today() {
        return format().format(new Date());
    }

    /**
     * Whole days from earlier to later; negative when later comes first.
     */
    public static int daysBetween(String later, String earlier) {
        try {
            long ms = format().parse(later).getTime() - format().parse(earlier).getTime();
            // Rounded, so a daylight-saving hour does not lose a day.
            return (int) Math.round(ms / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The text with the digits 0 to 9 shown as Arabic-Indic digits.
     */
    public static String arabicDigits(String text) {
        // No date (readings of more than four meters carry none) shows nothing.
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char ch = sb.charAt(i);
            if (ch >= '0' && ch <= '9')
                sb.setCharAt(i, (char) ('\u0660' + (ch - '0')));
        }
        return sb.toString();
    }

    /**
     * A date shown with Arabic-Indic digits.
     */
    public static String arabicDate(String date) {
        return arabicDigits(date);
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    }
}
