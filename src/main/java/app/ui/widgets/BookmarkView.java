/*
 * Compound view that inflates its own layout into itself and tints only the front image with a
 * flag color. The color comes from the first attribute of the bookmarkImageView styleable when the
 * view is created from XML, or from setFlagColor(int) later.
 */
package app.ui.widgets;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

public final class BookmarkView extends ConstraintLayout {
     private ImageView backImage;
     private Integer flagColor;
     private ImageView frontImage;

    public BookmarkView( Context context) {
        super(context);
        this.init(null);
    }

    public BookmarkView( Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }



    /**
     * Both constructors route here. Without attrs, as with the code-only constructor, flagColor
     * stays null and the front image keeps its layout tint.
     */
    private final void init(AttributeSet attrs) {
        View.inflate(this.getContext(), 2131558461, this);
        this.frontImage = (ImageView)this.findViewById(2131362327);
        this.backImage = (ImageView)this.findViewById(2131361910);
        if (attrs != null) {
            Resources.Theme theme = this.getContext().getTheme();
            int[] styleable = R.styleable.bookmarkImageView;
            TypedArray a = theme.obtainStyledAttributes(attrs, styleable, 0, 0);
            // A missing attribute falls back to a default color resource. A null theme is passed,
            // so the color resolves without a theme.
            int colorRes = a.getResourceId(0, 2131100186);
             Resources resources = this.getContext().getResources();
             Integer color = ResourcesCompat.getColor(resources, colorRes, null);
            flagColor = color;

            // The TypedArray is recycled once it has been read and must not be used after this.
            a.recycle();

        }

        applyFlagTint();
    }

    private final void applyFlagTint() {
        Integer color = this.flagColor;
        if (color != null) {
             ImageView image = this.frontImage;
            if (image != null) {
                image.setImageTintList(ColorStateList.valueOf(color));
            }

        }
    }

    public final void setFlagColor( int flagColor) {

        this.flagColor = flagColor;

        this.applyFlagTint();
    }

    public final ImageView getBackImage() {
        return this.backImage;
    }

    public final Integer getFlagColor() {
        return flagColor;
    }

    public final ImageView getFrontImage() {
        return frontImage;
    }

    public final void setBackImage(ImageView imageView) {
        backImage = imageView;
    }

    /**
     * Stores the value without calling applyFlagTint, so the front image keeps its current tint;
     * the int overload retints.
     */
    public final void setFlagColor(Integer integer) {
        flagColor = integer;
    }

    public final void setFrontImage(ImageView imageView) {
        frontImage = imageView;
    }
}
