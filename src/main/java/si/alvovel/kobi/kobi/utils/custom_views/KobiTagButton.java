/*
 * Shows a tag as an icon and a title in a LinearLayout and switches its look between selected and
 * unselected. The flag comes from an XML attribute at creation, or later from toggleSelected or
 * setIsTagSelected. Each change reruns updateColors, which swaps the background tint, the title
 * colour and the icon's saturation.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KobiTagButton extends LinearLayout {
    public TextView titleView;
    /**
     * Private to this class and separate from View's own selected state.
     */
    private boolean selected = false;
    public ImageView iconView;

    public KobiTagButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Inflating with this as parent attaches the children, so the findViewById calls below can
        // find them.
        inflate(getContext(), 2131558700, this);
        iconView = findViewById(2131362092);
        titleView = findViewById(2131362093);
        if (attrs != null) {
            TypedArray t = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.kobiTagButton, 0, 0);
            selected = t.getBoolean(0, false);
            t.recycle();
        }
        updateColors();
    }

    /**
     * A saturation of 1 leaves the icon's colours unchanged, and 0 turns it greyscale.
     */
    private void applySaturation(int value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(value);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        iconView.setColorFilter(f);
    }

    private void updateColors() {
        if (selected) {
            setBackgroundTintList(getContext().getResources().getColorStateList(2131100066, null));
            titleView.setTextColor(getContext().getColor(2131100716));
            applySaturation(1);
        } else {
            setBackgroundTintList(getContext().getResources().getColorStateList(2131099695, null));
            titleView.setTextColor(getContext().getColor(2131099654));
            applySaturation(0);
        }
    }

    public boolean isTagSelected() {
        return selected;
    }

    public void toggleSelected() {
        selected = !selected;
        updateColors();
    }

    public void setIsTagSelected(boolean selectedState) {
        selected = selectedState;
        updateColors();
    }
}
