/*
 * Shows two strings joined by a space, or by a newline in multiline mode, each part in its own
 * typeface through StyledTypefaceSpan. loadAttributes reads the texts, the multiline flag and
 * optional font resources, then calls rebuildText. Every text setter also rebuilds. If either font
 * is missing, both fall back to the bundled aleo regular and bold fonts. In the layout editor no
 * fonts are applied.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import si.alvovel.kobi.kobi.R;

import app.ui.StyledTypefaceSpan;

import si.alvovel.kobi.kobi.R;

public class TwoFontTextView extends AppCompatTextView {
    /**
     * These defaults survive only without attributes; with attributes a missing string becomes
     * null.
     */
    String leftText = "left";
    String rightText = "right";
    Boolean multiline = false;
    Typeface leftFont;
    Typeface rightFont;

    public TwoFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    private void rebuildText() {
        final SpannableString finalString;
        if(this.multiline) {
            // A null text is concatenated as "null", and the span length below matches that.
            finalString = new SpannableString(this.leftText +"\n"+this.rightText);
        } else {
            finalString = new SpannableString(this.leftText + " "+this.rightText);
        }

        if (!isInEditMode()) {
            // If either font is missing, both are replaced, so a custom left font is dropped when
            // no right font was set.
            if (this.leftFont == null || this.rightFont == null) {
                this.leftFont = ResourcesCompat.getFont(getContext(), R.font.aleo_regular);
                this.rightFont = ResourcesCompat.getFont(getContext(), R.font.aleo_bold);
            }
            if (this.leftFont != null && this.rightFont != null) {
                // For left "Hi" and right "there" the text is "Hi there": the left span covers
                // 0..2 and the right span covers 2..8, including the separator.
                final int leftLength = String.valueOf(this.leftText).length();
                finalString.setSpan(new StyledTypefaceSpan("", this.leftFont), 0, leftLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                finalString.setSpan(new StyledTypefaceSpan("", this.rightFont), leftLength, finalString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        setText(finalString);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.twoFontTextView, 0, 0);
            // The finally block recycles the TypedArray even if a font lookup throws.
            try {
                this.leftText = arr.getString(1);
                this.rightText = arr.getString(3);
                this.multiline = arr.getBoolean(0, false);
                if (!isInEditMode()) {
                    int leftFontResId = arr.getResourceId(2, 0);
                    // A resource id of 0 means the attribute was not set, so the default font is
                    // kept.
                    if (leftFontResId > 0) {
                        this.leftFont = ResourcesCompat.getFont(getContext(), leftFontResId);
                    }
                    int rightFontResId = arr.getResourceId(4, 0);
                    if (rightFontResId > 0) {
                        this.rightFont = ResourcesCompat.getFont(getContext(), rightFontResId);
                    }
                }
            } finally {
                arr.recycle();
            }
        }
        this.rebuildText();
    }

    public void setTexts(String left, String right) {
        this.leftText = left;
        this.rightText = right;
        rebuildText();
    }

    public void setLeftText(String text) {
        this.leftText = text;
        rebuildText();
    }

    public void setRightText(String text) {
        this.rightText = text;
        rebuildText();
    }

}
