/*
 * Check box that sets its typeface to a bundled font file chosen from the android textStyle
 * attribute in layout XML. Each constructor runs the superclass first and then applyRalewayFont,
 * which reads textStyle from attrs and applies the typeface that selectTypeface loads.
 */
package com.ralrirel.igihe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Custom Help CheckBox for Raleway Font
 */

public class RalewayCheckBox extends CheckBox {

    /**
     * The standard android XML namespace, used to read textStyle exactly as written on the layout
     * tag.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";


    public RalewayCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRalewayFont(context, attrs);
    }

    public RalewayCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRalewayFont(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RalewayCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyRalewayFont(context, attrs);
    }

    /**
     * Applies Font to CheckBox
     *
     * @param context
     * @param attrs
     */
    private void applyRalewayFont(Context context, AttributeSet attrs) {

        // Reads only the raw XML attribute, so a textStyle inherited from a style or theme is not
        // seen and NORMAL is used. A null attrs throws.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);

    }

    /*
     * Returns Raleway Font Type Relative to style
     * used
     */
    private Typeface selectTypeface(Context context, int textStyle) {

        // Values follow the Typeface constants: 1 is bold, 2 is italic, and 3 (bold|italic) is
        // both. Any other value falls to the regular file. Each call loads the asset again.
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
