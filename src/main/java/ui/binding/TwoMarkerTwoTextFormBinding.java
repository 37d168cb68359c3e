/*
 * Fills a two-marker, two-text row with an image. Six views are located at construction, and
 * setModel or setVariable flags a change and schedules a rebind. executeBindings then writes null
 * into both text views and the image. Dirty bits under this object's lock carry the shared state:
 * 0x1 marks a model change and 0x2 a full invalidation.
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
import carbon.widget.TextMarker;
import carbon.widget.TextView;
import model.TwoMarkerModel;

public class TwoMarkerTwoTextFormBinding extends TwoMarkerTwoTextBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // Both markers are found by id: the first marker (ViewIds.marker) goes to slot 4 and the
    // second to slot 5.
    viewIds.put(ViewIds.marker, 4);
    viewIds.put(ViewIds.secondMarker, 5);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final ImageView imageView;
  // dirty flag
  private  long dirtyFlags = -1L;
  public TwoMarkerTwoTextFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    // Six slots: 0 root, 1 image, 2 second text, 3 first text, 4 and 5 the markers.
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 6, null, viewIds));
  }
  private TwoMarkerTwoTextFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    // The text slots are reversed, with first text at slot 3 and second text at slot 2; index
    // edits must keep this pairing.
    super(bindingComponent, view, 0
        , (TextMarker) objects[4]
        , (TextMarker) objects[5]
        , (TextView) objects[3]
        , (TextView) objects[2]
        );
    // Clears the tags of the four tag-located views; both id-located markers keep theirs.
    this.firstText.setTag(null);
    this.secondText.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    this.imageView = (ImageView) objects[1];
    this.imageView.setTag(null);
    setRootTag(view);
    // Sets bit 0x2 so one pass runs before any model is given.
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
        // Pending bits are overwritten with 0x2, not merged.
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(final int variableId, final Object variable) {
    if (BR.model == variableId) {
        // BR.model calls setModel with null, so the passed object is not kept; any other id
        // returns false.
        android.support.v4.media.session.b_2.a(variable);
        setModel(null);
        return true;
    }
    return false;
  }
  public void setModel(@Nullable TwoMarkerModel themeModel) {
    synchronized(this) {
        // ORs 0x1 so a pending 0x2 is kept.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and clear under the lock, so a concurrent change starts another pass.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    // Either bit resets both texts and the image to null.
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.firstText, null);
        adapters.TextBindingAdapters.setText(this.secondText, null);
        adapters.ImageBindingAdapters.setImage(this.imageView, null);
    }
  }
}
