/*
 * Builds and refreshes the views of a drop-down form row. The constructor locates five views under
 * the root and binds once. setModel or setVariable then marks a change and schedules a rebind, and
 * executeBindings writes text into the drop-down and clears the image and the input label. The
 * setters and the binding pass share a long of dirty bits, guarded by this object's lock: 0x1
 * means the model changed and 0x2 means everything must be rebound.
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
import carbon.widget.DropDown;
import carbon.widget.ImageView;
import carbon.widget.InputLayout;
import carbon.widget.RelativeLayout;
import carbon.widget.TextMarker;
import model.DropDownModel;

public class DropDownFormBinding extends DropDownMarkerBinding {
  /**
   * Maps view ids to slots in the array that mapBindings returns, for views found by id rather
   * than by tag; the marker goes to slot 4, after root 0, image 1, input layout 2 and drop-down 3.
   */
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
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
  public DropDownFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    // Asks mapBindings for a five-slot array of the views under the root, and the private
    // constructor casts each slot by its fixed index.
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 5, null, viewIds));
  }
  private DropDownFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    super(bindingComponent, view, 0
        , (DropDown) objects[3]
        , (TextMarker) objects[4]
        );
    // Clears the tag of each view that mapBindings found by tag; the marker was reached through
    // viewIds and is left untouched.
    this.dropDown.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    this.imageView = (ImageView) objects[1];
    this.imageView.setTag(null);
    this.inputLayout = (InputLayout) objects[2];
    this.inputLayout.setTag(null);
    setRootTag(view);
    // Sets bit 0x2 so the first pass runs even if no model is ever set.
    invalidateAll();
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit counts as pending, including the all-ones start value that exists before
        // invalidateAll runs.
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
    // A matching id is always answered with setModel(null), so the passed object is not stored
    // here; any other id returns false so the caller can look elsewhere.
    if (BR.model == variableId) {
        android.support.v4.media.session.b_2.a(variable);
        setModel(null);
        return true;
    }
    return false;
  }
  public void setModel(@Nullable DropDownModel themeModel) {
    synchronized(this) {
        // ORs in only the change bit, so a pending full invalidation (0x2) survives.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copies and clears the flags in one locked step, so a change made while views are being
        // written sets fresh bits for the next pass instead of being lost.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    java.lang.String label = null;
    if ((dirtyFlags & 0x3L) != 0) {
        // String.valueOf of a null Object returns the four-character string "null", and that
        // string is what reaches the drop-down.
        label = java.lang.String.valueOf((java.lang.Object) null);
    }
    // Mask 0x3 covers both the model bit and the invalidate bit, so either one rewrites all three
    // views.
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.dropDown, label);
        adapters.ImageBindingAdapters.setImage(this.imageView, null);
        this.inputLayout.setLabel(null);
    }
  }
}
