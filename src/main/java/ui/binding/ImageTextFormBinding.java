/*
 * Binds an image-and-title row to an ItemModel. The constructor locates three views and binds
 * once, and setItem or setVariable stores the item, marks it dirty and schedules a rebind.
 * executeBindings then writes the item's title into the title view. Dirty bits held under this
 * object's lock link the setters to the pass: 0x1 for an item change and 0x2 for a full
 * invalidation.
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
import carbon.widget.LinearLayout;
import carbon.widget.TextView;
import model.ItemModel;

public class ImageTextFormBinding extends ImageTextBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // The image view is the only view found by id; it lands in slot 2, after the layout at 0 and
    // the title at 1.
    viewIds.put(ViewIds.image, 2);
  }
  // views
  @NonNull
  private final LinearLayout layout;
  // dirty flag
  private  long dirtyFlags = -1L;
  public ImageTextFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 3, null, viewIds));
  }
  private ImageTextFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    super(bindingComponent, view, 0
        , (ImageView) objects[2]
        , (TextView) objects[1]
        );
    // Clears only the views located by tag; the image view, reached by id, keeps its tag.
    this.titleView.setTag(null);
    this.layout = (LinearLayout) objects[0];
    this.layout.setTag(null);
    setRootTag(view);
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
        // Assigns instead of ORing, so any pending bits are replaced by the full-invalidation bit.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(final int variableId, final Object variable) {
    if (BR.model == variableId) {
        // The cast throws ClassCastException for a non-ItemModel value; null passes through as a
        // cleared item.
        setItem((ItemModel) variable);
        return true;
    }
    return false;
  }
  public void setItem(@Nullable ItemModel item) {
    // The item is stored before the dirty bit is set, so a pass triggered by this call sees the
    // new item.
    this.item = item;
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
    // Read once into a local, so the null check and getTitle use the same reference.
    ItemModel item = this.item;
    java.lang.CharSequence title = null;
    if ((dirtyFlags & 0x3L) != 0) {

        // A null item leaves title null, and that null is still passed to setText.
        if (item != null) {
            title = item.getTitle();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.titleView, title);
    }
  }
}
