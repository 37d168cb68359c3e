/*
 * Holds one RecyclerView row built from a RelativeLayoutBinding and caches three child views of
 * its root: a title TextView, a RelativeLayout and a plain View. An adapter can then reach them
 * through the getters without searching the row again.
 */
package app.ui.adapters;

import kotlin.jvm.internal.Intrinsics;

import app.ui.binding.RelativeLayoutBinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
   private final RelativeLayoutBinding binding;
   private TextView titleView;
   private RelativeLayout rootLayout;
   private View detailView;

   public DetailViewHolder(RelativeLayoutBinding binding) {
      super(binding.getRoot());
      Intrinsics.checkNotNullParameter(binding, "binding");
      this.binding = binding;
      // findViewById returns null when the root has no view with that id, so each cached field and
      // its getter may be null and callers should check.
      this.titleView = (TextView)binding.getRoot().findViewById(2131362433);
      this.rootLayout = (RelativeLayout)binding.getRoot().findViewById(2131362431);
      this.detailView = binding.getRoot().findViewById(2131362432);
   }

   public final RelativeLayout getRootLayout() {
      return this.rootLayout;
   }

   public final View getDetailView() {
      return this.detailView;
   }

   public final TextView getTitleView() {
      return this.titleView;
   }
}
