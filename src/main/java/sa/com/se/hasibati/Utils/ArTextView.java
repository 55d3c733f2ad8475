/*
 * Text view that shows its text in the font from the asset ar.otf, applied right after the base
 * constructor finishes in each of the three constructors.
 */
package sa.com.se.hasibati.Utils;

import android.support.v7.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class ArTextView extends AppCompatTextView {

    public ArTextView(Context context) {
        super(context);
        applyArabicFont();
    }

    public ArTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyArabicFont();
    }

    public ArTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyArabicFont();
    }

    public final void applyArabicFont() {
        if (!isInEditMode()) {
            // A new Typeface is loaded from the asset on every call, so each instance holds its
            // own copy; the editor preview skips this step.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "ar.otf");
            setTypeface(tf);
        }
    }
}
