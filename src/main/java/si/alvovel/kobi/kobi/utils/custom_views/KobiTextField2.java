/*
 * Extends the Material text input field so that its underline tint and text colour follow two
 * states, enabled and error. The error flag and default tint come from XML attributes. The
 * starting text colours are captured once, and setEnabled and setHasError rerun updateStyle. Any
 * line feed in text passed to setText becomes a space, so the field shows one line.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;

import si.alvovel.kobi.kobi.R;

public class KobiTextField2 extends TextInputEditText {
    private boolean hasError = false;
    /**
     * Stays 0, which is a fully transparent colour, when no attributes are passed.
     */
    private int defaultTint;
    private ColorStateList defaultTextColors;

    public KobiTextField2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray t = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.kobiTextField2, 0, 0);
            hasError = t.getBoolean(0, false);
            int defaultTintId = t.getResourceId(1, 2131099648);
            defaultTint = ResourcesCompat.getColor(getContext().getResources(), defaultTintId, null);
            t.recycle();
        }

        // Captured before updateStyle can switch to the error colour, so clearing the error later
        // brings back the colours from the XML.
        defaultTextColors = getTextColors();

        updateStyle();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateStyle();
    }

    private void updateStyle() {
        if (isEnabled()) {
            if (hasError) {
                setBackgroundTintList(getContext().getResources().getColorStateList(2131100186, null));
                setTextColor(getContext().getColor(2131100186));
            } else {
                setBackgroundTintList(ColorStateList.valueOf(defaultTint));
                setTextColor(defaultTextColors);
            }
        } else {
            // A disabled field changes only its tint; the text keeps whatever colour it had last.
            setBackgroundTintList(getContext().getResources().getColorStateList(2131100714, null));
        }
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        updateStyle();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null passes through unchanged; for example "a\nb" becomes "a b".
        super.setText(text == null ? null : text.toString().replace("\n", " "), type);
    }
}
