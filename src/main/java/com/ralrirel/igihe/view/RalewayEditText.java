/*
 * Editable text field that sets its typeface to a bundled font file chosen from the android
 * textStyle attribute in layout XML. Every constructor calls the superclass first and then
 * applyRalewayFont. That method reads textStyle from attrs and sets whatever selectTypeface loads
 * from the assets folder.
 */
package com.ralrirel.igihe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Custom Help EditText for Raleway Font
 */

public class RalewayEditText extends EditText {

    /**
     * The standard android XML namespace, used to look up textStyle exactly as declared on the
     * layout tag.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";


    public RalewayEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRalewayFont(context, attrs);
    }

    public RalewayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRalewayFont(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RalewayEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyRalewayFont(context, attrs);
    }

    /**
     * Applies Font to EditText
     *
     * @param context
     * @param attrs
     */
    private void applyRalewayFont(Context context, AttributeSet attrs) {

        // Only the attribute written on the tag is read, so a style-supplied textStyle is ignored
        // and NORMAL is assumed. A null attrs throws.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = selectTypeface(context, textStyle);
        setTypeface(customFont);

    }

    /**
     * Returns Raleway Font Type Relative to style
     * used
     *
     * @param context
     * @param textStyle
     * @return
     */
    private Typeface selectTypeface(Context context, int textStyle) {

        // Matches the Typeface constants: 1 bold, 2 italic, 3 bold and italic. Unknown values use
        // the regular file. The asset is loaded anew for every view.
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
