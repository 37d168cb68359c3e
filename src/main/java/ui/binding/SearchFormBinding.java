/*
 * Drives a search form row. Four views are located at construction, and setModel or setVariable
 * flags a change and schedules a rebind. executeBindings then clears the search field's hint and
 * text and the image. Dirty bits under this object's lock connect the setters to the pass: 0x1
 * marks a model change and 0x2 a full invalidation.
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
import carbon.widget.ImageView;
import carbon.widget.RelativeLayout;
import carbon.widget.SearchEditText;
import carbon.widget.TextMarker;
import model.SearchModel;

public class SearchFormBinding extends SearchBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // The marker is found by id into slot 3; root, image and search field take slots 0 to 2 by
    // tag.
    viewIds.put(ViewIds.marker, 3);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final ImageView imageView;
  // dirty flag
  private  long dirtyFlags = -1L;
  public SearchFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    // Four slots are requested, matching the highest index 3 used in the private constructor.
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 4, null, viewIds));
  }
  private SearchFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    super(bindingComponent, view, 0
        , (TextMarker) objects[3]
        , (SearchEditText) objects[2]
        );
    // Only the tag-located views are cleared; the marker keeps its tag.
    this.searchEditText.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    this.imageView = (ImageView) objects[1];
    this.imageView.setTag(null);
    setRootTag(view);
    // Bit 0x2 forces a first pass even with no model.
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
        // Overwrites any pending bits with 0x2.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(final int variableId, final Object variable) {
    if (BR.model == variableId) {
        // For BR.model the object is not stored, since setModel gets null; other ids return false.
        android.support.v4.media.session.b_2.a(variable);
        setModel(null);
        return true;
    }
    return false;
  }
  public void setModel(@Nullable SearchModel themeModel) {
    synchronized(this) {
        // ORs the change bit so a pending full invalidation remains.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Takes and zeroes the flags under the lock, so later changes start a new pass.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x3L) != 0) {
        // The hint is cleared before the text and image, all on either bit of mask 0x3.
        this.searchEditText.setHint(null);
        adapters.TextBindingAdapters.setText(this.searchEditText, null);
        adapters.ImageBindingAdapters.setImage(this.imageView, null);
    }
  }
}
