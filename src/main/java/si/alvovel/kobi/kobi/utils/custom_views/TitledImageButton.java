/*
 * Inflates a layout with an image and a title, fills them from styleable attributes, and colours
 * both by selection state. updateViews writes the title and icon, then applies the accent colour
 * when selected, or the divider text colour and the unselected tint otherwise. It runs at
 * construction and on each setIsButtonSelected. The view setters only swap references; the new
 * views get content at the next updateViews.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import si.alvovel.kobi.kobi.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import si.alvovel.kobi.kobi.R;

public final class TitledImageButton extends LinearLayout {
    private ImageView imageView;
    private TextView titleView;
    private boolean selected;
    private String title;
    private Drawable icon;

    public TitledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.widget_titled_image_button, this);
        this.imageView = findViewById(R.id.titledImageButton_imageView);
        this.titleView = findViewById(R.id.titledImageButton_titleView);
        if(attrs != null) {
            final TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.titledImageButton, 0, 0);
            // Index 1 is the selected flag (default false) and index 2 the title, which may be
            // null; index 0 is the icon, which falls back to the grid drawable.
            this.selected = arr.getBoolean(1, false);
            this.title = arr.getString(2);
            int icon = arr.getResourceId(0, R.drawable.ic_twotone_grid_on_24px);
            this.icon = ResourcesCompat.getDrawable(getContext().getResources(), icon, null);
            arr.recycle();
        }
        // With no attributes, the title and icon stay null and the button is drawn unselected.
        updateViews();
    }

    private void updateViews() {
        if(this.titleView != null) {
            this.titleView.setText(this.title);
        }
        if(this.imageView != null) {
            this.imageView.setImageDrawable(this.icon);
        }
        if(this.selected) {
            // The title and the icon get the same accent colour, so both read as selected.
            if(titleView != null) {
                this.titleView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorAccent, null));
            }
            if(this.imageView != null) {
                this.imageView.setImageTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getContext().getResources(), R.color.colorAccent, null)));
            }
        } else {
            if(this.titleView != null) {
                this.titleView.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorDivider, null));
            }
            if(this.imageView != null) {
                this.imageView.setImageTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getContext().getResources(), R.color.colorUnselected, null)));
            }
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The new view is not filled until the next setIsButtonSelected call runs updateViews.
     */
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Re-applies the title and icon too, not only the colours.
     */
    public void setIsButtonSelected(boolean selected) {
        this.selected = selected;
        updateViews();
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
