/*
 * Switch that sets its typeface to a bundled font file chosen from the android textStyle attribute
 * in layout XML. Both constructors run the superclass first, then applyRalewayFont, which reads
 * textStyle from attrs and applies what selectTypeface loads. There is no four-argument
 * constructor here.
 */
package com.ralrirel.igihe.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class RalewaySwitchCompat extends SwitchCompat {

    /**
     * The standard android XML namespace, used to read textStyle from the layout tag.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public RalewaySwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRalewayFont(context, attrs);
    }

    public RalewaySwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRalewayFont(context, attrs);
    }

    /**
     * Applies Font to SwitchCompat
     *
     * @param context
     * @param attrs
     */
    private void applyRalewayFont(Context context, AttributeSet attrs) {

        // A textStyle coming from a style or theme is not read, so NORMAL is used in that case. A
        // null attrs throws.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);
    }

    /*
     * Returns Raleway Font Type Relative to style
     * used
     */
    private Typeface selectTypeface(Context context, int textStyle) {

        // 1 means bold, 2 italic and 3 bold|italic. Other values fall to the regular file. Each
        // call loads the asset again.
        switch (textStyle) {
            case Typeface.BOLD:
                return Typeface.createFromAsset(context.getAssets(), "Raleway-Bold.ttf");
            case Typeface.BOLD_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "Raleway-BoldItalic.ttf");
            case Typeface.ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "Raleway-Italic.ttf");
            case Typeface.NORMAL:
            default:
                return Typeface.createFromAsset(context.getAssets(), "Raleway-Regular.ttf");
        }
    }
}
