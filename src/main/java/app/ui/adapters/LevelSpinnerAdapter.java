/*
 * Adapter that PowerSpinnerView uses for its popup list of level labels. It keeps its own copy of
 * the labels and the selected index (-1 for none); a tap on a row goes through notifyItemSelected,
 * which updates the index, shows the label in the spinner and then informs the listener.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerInterface;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.List;

import si.alvovel.kobi.kobi.R;

/**
 * The rows of the level spinner's popup: one level label each. A tap selects that level in the
 * spinner.
 */
public final class LevelSpinnerAdapter extends RecyclerView.Adapter<LevelSpinnerAdapter.LevelViewHolder>
        implements PowerSpinnerInterface<String> {

    private final PowerSpinnerView spinnerView;
    private final ArrayList<String> items = new ArrayList<>();
    /**
     * -1 means nothing is selected yet.
     */
    private int index = -1;
    private OnSpinnerItemSelectedListener<String> onSpinnerItemSelectedListener;

    public LevelSpinnerAdapter(PowerSpinnerView spinnerView) {
        this.spinnerView = spinnerView;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public PowerSpinnerView getSpinnerView() {
        return spinnerView;
    }

    @Override
    public OnSpinnerItemSelectedListener<String> getOnSpinnerItemSelectedListener() {
        return onSpinnerItemSelectedListener;
    }

    @Override
    public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener<String> listener) {
        this.onSpinnerItemSelectedListener = listener;
    }

    @Override
    public void setItems(List<? extends String> itemList) {
        // The labels are copied, so later changes to the caller's list show only after setItems
        // runs again; index is not reset.
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Shows the level in the spinner and tells the listener, with the old index and item (or -1
     * and null when nothing was selected before).
     */
    @Override
    public void notifyItemSelected(int index) {
        // getBindingAdapterPosition gives -1 (NO_POSITION) for a row no longer bound to a
        // position, so such a tap is ignored.
        if (index == -1) return;
        int oldIndex = this.index;
        // The index is updated before anyone is told, so getIndex inside the listener already
        // returns the new level.
        this.index = index;
        // Moving from level 0 to level 2 calls the listener with 0, item 0, 2 and item 2; a first
        // choice of level 2 passes -1, null, 2 and item 2.
        spinnerView.notifyItemSelected(index, items.get(index));
        if (onSpinnerItemSelectedListener != null) {
            onSpinnerItemSelectedListener.onItemSelected(oldIndex, oldIndex == -1 ? null : items.get(oldIndex), index, items.get(index));
        }
    }

    /** Closes the spinner's popup. */
    public void dismiss() {
        spinnerView.dismiss();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        // The position is read at tap time rather than bind time, so the right label is chosen
        // after rows have moved.
        holder.itemView.setOnClickListener(v -> notifyItemSelected(holder.getBindingAdapterPosition()));
    }

    static final class LevelViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        LevelViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.level_text);
        }
    }
}
