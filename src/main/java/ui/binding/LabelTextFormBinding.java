/*
 * Binds a label string into a text row. Three views are located at construction, and setLabel or
 * setVariable stores the string and schedules a rebind. executeBindings then copies the string
 * into the text view. Pending work is kept as bits in a long under this object's lock: 0x1 for a
 * new label and 0x2 for a full invalidation.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.BR;
import app.ViewIds;
import carbon.widget.RelativeLayout;
import carbon.widget.TextMarker;
import carbon.widget.TextView;

public class LabelTextFormBinding extends LabelTextBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // The marker is found by id into slot 2; the root layout is slot 0 and the text view slot 1.
    viewIds.put(ViewIds.marker, 2);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  // dirty flag
  private  long dirtyFlags = -1L;
  public LabelTextFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, null, viewIds));
  }
  private LabelTextFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    super(bindingComponent, view, 0
        , (TextMarker) objects[2]
        , (TextView) objects[1]
        );
    // Clears tags only on views located by tag; the marker keeps its own.
    this.textView.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    setRootTag(view);
    // Bit 0x2 makes the first pass write the label even if setLabel is never called, in which case
    // it writes null.
    invalidateAll();
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(final int variableId, final Object variable) {
    if (BR.model == variableId) {
        // Casts the value to String, so a value of another type throws ClassCastException.
        setLabel((String) variable);
        return true;
    }
    return false;
  }
  public void setLabel(@Nullable String label) {
    // The label is stored before flagging, so the scheduled pass reads the new value.
    this.label = label;
    synchronized(this) {
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    // Example: setLabel("Name") sets bit 0x1, the pass sees 0x1 & 0x3 = 1 and writes Name into the
    // text view.
    java.lang.String label = this.label;
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.textView, label);
    }
  }
}
