/*
 * An image view that shows one colour preset in one of three looks: enabled and selected, enabled
 * only, or disabled. The state lives in three fields, set from XML or from the public setters.
 * Each setter changes its field and then redraws through updateAppearance, which picks the icon,
 * background and tints from the whole state at once.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

public final class ColorPresetImageView extends androidx.appcompat.widget.AppCompatImageView {
    private boolean presetSelected;
    private int presetColor = Color.BLACK;

    private boolean enabled = true;

    /**
     * The three drawables load in field initialisers, which run after the superclass constructor
     * and before loadAttributes, so they exist when updateAppearance first runs.
     */
    private final Drawable checkedBackground = ResourcesCompat.getDrawable(getContext().getResources(), 2131231041, null);

    private final Drawable presetIcon = ResourcesCompat.getDrawable(getContext().getResources(), 2131230883, null);

    private final Drawable disabledIcon = ResourcesCompat.getDrawable(getContext().getResources(), 2131231163, null);

    public ColorPresetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadAttributes(attrs);
    }

    private final void loadAttributes(AttributeSet attrs) {
        // Without attributes the defaults stay (black, enabled, not selected), and the look is
        // still applied below.
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.colorPresetImageView,
                    0, 0);

            int colorResId = a.getResourceId(2, 2131099648);
            this.presetColor =  ResourcesCompat.getColor(getContext().getResources(), colorResId, null);
            this.enabled = a.getBoolean(0, true);
            this.presetSelected = a.getBoolean(1, false);
            a.recycle();
        }

        this.updateAppearance();
    }

    private final void updateAppearance() {
        // Disabled wins over selection: a disabled preset always shows the disabled icon, and
        // selection only picks between two fixed tints.
        if (this.enabled) {
            if (this.presetSelected) {
                this.setImageDrawable(presetIcon);
                this.setBackground(checkedBackground);
                // Background and icon both take the preset colour, so a selected red preset shows
                // a red icon on a red-tinted checked background.
                this.setBackgroundTintList(ColorStateList.valueOf(this.presetColor));
                this.setImageTintList(ColorStateList.valueOf(this.presetColor));
            } else {
                this.setImageDrawable(presetIcon);
                this.setBackground(null);
                this.setImageTintList(ColorStateList.valueOf(this.presetColor));
            }
        } else {
            this.setImageDrawable(disabledIcon);
            this.setImageTintList(this.presetSelected ?
                    ColorStateList.valueOf(ResourcesCompat.getColor(getContext().getResources(), 2131099654, null)) :
                    ColorStateList.valueOf(ResourcesCompat.getColor(getContext().getResources(), 2131099720, null))
            );
            this.setBackground(null);
        }

    }

    /**
     * This flag only drives the look; it is kept apart from the view's own enabled state, which is
     * not changed here.
     */
    public final void setIsEnabled(boolean enabled) {
        this.enabled = enabled;
        this.updateAppearance();
    }

    public final void setPresetColor(int presetColor) {
        // Setting a colour also re-enables the preset.
        this.enabled = true;
        this.presetColor = presetColor;
        this.updateAppearance();
    }

    public final void setPresetSelected(boolean selected) {
        this.presetSelected = selected;
        this.updateAppearance();
    }

}
