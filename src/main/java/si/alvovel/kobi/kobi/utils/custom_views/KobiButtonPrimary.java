/*
 * A button with its own disabled look. setDisabled switches the enabled state, background tint and
 * text colour together, and restores the XML-styled tint and colours when the button is enabled
 * again.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class KobiButtonPrimary extends androidx.appcompat.widget.AppCompatButton {
    private boolean disabled = false;
    private ColorStateList enabledTint;
    private ColorStateList enabledTextColors;

    public KobiButtonPrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.kobiButtonPrimaryAttrs);
            this.disabled = a.getBoolean(0, false);
            // The tint and text colours are captured before setDisabled runs, so they hold the
            // styled enabled look that re-enabling restores. This capture happens only when
            // attributes are present.
            this.enabledTint = getBackgroundTintList();
            this.enabledTextColors = getTextColors();
            setDisabled(this.disabled);
            a.recycle();
        }
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (this.disabled) {
            // Disabling also calls setEnabled(false), so the button stops taking clicks as well as
            // changing colour.
            this.setEnabled(false);
            this.setBackgroundTintList(getContext().getResources().getColorStateList(2131099695, null));
            this.setTextColor(getContext().getResources().getColor(2131099654, null));
        } else {
            this.setEnabled(true);
            this.setBackgroundTintList(enabledTint);
            this.setTextColor(enabledTextColors);
        }
    }
}
