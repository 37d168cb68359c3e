/*
 * Lists fonts, previewing the selected user's name in each typeface. The row at selectedPosition
 * is drawn in black and the others in a resource colour. An optional FontListener gets a click as
 * a signed step away from the previous selection, and the measured size of each bound row once it
 * has been laid out. selectedPosition is shared by bindFont, the click handler and
 * setSelectedPosition. A click updates it without rebinding, while setSelectedPosition redraws
 * every row on the next frame through the RecyclerView saved in onAttachedToRecyclerView.
 */
package app.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.FontSpec;
import app.model.SessionState;
import app.model.UserProfile;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import si.alvovel.kobi.kobi.R;

public final class FontAdapter extends RecyclerView.Adapter {
    /**
     * Treated as possibly null: getItemCount returns 0 and bindFont skips the text and typeface in
     * that case.
     */
    private ArrayList<FontSpec> fonts;
    private final FontListener listener;

    /**
     * Index of the highlighted row; a value outside the list simply leaves no row highlighted.
     */
    private int selectedPosition;
    /**
     * Set in onAttachedToRecyclerView; until then setSelectedPosition only stores the new value
     * and does not redraw.
     */
    private RecyclerView recyclerView;

    public FontAdapter(ArrayList fontList, int selectedPosition,
                       FontListener listener) {
        Intrinsics.checkNotNullParameter(fontList, "newFontList");
        this.listener = listener;
        this.fonts = fontList;
        this.selectedPosition = selectedPosition;
    }

    /**
     * The delta is the clicked row minus the previous selection. With 2 selected, clicking row 5
     * reports +3 and clicking row 0 reports -2. The new position is stored after the listener
     * runs, and rows are recoloured only on their next bind, for example after
     * setSelectedPosition.
     */
    private static final void onFontClicked(FontAdapter fontAdapter, int position, View view) {
        FontListener fontListener = fontAdapter.listener;
        if (fontListener != null) {
            fontListener.onSelectionDelta(position - fontAdapter.selectedPosition);
        }

        fontAdapter.selectedPosition = position;
    }

    /**
     * Falls back to 200 by 50 when the holder has no font name view; otherwise it reports the
     * view's measured size. It runs once per bind.
     */
    private static final void reportMeasuredSize(FontViewHolder holder, FontAdapter fontAdapter) {
        Intrinsics.checkNotNullParameter(holder, "$holder");
        View fontNameView = holder.getFontNameView();
        int measuredWidth = fontNameView != null ? fontNameView.getMeasuredWidth() : 200;
        View fontNameView2 = holder.getFontNameView();
        int measuredHeight = fontNameView2 != null ? fontNameView2.getMeasuredHeight() : 50;
        FontListener fontListener = fontAdapter.listener;
        if (fontListener != null) {
            fontListener.onSizeMeasured(measuredWidth, measuredHeight);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public final ArrayList<FontSpec> getFonts() {
        return this.fonts;
    }

    public void bindFont(FontViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Indexes the list and highlights by the position argument, so both always agree.
        int adapterPosition = position;
        FontSpec fontSpec = null;
        if (this.fonts != null) {
            fontSpec = (FontSpec) this.fonts.get(adapterPosition);
        }

        TextView fontNameView = holder.getFontNameView();
        if (fontNameView != null) {
            if (fontSpec != null) {
                // Preview the font with the selected user's name.
                UserProfile user = SessionState.instance.getSelectedUser();
                String name;
                // Uses an empty name when no user is selected or the selected user has no name, so
                // the row shows no text but still gets the typeface.
                if (user == null || (name = user.getName()) == null) {
                    name = "";
                }
                fontNameView.setText(name);
                fontNameView.setTypeface(fontSpec.loadTypeface(fontNameView.getContext()));
            }
            if (position == this.selectedPosition) {
                fontNameView.setTextColor(Color.BLACK);
            } else {
                // Rows other than the selected one take their colour from a colour resource.
                fontNameView.setTextColor(ContextCompat.getColor(fontNameView.getContext(), 2131099652));
            }
            fontNameView.setOnClickListener(view -> onFontClicked(this, adapterPosition, view));
        }
        View view = (View) holder.getFontNameView();
        if (view != null) {
            // Posting defers the read until after the view has been measured. Read right away in
            // bind, a fresh view would still report 0 by 0.
            view.post(() -> reportMeasuredSize(holder, this));
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131558547, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "from(parent.context).inf\u2026font_item, parent, false)");
        return new FontViewHolder(inflate);
    }

    /**
     * Rebinds everything because changing the selection can recolour any row.
     */
    private static final void refreshAll(FontAdapter fontAdapter) {
        fontAdapter.notifyDataSetChanged();
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Posted because RecyclerView rejects notifyDataSetChanged while it is computing a
            // layout or scrolling.
            recyclerView.post(() -> refreshAll(this));
        }
    }

    @Override
    public int getItemCount() {
        return this.fonts != null ? this.fonts.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because holders come from onCreateViewHolder.
        bindFont((FontViewHolder) viewHolder, position);
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder {
        private TextView fontNameView;

        public FontViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // findViewById may return null, which is why the getter's callers check the view
            // before using it.
            this.fontNameView = itemView.findViewById(R.id.fontName);
        }

        public final TextView getFontNameView() {
            return this.fontNameView;
        }
    }

    /**
     * Receives clicks as a selection delta and per-row measured sizes.
     */
    public interface FontListener {
        void onSelectionDelta(int delta);
        void onSizeMeasured(int width, int height);
    }

    public interface FontPreviewListener {
        void onPositionChanged(int position);
        void onPositionSelected(int position);
    }
}
