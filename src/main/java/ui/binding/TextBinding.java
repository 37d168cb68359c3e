/*
 * Base for a text binding. It holds the marker and text views given by a subclass and hands the
 * component, root and field count to ViewDataBinding.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.TextMarker;
import carbon.widget.TextView;

public abstract class TextBinding extends ViewDataBinding {
    @NonNull
    public final TextMarker marker;
    @NonNull
    public final TextView textView;

    protected TextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextMarker marker, TextView textView) {
      super(_bindingComponent, _root, _localFieldCount);
      this.marker = marker;
      this.textView = textView;
    }
}
