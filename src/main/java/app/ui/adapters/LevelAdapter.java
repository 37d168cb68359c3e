/*
 * Shows a list of items as text rows in a RecyclerView and reports taps by position. setItems
 * replaces the backing list and refreshes the whole view. onCreateViewHolder inflates one row
 * layout per holder. onBindViewHolder writes the item at a position into the holder's TextView and
 * attaches a click handler that forwards that position to the optional listener.
 */
package app.ui.adapters;

import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class LevelAdapter extends RecyclerView.Adapter {
   private OnItemClickListener listener;
   /**
    * setItems copies elements into this list rather than keeping the caller's list, so later
    * changes to the passed list do not show until setItems is called again.
    */
   private final ArrayList items;

   public LevelAdapter(OnItemClickListener listener) {
      this.listener = listener;
      this.items = new ArrayList();
   }

   /**
    * With a null listener a tap does nothing.
    */
   private static final void handleItemClick(LevelAdapter adapter, int position, View view) {
      OnItemClickListener listener = adapter.listener;
      if (listener != null) {
         listener.onItemClick(position);
      }

   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   public void onBindViewHolder(LevelAdapter.TextViewHolder holder, final int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      TextView textView = holder.getTextView();
      if (textView != null) {
         // Each item is cast to CharSequence, so the list must hold CharSequence values such as
         // String; any other element fails with ClassCastException when its row is bound.
         textView.setText((CharSequence)this.items.get(position));
      }

      View clickView = holder.getTextView();
      if (clickView != null) {
         // The lambda captures the position passed to this bind, and that is the value reported
         // when the row is tapped.
         clickView.setOnClickListener(view -> handleItemClick(this, position, view));
      }

   }

   @Override
   public LevelAdapter.TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      View mView = LayoutInflater.from(parent.getContext()).inflate(2131558595, parent, false);
      Intrinsics.checkNotNullExpressionValue(mView, "mView");
      return new LevelAdapter.TextViewHolder(mView);
   }

   public final void setItems(ArrayList itemList) {
      Intrinsics.checkNotNullParameter(itemList, "itemList");
      this.items.clear();
      this.items.addAll(itemList);
      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // Bridges the untyped adapter signature to the typed overload, so every holder must be a
      // TextViewHolder created by onCreateViewHolder.
      this.onBindViewHolder((TextViewHolder)holder, position);
   }

   public static final class TextViewHolder extends RecyclerView.ViewHolder {
      private TextView textView;

      public TextViewHolder(View itemView) {
         super(itemView);
         Intrinsics.checkNotNullParameter(itemView, "itemView");
         this.textView = (TextView)itemView.findViewById(2131362464);
      }

      public final TextView getTextView() {
         return this.textView;
      }
   }

   public interface OnItemClickListener {
      void onItemClick(int position);
   }
}
