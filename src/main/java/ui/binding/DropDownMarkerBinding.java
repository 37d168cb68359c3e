/*
 * Base for the drop-down marker binding. It holds the drop-down and marker views that a subclass
 * passes in and forwards the component, root and observed-field count to ViewDataBinding, and
 * callers reach the views directly through the public final fields.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.DropDown;
import carbon.widget.TextMarker;

public abstract class DropDownMarkerBinding extends ViewDataBinding {
    @NonNull
    public final DropDown dropDown;
    @NonNull
    public final TextMarker marker;

    protected DropDownMarkerBinding(Object _bindingComponent, View _root, int _localFieldCount,
        DropDown dropDown, TextMarker marker) {
      super(_bindingComponent, _root, _localFieldCount);
      this.dropDown = dropDown;
      this.marker = marker;
    }
}
