/*
 * Base for an edit-text input binding. It stores the marker and edit-text views a subclass
 * supplies and passes the component, root and field count on to ViewDataBinding.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.EditText;
import carbon.widget.TextMarker;

public abstract class InputEditTextBinding extends ViewDataBinding {
    @NonNull
    public final TextMarker marker;
    @NonNull
    public final EditText editText;

    protected InputEditTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextMarker marker, EditText editText) {
      super(_bindingComponent, _root, _localFieldCount);
      this.marker = marker;
      this.editText = editText;
    }
}
