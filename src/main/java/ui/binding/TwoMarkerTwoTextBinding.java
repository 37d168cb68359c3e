/*
 * Base for a row with two markers and two text views. The constructor stores the four views a
 * subclass passes and forwards the component, root and field count to ViewDataBinding.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.TextMarker;
import carbon.widget.TextView;

public abstract class TwoMarkerTwoTextBinding extends ViewDataBinding {
    @NonNull
    public final TextMarker firstMarker;
    @NonNull
    public final TextMarker secondMarker;
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextView secondText;

    /**
     * Markers come before texts in the argument list; same-typed arguments can be swapped without
     * a compile error, so the order must match the subclass's slots.
     */
    protected TwoMarkerTwoTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextMarker firstMarker, TextMarker secondMarker, TextView firstText, TextView secondText) {
      super(_bindingComponent, _root, _localFieldCount);
      this.firstMarker = firstMarker;
      this.secondMarker = secondMarker;
      this.firstText = firstText;
      this.secondText = secondText;
    }
}
