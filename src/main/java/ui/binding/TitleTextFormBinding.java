/*
 * Drives a title row. Three views are located at construction, and setModel or setVariable flags a
 * change and schedules a rebind. executeBindings then writes null into the text view. The setters
 * and the pass share a dirty-bit long under this object's lock: 0x1 for a model change and 0x2 for
 * a full invalidation.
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
import model.TitleModel;

public class TitleTextFormBinding extends TitleTextBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // The marker is found by id into slot 2; root and text view are slots 0 and 1.
    viewIds.put(ViewIds.marker, 2);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  // dirty flag
  private  long dirtyFlags = -1L;
  public TitleTextFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, null, viewIds));
  }
  private TitleTextFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    super(bindingComponent, view, 0
        , (TextMarker) objects[2]
        , (TextView) objects[1]
        );
    // Clears the tags of the text view and the root; the marker keeps its own.
    this.textView.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    setRootTag(view);
    // Bit 0x2 guarantees one pass before any model arrives.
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
        // Collapses any pending bits to 0x2.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(final int variableId, final Object variable) {
    if (BR.model == variableId) {
        // For BR.model, setModel receives null, so the given object is not kept; other ids return
        // false.
        android.support.v4.media.session.b_2.a(variable);
        setModel(null);
        return true;
    }
    return false;
  }
  public void setModel(@Nullable TitleModel themeModel) {
    synchronized(this) {
        // Adds 0x1 and keeps a pending 0x2.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reads and zeroes the flags under the lock, so a setter that runs meanwhile triggers a
        // fresh pass.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    // Either bit writes null into the text view, the only view this pass touches.
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.textView, null);
    }
  }
}
