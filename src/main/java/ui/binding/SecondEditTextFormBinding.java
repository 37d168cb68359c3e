/*
 * Drives a second edit-text form row. Five views are located at construction, and setModel or
 * setVariable flags a change and schedules a rebind. executeBindings then writes null text, a null
 * image and a null label into the edit text, image and input layout. A dirty-bit long under this
 * object's lock holds the shared state: 0x1 for a model change and 0x2 for a full invalidation.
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
import carbon.widget.EditText;
import carbon.widget.ImageView;
import carbon.widget.InputLayout;
import carbon.widget.RelativeLayout;
import carbon.widget.TextMarker;
import model.SecondEditTextModel;

public class SecondEditTextFormBinding extends SecondEditTextBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // The marker is the one view found by id, at slot 4; slots 0 to 3 hold the root, image, input
    // layout and edit text.
    viewIds.put(ViewIds.marker, 4);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final ImageView imageView;
  @NonNull
  private final InputLayout inputLayout;
  // dirty flag
  private  long dirtyFlags = -1L;
  public SecondEditTextFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 5, null, viewIds));
  }
  private SecondEditTextFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    super(bindingComponent, view, 0
        , (TextMarker) objects[4]
        , (EditText) objects[3]
        );
    // Clears tags on the tag-located views only, leaving the marker's.
    this.editText.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    this.imageView = (ImageView) objects[1];
    this.imageView.setTag(null);
    this.inputLayout = (InputLayout) objects[2];
    this.inputLayout.setTag(null);
    setRootTag(view);
    // A first pass always follows, because this sets bit 0x2.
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
        // Assignment, not OR, so pending bits collapse to 0x2.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(final int variableId, final Object variable) {
    if (BR.model == variableId) {
        // BR.model leads to setModel(null), so the passed value is not kept; unknown ids return
        // false.
        android.support.v4.media.session.b_2.a(variable);
        setModel(null);
        return true;
    }
    return false;
  }
  public void setModel(@Nullable SecondEditTextModel themeModel) {
    synchronized(this) {
        // Adds 0x1 while keeping any pending 0x2.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copy and clear happen together under the lock, so a concurrent setter is not lost.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    // Either bit resets the edit text, the image and the label to null.
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.editText, null);
        adapters.ImageBindingAdapters.setImage(this.imageView, null);
        this.inputLayout.setLabel(null);
    }
  }
}
