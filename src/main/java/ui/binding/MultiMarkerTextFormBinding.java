/*
 * Fills a three-text, three-marker row with an image. The constructor locates eight views and
 * binds once, and setModel or setVariable flags a change and schedules a rebind. executeBindings
 * then writes null into every text view and the image. The setters and the pass share dirty bits
 * under this object's lock: 0x1 for a model change and 0x2 for a full invalidation.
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
import model.MultiMarkerModel;

public class MultiMarkerTextFormBinding extends MultiMarkerTextBinding {
  private static final SparseIntArray viewIds;
  static {
    viewIds = new SparseIntArray();
    // All three markers are found by id: the first marker (ViewIds.marker) goes to slot 5, the
    // second to 6 and the third to 7.
    viewIds.put(ViewIds.marker, 5);
    viewIds.put(ViewIds.secondMarker, 6);
    viewIds.put(ViewIds.thirdMarker, 7);
  }
  // views
  @NonNull
  private final RelativeLayout rootLayout;
  @NonNull
  private final ImageView imageView;
  // dirty flag
  private  long dirtyFlags = -1L;
  public MultiMarkerTextFormBinding(@NonNull DataBindingComponent _bindingComponent, @NonNull View _root) {
    // Eight slots: 0 root, 1 image, 2 third text, 3 second text, 4 first text, then the three
    // markers at 5 to 7.
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 8, null, viewIds));
  }
  private MultiMarkerTextFormBinding(DataBindingComponent bindingComponent, View view, Object[] objects) {
    // The text slots run in reverse, with first text at slot 4 and third text at slot 2; any
    // change to the indices must keep this mapping.
    super(bindingComponent, view, 0
        , (TextView) objects[4]
        , (TextMarker) objects[5]
        , (TextMarker) objects[6]
        , (TextMarker) objects[7]
        , (TextView) objects[3]
        , (TextView) objects[2]
        );
    // Clears the tags of the five tag-located views; the three id-located markers keep theirs.
    this.firstText.setTag(null);
    this.secondText.setTag(null);
    this.thirdText.setTag(null);
    this.rootLayout = (RelativeLayout) objects[0];
    this.rootLayout.setTag(null);
    this.imageView = (ImageView) objects[1];
    this.imageView.setTag(null);
    setRootTag(view);
    // Sets bit 0x2 so the first pass always runs.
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
        // For BR.model, setModel is always called with null, so the given object is not kept; any
        // other id returns false.
        android.support.v4.media.session.b_2.a(variable);
        setModel(null);
        return true;
    }
    return false;
  }
  public void setModel(@Nullable MultiMarkerModel themeModel) {
    synchronized(this) {
        // Adds the model bit, keeping any pending 0x2.
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and reset under the lock, so a setter called during the pass queues its own
        // later pass.
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    // Either bit resets all three text views and the image to null.
    if ((dirtyFlags & 0x3L) != 0) {
        adapters.TextBindingAdapters.setText(this.firstText, null);
        adapters.TextBindingAdapters.setText(this.secondText, null);
        adapters.TextBindingAdapters.setText(this.thirdText, null);
        adapters.ImageBindingAdapters.setImage(this.imageView, null);
    }
  }
}
