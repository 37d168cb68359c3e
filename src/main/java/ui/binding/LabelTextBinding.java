/*
 * Base for a label-text binding. It holds a marker, a text view and a label string that the
 * subclass's setter fills and its binding pass reads.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.TextMarker;
import carbon.widget.TextView;

public abstract class LabelTextBinding extends ViewDataBinding {
    @NonNull
    public final TextMarker marker;
    @NonNull
    public final TextView textView;
    /**
     * Null until a subclass assigns it; a null label is passed on to the text view as is.
     */
    protected String label;

    protected LabelTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextMarker marker, TextView textView) {
      super(_bindingComponent, _root, _localFieldCount);
      this.marker = marker;
      this.textView = textView;
    }
}
