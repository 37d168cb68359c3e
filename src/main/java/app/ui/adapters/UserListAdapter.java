/*
 * Shows BookCollection entries as rows with a title, a count, a version label and a cover, and
 * passes the tapped collection to an OnUserClickListener. The context is held weakly and read
 * again for resources at bind time. Covers are cached on each book's icon field. The first bind
 * shows the default drawable and asks CoverCache to load the cover by the book's name, and the
 * callback stores the result on the book and sets it on the row if that row still shows the same
 * book. Later binds use the cached icon directly.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.firestore.CoverCache;
import app.model.BookCollection;
import kotlin.Unit;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

public class UserListAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so the adapter does not keep the context alive; every use calls get() and needs
     * the context to still exist.
     */
    WeakReference contextRef;
    private final OnUserClickListener listener;
    private final ArrayList users;
    /**
     * Read once from the resource array in the constructor.
     */
    int[] colors;

    public UserListAdapter(Context context, OnUserClickListener onUserClickListener, ArrayList arrayList) {
        this.contextRef = new WeakReference<>(context);
        this.users = arrayList;
        this.listener = onUserClickListener;
        this.colors = ((Context) contextRef.get()).getResources().getIntArray(2130903040);
    }



    /**
     * Returns Unit.INSTANCE because the load callback is a Kotlin function type. A null drawable
     * leaves the default cover showing and the icon unset, so the next bind tries the load again.
     */
    private static final Unit onCoverLoaded(BookCollection book, UserViewHolder holder, Drawable drawable) {
        if (drawable != null) {
            book.icon = drawable;
            // The holder may have been recycled for another row by the time loading finishes, so
            // the cover is only set if it is still bound to this book.
            if (holder.avatarView.getTag() == book) holder.avatarView.setImageDrawable(drawable);
        }
        return Unit.INSTANCE;
    }


    private void notifyUserClicked(BookCollection book, View view) {
        if (listener != null) listener.onUserClick(book);

    }

    public void bindUser(UserViewHolder holder, int position) {
        BookCollection book = (BookCollection) users.get(position);
        // The tag is set before any load starts, so the identity check in onCoverLoaded compares
        // against the latest book bound to this row.
        holder.avatarView.setTag(book);
        holder.nameView.setText(book.title);
        String points = "" + book.index;
        // The legacy book database shows the book's index; otherwise the count of visible books is
        // shown.
        if (!RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            points = "" + book.countVisibleBooks();
        }
        holder.pointsView.setText(points);
        // The label is a resource string, a space and the version, for example version 3 gives
        // "<label> 3".
        String level = ((Context) contextRef.get()).getResources().getString(2131886549) + " " + book.version;
        holder.levelView.setText(level);
        // Versions below 1 hide the label with INVISIBLE, which keeps its space so the row layout
        // does not shift.
        if (book.version < 1) {
            holder.levelView.setVisibility(View.INVISIBLE);
        } else {
            holder.levelView.setVisibility(View.VISIBLE);
        }

        holder.itemRootView.setOnClickListener(view -> notifyUserClicked(book, view));
        if (book.icon != null) {
            holder.avatarView.setImageDrawable(book.icon);
        } else {
            // Show the default cover until the real one has loaded.
            CoverCache coverCache = CoverCache.instance;
            Drawable d = coverCache.getDefaultDrawable();
            holder.avatarView.setImageDrawable(d);
            // Each bind of a book that has no icon yet starts another load; the result arrives as
            // an untyped value and is cast to Drawable.
            coverCache.loadCover((Context) contextRef.get(), book.name, bound -> onCoverLoaded(book, holder, (Drawable) bound));
        }
    }

    /**
     * Public fields found once per inflated row and read directly by bindUser and onCoverLoaded.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public TextView levelView;
        public TextView nameView;
        public TextView pointsView;
        public ConstraintLayout itemRootView;
        public ShapeableImageView avatarView;

        public UserViewHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.nameView);
            this.pointsView = itemView.findViewById(R.id.pointsView);
            this.levelView = itemView.findViewById(R.id.levelView);
            this.avatarView = itemView.findViewById(R.id.userImage);
            this.itemRootView = itemView.findViewById(R.id.listItem);
        }
    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131558518, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because holders come from onCreateViewHolder.
        bindUser((UserViewHolder) holder, position);
    }

    /**
     * Implemented by the owner of the list to react to a tapped collection.
     */
    public interface OnUserClickListener {
        void onUserClick(BookCollection book);

    }
}
