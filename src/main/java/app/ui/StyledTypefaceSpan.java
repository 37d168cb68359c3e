package app.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * TypefaceSpan that applies a given Typeface instance rather than only a family name.
 */
public class StyledTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    /**
     * Remember the custom typeface when applying the span.
     *
     * @param family The font family for this typeface. Examples include
     * "monospace", "serif", and "sans-serif"
     * @param type The typeface to apply to this span
     */
    public StyledTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface newTypeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = (oldTypeface == null) ? 0 : oldTypeface.getStyle();
        // Styles requested by the old paint but missing from the new typeface are simulated.
        // Example: old BOLD|ITALIC, new ITALIC leaves BOLD, so fake bold is used.
        int newStyle = oldStyle & ~newTypeface.getStyle();
        if ((newStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((newStyle & Typeface.ITALIC) != 0) {
            // -0.25 is the horizontal skew used to fake italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(newTypeface);
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyTypeface(drawState, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
