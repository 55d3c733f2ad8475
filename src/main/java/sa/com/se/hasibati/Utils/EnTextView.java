/*
 * Text view that renders its text with the font from the asset en.ttf; every constructor calls the
 * base constructor and then sets that font, so XML-inflated and code-built views look the same.
 */
package sa.com.se.hasibati.Utils;

import android.support.v7.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class EnTextView extends AppCompatTextView {

    public EnTextView(Context context) {
        super(context);
        applyEnglishFont();

    }

    public EnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyEnglishFont();

    }

    public EnTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyEnglishFont();

    }

    public final void applyEnglishFont() {
        // In the layout editor preview the font is not loaded and the default typeface stays.
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "en.ttf");
            setTypeface(tf);
        }

    }

}
