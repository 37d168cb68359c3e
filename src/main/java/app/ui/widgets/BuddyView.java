/*
 * A plain image view with only a Context constructor, so it is built in code; setImage hands the
 * drawable straight to setImageDrawable.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One buddy bubble of the stats screen's physics layout: an image that the layout moves around.
 */
public class BuddyView extends AppCompatImageView {

    public BuddyView(Context context) {
        super(context);
    }

    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
