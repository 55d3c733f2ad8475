/*
 * Button that shows its text in the font from the asset ar.otf; each constructor runs the base
 * setup first and then applies the font, whether the view is built in code or inflated from XML.
 */
package sa.com.se.hasibati.Utils;

import android.support.v7.widget.AppCompatButton;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class ArButton extends AppCompatButton {

    public ArButton(Context context) {
        super(context);
        applyArabicFont();
    }

    public ArButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyArabicFont();
    }

    public ArButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyArabicFont();
    }

    public final void applyArabicFont() {
        // Skipped when drawn in the layout editor, so the preview keeps the default typeface.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "ar.otf");
            setTypeface(tf);
        }
    }
}
