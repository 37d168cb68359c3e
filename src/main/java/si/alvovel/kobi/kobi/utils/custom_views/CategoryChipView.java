/*
 * A Material chip that carries a category read from its XML attributes and marks its checked state
 * with its bottom compound drawable. The constructor reads the category once. After that,
 * setChecked changes the drawable's alpha and the text colour before passing the state on to the
 * chip.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import app.firestore.OnlineLibrary2;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.chip.Chip;

public class CategoryChipView extends Chip {

    /**
     * Stays ALL when the view is built without attributes.
     */
    OnlineLibrary2.Category category = OnlineLibrary2.Category.ALL;

    public CategoryChipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * A bottom compound drawable must be set, since index 3 is read and mutated without a check.
     * Mutating gives this chip its own drawable state, so the alpha changes in setChecked do not
     * reach other views that use the same resource.
     */
    private void init(Context context, AttributeSet attrs){
        //make the bottom drawable mutable so its alpha can be changed
        setCompoundDrawables(null, null, null, getCompoundDrawables()[3].mutate());

        if(attrs != null){
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.categoryChipAttrs,
                    0, 0);

            try {
                // A missing attribute reads as 0 and is passed to fromCode unchanged.
                int cat = a.getInteger(0, 0);
                this.category = OnlineLibrary2.Category.Companion.fromCode(cat);
            } finally {
                a.recycle();
            }
        }
    }

    public OnlineLibrary2.Category getCategory(){
        return category;
    }

    @Override
    public void setChecked(boolean checked) {
        // Alpha 255 shows the bottom drawable and 0 hides it, so the marker and the text colour
        // switch together.
        if(checked) {
            getCompoundDrawables()[3].setAlpha(255);
            setTextColor(getResources().getColor(2131099648, null));
        }
        else {
            getCompoundDrawables()[3].setAlpha(0);
            setTextColor(getResources().getColor(2131099649, null));
        }
        super.setChecked(checked);
    }

}
