/*
 * Overrides both the measure and the draw state, so text is laid out and drawn with the same
 * typeface; the family given to the superclass is not read by these two methods.
 */
package com.ralrirel.igihe.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that draws with a given Typeface, such as a Raleway face loaded from assets, instead
 * of looking one up by family name.
 */
public class RalewayTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public RalewayTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Replaces the paint's typeface outright, so a bold or italic style on its earlier
        // typeface is not carried over.
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
