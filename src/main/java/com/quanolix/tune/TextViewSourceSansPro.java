/*
 * A TextView that uses the regular Source Sans Pro face, loaded from the app's fonts/ asset
 * folder. Only the two constructors that take an AttributeSet, which layout inflation uses, set
 * the font, so views built in code with just a Context keep the default typeface.
 */
package com.quanolix.tune;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewSourceSansPro extends AppCompatTextView {

    public TextViewSourceSansPro(Context context) {
        super(context);
        applyFont(null);
    }

    public TextViewSourceSansPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public TextViewSourceSansPro(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        if(attrs!=null) {
            String fontName = "SourceSansPro-Regular.ttf";
            if (fontName != null) {
                // createFromAsset loads the font file again for each view.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
            }
        }
    }

}
