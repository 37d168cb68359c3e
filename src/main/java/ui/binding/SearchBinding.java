/*
 * Base for a search binding. It keeps the marker and search-field views a subclass supplies and
 * passes the component, root and field count to ViewDataBinding.
 */
package ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import carbon.widget.SearchEditText;
import carbon.widget.TextMarker;

public abstract class SearchBinding extends ViewDataBinding {
    @NonNull
    public final TextMarker marker;
    @NonNull
    public final SearchEditText searchEditText;

    protected SearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextMarker marker, SearchEditText searchEditText) {
      super(_bindingComponent, _root, _localFieldCount);
      this.marker = marker;
      this.searchEditText = searchEditText;
    }
}
