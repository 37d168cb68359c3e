/*
 * Base for a row with three text views and three markers. The protected constructor stores the six
 * views a subclass passes in and forwards the component, root and field count to ViewDataBinding.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.TextMarker;
import carbon.widget.TextView;

public abstract class MultiMarkerTextBinding extends ViewDataBinding {
    @NonNull
    public final TextView firstText;
    @NonNull
    public final TextMarker firstMarker;
    @NonNull
    public final TextMarker secondMarker;
    @NonNull
    public final TextMarker thirdMarker;
    @NonNull
    public final TextView secondText;
    @NonNull
    public final TextView thirdText;

    /**
     * The parameters run first text, then the three markers, then second and third text; a
     * subclass must pass the views in exactly this order, because same-typed arguments can be
     * swapped without any compile error.
     */
    protected MultiMarkerTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView firstText, TextMarker firstMarker, TextMarker secondMarker, TextMarker thirdMarker,
        TextView secondText, TextView thirdText) {
      super(_bindingComponent, _root, _localFieldCount);
      this.firstText = firstText;
      this.firstMarker = firstMarker;
      this.secondMarker = secondMarker;
      this.thirdMarker = thirdMarker;
      this.secondText = secondText;
      this.thirdText = thirdText;
    }
}
