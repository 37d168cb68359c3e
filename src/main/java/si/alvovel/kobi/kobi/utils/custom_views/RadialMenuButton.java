/*
 * Draws one round icon button whose look follows two flags, on and selected. The flags, icon
 * padding and icon come from XML attributes at creation. updateAppearance turns them into tints,
 * badge visibility and scale, and setIsButtonOn and setIsButtonSelected rerun it after each
 * change. The on flag wins over selected: it fills the background with the buddy colour, makes the
 * icon white, shows the badge and scales the whole button by half again. Selected swaps those two
 * colours. When neither flag is set, the background gets a fixed resource colour and the icon
 * stays white.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import si.alvovel.kobi.kobi.R;

import app.model.ThemeUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import si.alvovel.kobi.kobi.R;

public final class RadialMenuButton extends LinearLayout {
    private ImageView iconView;
    private ImageView badgeView;
    /**
     * The default buddy colour is red. Any colour set later is resolved through
     * ThemeUtils.
     */
    private int buddyColor = Color.RED;
    private boolean isOn;
    private Drawable iconDrawable;
    private float iconPadding;
    /**
     * True only when no attributes are passed; with attributes, a missing value reads as false.
     */
    private boolean selectedState = true;

    public RadialMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private final void init(AttributeSet attrs) {
        inflate(getContext(), 2131558691, this);
        this.iconView = (ImageView)findViewById(R.id.icon);
        this.badgeView = (ImageView)findViewById(R.id.badge);
        if (attrs != null) {
            TypedArray t = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.radialMenuButton, 0, 0);
            this.selectedState = t.getBoolean(1, false);
            this.isOn = t.getBoolean(0, false);
            // getDimension returns pixels, and updateAppearance truncates them to int, so 12.7
            // becomes 12.
            this.iconPadding = t.getDimension(3, (float)0);
            int iconResourceId = t.getResourceId(2, 2131230970);
            this.iconDrawable = ResourcesCompat.getDrawable(this.getContext().getResources(), iconResourceId, null);
            t.recycle();
        }
        this.updateAppearance();
    }

    private final void updateAppearance() {
        // The checks cover an icon view replaced through setIconView, or one the layout lacks.
        if (this.iconView != null) {
            float padding = this.iconPadding;
            this.iconView.setPadding((int)padding, (int)padding, (int)padding, (int)padding);
        }

        if (this.iconView != null) {
            this.iconView.setImageDrawable(this.iconDrawable);
        }

        if (this.isOn) {
            if (this.iconView != null) {
                this.iconView.setBackgroundTintList(ColorStateList.valueOf(this.buddyColor));
            }

            if (this.iconView != null) {
                this.iconView.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }

            if (this.badgeView != null) {
                this.badgeView.setVisibility(View.VISIBLE);
            }

            // The scale applies about the view's pivot, which defaults to its centre.
            this.setScaleX(1.5F);
            this.setScaleY(1.5F);
        } else if (this.selectedState) {
            if (this.iconView != null) {
                this.iconView.setImageTintList(ColorStateList.valueOf(this.buddyColor));
            }

            if (this.iconView != null) {
                this.iconView.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            }

            if (this.badgeView != null) {
                this.badgeView.setVisibility(View.GONE);
            }

            this.setScaleX(1.0F);
            this.setScaleY(1.0F);
        } else {
            if (this.iconView != null) {
                this.iconView.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(this.getResources(), 2131099721, null)));
            }

            if (this.iconView != null) {
                this.iconView.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }

            if (this.badgeView != null) {
                this.badgeView.setVisibility(View.GONE);
            }

            this.setScaleX(1.0F);
            this.setScaleY(1.0F);
        }

    }

    public final ImageView getIconView() {
        return this.iconView;
    }

    /**
     * Does not call updateAppearance, so the new colour shows only after the next setIsButtonOn or
     * setIsButtonSelected call.
     */
    public final void setBuddyColor(int color) {
        Context context = this.getContext();
        this.buddyColor = ThemeUtils.resolveColor(context, color);
    }

    /**
     * Later appearance updates style the view passed in here instead of the inflated icon.
     */
    public final void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    public final void setIsButtonOn(boolean newStatus) {
        this.isOn = newStatus;
        this.updateAppearance();
    }

    public final void setIsButtonSelected(boolean newStatus) {
        this.selectedState = newStatus;
        this.updateAppearance();
    }
}
