/*
 * Base for bindings that show an image and a title. It keeps the two views a subclass hands in,
 * plus an item field that the subclass's setter fills and its binding pass reads.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.ImageView;
import carbon.widget.TextView;
import model.ItemModel;

public abstract class ImageTextBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView titleView;
    /**
     * Stays null until a subclass sets it; the binding pass then passes a null title.
     */
    protected ItemModel item;

    protected ImageTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView imageView, TextView titleView) {
      super(_bindingComponent, _root, _localFieldCount);
      this.imageView = imageView;
      this.titleView = titleView;
    }
}
