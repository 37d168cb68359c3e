/*
 * Shows the selected user's reading history as two-sided cards. loadSessions folds that user's
 * sessions into one BookProgress per book title, sorts them most recent first and may cut the list
 * to maxItems. bindItem fills both faces of a card and loads its cover asynchronously through
 * CoverCache, using the view tag to ignore covers that arrive for a recycled holder. Tapping a
 * card's front closes any other open card and turns this one over; tapping its back turns it back.
 * The selected flag on each BookProgress records which card shows its back, so a rebind restores
 * the right face. Both action buttons hand the item to ReadItemListener.onRemoveRead.
 */
package app.ui.adapters;

import si.alvovel.kobi.kobi.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.model.Book;
import app.model.BookListItem;
import app.model.BookProgress;
import app.model.Session;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;

import app.ui.UiUtils;

import app.firestore.CoverCache;

import types.BookType;

import androidx.core.math.MathUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class ReadsAdapter extends RecyclerView.Adapter
{
    /**
     * Receives the BookProgress whose action button was tapped; both action buttons call it.
     */
    public interface ReadItemListener
    {
        void onRemoveRead(BookProgress store);
    }

    public enum AnimationStyle { FADE, FLIP }

    /**
     * One entry per distinct book title, in display order, so list index equals adapter position.
     */
    private ArrayList<BookProgress> items;
    /**
     * Zero or less disables the limit applied in loadSessions.
     */
    private final int maxItems;
    private ReadItemListener listener;
    /**
     * Null until the adapter is attached; until then refreshPending does nothing.
     */
    private RecyclerView recyclerView;
    /**
     * Fixed to FLIP, so bindItem's reset of alpha and rotation covers the flip's leftovers.
     */
    private final AnimationStyle animationStyle = AnimationStyle.FLIP;
    /**
     * Milliseconds per animation step. A FLIP runs two steps in sequence, 200 ms to edge-on and
     * 200 ms back, so about 400 ms in all.
     */
    private final long animationDuration = 200;
    /**
     * Set only by loadSessions when it dropped books beyond maxItems.
     */
    private boolean truncated;

    public ReadsAdapter(ReadItemListener delegate, int maxItems)
    {
        listener = delegate;
        this.maxItems = maxItems;

        items = new ArrayList();
        // Items are read from SessionState once, here in the constructor.
        loadSessions();
    }

    // Flips every other selected card back to its front side
    private void refreshPending()
    {
        // The counter follows list order, which equals adapter position. An off-screen row has no
        // holder, so only its flag is cleared, and its next bind shows the front.
        if (recyclerView != null) {
            int position = 0;
            for (BookProgress item : items) {
                RecyclerView.ViewHolder myHolder = null;
                if (recyclerView != null) {
                    myHolder = recyclerView.findViewHolderForAdapterPosition(position);
                }
                if (item.isSelected()) {
                    if (myHolder != null) {
                        flipToFront((ReadViewHolder) myHolder, position);
                    }
                    item.setSelected(false);
                }
                position++;
            }
        }
    }

    private void flipToBack(ReadViewHolder holder)
    {
        // If the back is already showing, a repeated tap neither restarts the animation nor closes
        // other cards.
        if (holder.getBackLayout().getVisibility() == View.VISIBLE) return;
        // Closes any other open card first. This card is not yet selected, because onFrontClick
        // sets the flag only after this call.
        refreshPending();
        switch (animationStyle) {

            // The back fades in from alpha 0 while the front fades out; the front stays VISIBLE at
            // alpha 0.
            case FADE -> {
                holder.getBackLayout().setVisibility(View.VISIBLE);
                holder.getBackLayout().setAlpha(0f);
                holder.getBackLayout().animate().alpha(1f).setDuration(animationDuration);
                holder.getFrontLayout().animate().alpha(0f).setDuration(animationDuration);
            }
            case FLIP -> {
                // Pre-rotating the back to −90 keeps it edge-on and unseen while it is VISIBLE,
                // until the front has turned away.
                holder.getBackLayout().setRotationX(-90f);
                holder.getBackLayout().setVisibility(View.VISIBLE);
                final ReadViewHolder myHolder = holder;
                holder.getFrontLayout().animate()
                        .rotationX(90f)
                        .setDuration(animationDuration)
                        .withEndAction(() -> {
                            myHolder.getBackLayout().setVisibility(View.VISIBLE);
                            myHolder.getFrontLayout().setVisibility(View.INVISIBLE);
                            myHolder.getBackLayout().animate()
                                    .rotationX(0f)
                                    .setDuration(animationDuration);
                        });
            }
        }
    }

    private void flipToFront(ReadViewHolder holder, int position)
    {
        // Returns early only when the front is showing and the back is hidden, meaning the card
        // already shows its front.
        if (holder.getFrontLayout().getVisibility() == View.VISIBLE && holder.getBackLayout().getVisibility() != View.VISIBLE)
            return;
        switch (animationStyle) {
            case FADE -> {
                holder.getBackLayout().animate().alpha(0f).setDuration(animationDuration);
                final ReadViewHolder myHolder = holder;
                final int myPosition = position;
                holder.getFrontLayout().animate()
                        .alpha(1f)
                        .setDuration(animationDuration)
                        .withEndAction(() -> {
                            myHolder.getBackLayout().setVisibility(View.INVISIBLE);
                            items.get(myPosition).setSelected(false);
                            notifyItemChanged(myPosition);
                        });
            }
            case FLIP -> {
                final int myPosition = position;
                final ReadViewHolder myHolder = holder;
                // This mirrors flipToBack: the back turns to −90, then the front, pre-set to 90,
                // turns to 0.
                holder.getBackLayout().animate()
                        .rotationX(-90f)
                        .setDuration(animationDuration)
                        .withEndAction(() -> {
                            myHolder.getFrontLayout().setRotationX(90f);
                            myHolder.getFrontLayout().setVisibility(View.VISIBLE);
                            myHolder.getBackLayout().setVisibility(View.INVISIBLE);
                            myHolder.getFrontLayout().animate()
                                    .rotationX(0f)
                                    .setDuration(animationDuration);
                            // Uses the position captured at bind time, so the flag of the item
                            // bound there is cleared and that row is rebound.
                            items.get(myPosition).setSelected(false);
                            notifyItemChanged(myPosition);
                        });
            }
        }
    }

    /**
     * Linear scan that returns the first item with an equal title, or null. Objects.equals lets
     * two null titles match.
     */
    private BookProgress findByTitle(String title) {
        for (BookProgress item : items) {
            if (Objects.equals(item.getBookTitle(), title)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Kotlin Function1 passed to CoverCache.loadCover: invoke casts its argument to a Drawable and
     * returns Unit.
     */
    static final class CoverLoadCallback extends Lambda implements Function1 {
        private final ReadViewHolder holder;
        private final BookProgress progress;

        CoverLoadCallback(ReadViewHolder holder, BookProgress progress) {
            super(1);
            this.holder = holder;
            this.progress = progress;
        }

        private void onCoverLoaded(Drawable drawable)
        {
            // A holder rebound to another book before the cover arrived is left as it is.
            if (holder.getCover().getTag() != progress) return;
            // A null result falls back to the shared default cover and shows the book-type icon.
            // Either way the drawable shown is also stored on the BookProgress.
            if (drawable != null) {
                holder.getCover().setImageDrawable(drawable);
                holder.getBookTypeIcon().setVisibility(View.GONE);
                progress.setIcon(drawable);
            } else {
                Drawable defaultDrawable = CoverCache.instance.getDefaultDrawable();
                holder.getCover().setImageDrawable(defaultDrawable);
                holder.getBookTypeIcon().setVisibility(View.VISIBLE);
                progress.setIcon(defaultDrawable);
            }
        }

        @Override
        public Object invoke(Object drawable) {
            onCoverLoaded((Drawable) drawable);
            return Unit.INSTANCE;
        }
    }

    private void onFrontClick(ReadViewHolder holder, int position, View view)
    {
        // The card's front layout is tapped, so this flips it to its back.
        flipToBack(holder);
        // Marked selected after flipToBack, because flipToBack's refreshPending clears every
        // selected flag, this card's included.
        items.get(position).setSelected(true);
    }

    private void onBackClick(ReadsAdapter.ReadViewHolder holder, int position, View view)
    {
        flipToFront(holder, position);
    }

    private void onFirstActionClick(BookProgress pData, View view)
    {
        // Same call as the second button: both actions report the card's item for removal.
        listener.onRemoveRead(pData);
    }

    private void onSecondActionClick(BookProgress pData, View view)
    {
        listener.onRemoveRead(pData);
    }

    /**
     * Holds the views of both card faces. The front and back layouts live in one item view and are
     * swapped by visibility and rotation.
     */
    public static final class ReadViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout frontLayout;
        private final ConstraintLayout backLayout;
        private final TextView title;
        private final TextView readingLevel;
        private final TextView wordCount;
        private final TextView wordCountLabel;
        private final ImageView finishedIconBgFront;
        private final ImageView finishedIconFront;
        private final ShapeableImageView bookCover;
        private final ImageView bookTypeIcon;
        private final RoundCornerProgressBar progressBar;
        private final ImageView finishedIconBgBack;
        private final ImageView finishedIconBack;
        private final TextView wordsPerMinute;
        private final ImageView buddyImage;
        private final TextView readingTime;
        private final TextView readingTimeLabel;
        private final Button actionButton;
        private final Button actionButton2;
        private final ImageView actionArrow;
        private final TextView bookRemovedLabel;

        public ReadViewHolder(View itemView)
        {
            super(itemView);

            this.frontLayout = itemView.findViewById(R.id.myReadsFront);
            this.backLayout = itemView.findViewById(R.id.myReadsBack);
            this.title = itemView.findViewById(R.id.bookTitle);
            this.wordCount = itemView.findViewById(R.id.wordCount);
            this.wordCountLabel = itemView.findViewById(R.id.wordCountLabel);
            this.readingLevel = itemView.findViewById(R.id.readingLevel);
            this.finishedIconBgFront = itemView.findViewById(R.id.finishedBookIconBgFront);
            this.finishedIconFront = itemView.findViewById(R.id.finishedBookIconFront);
            this.bookCover = itemView.findViewById(R.id.bookCover);
            this.bookTypeIcon = itemView.findViewById(R.id.bookTypeIcon);
            this.progressBar = itemView.findViewById(R.id.readingProgressBar);
            this.finishedIconBgBack = itemView.findViewById(R.id.finishedBookIconBgBack);
            this.finishedIconBack = itemView.findViewById(R.id.finishedBookIconBack);
            this.wordsPerMinute = itemView.findViewById(R.id.wordsPerMinute);
            this.buddyImage = itemView.findViewById(R.id.buddyImage);
            this.readingTime = itemView.findViewById(R.id.readingTime);
            this.readingTimeLabel = itemView.findViewById(R.id.readingTimeLabel);
            this.actionButton = itemView.findViewById(R.id.actionButton);
            this.actionButton2 = itemView.findViewById(R.id.actionButton2);
            this.actionArrow = itemView.findViewById(R.id.actionButtonArrow);
            this.bookRemovedLabel = itemView.findViewById(R.id.bookRemovedLabel);
        }

        public final Button getActionButton() {
            return actionButton;
        }

        public final Button getActionButton2() {
            return actionButton2;
        }

        public final ImageView getActionArrow() {
            return actionArrow;
        }

        public final ConstraintLayout getBackLayout() {
            return backLayout;
        }

        public final ShapeableImageView getCover() {
            return bookCover;
        }

        public final TextView getBookRemovedLabel() {
            return bookRemovedLabel;
        }

        public final TextView getTitle() {
            return title;
        }

        public final ImageView getBookTypeIcon() {
            return bookTypeIcon;
        }

        public final ImageView getBuddyImage() {
            return buddyImage;
        }

        public final ImageView getFinishedIconBack() {
            return finishedIconBack;
        }

        public final ImageView getFinishedIconBgBack() {
            return finishedIconBgBack;
        }

        public final ImageView getFinishedIconBgFront() {
            return finishedIconBgFront;
        }

        public final ImageView getFinishedIconFront() {
            return finishedIconFront;
        }

        public final ConstraintLayout getFrontLayout() {
            return frontLayout;
        }

        public final TextView getReadingLevel() {
            return readingLevel;
        }

        public final RoundCornerProgressBar getProgressBar() {
            return progressBar;
        }

        public final TextView getWordsPerMinute() {
            return wordsPerMinute;
        }

        public final TextView getReadingTime() {
            return readingTime;
        }

        public final TextView getReadingTimeLabel() {
            return readingTimeLabel;
        }

        public final TextView getWordCount() {
            return wordCount;
        }

        public final TextView getWordCountLabel() {
            return wordCountLabel;
        }
    }

    // Groups the selected user's sessions per book title
    private void loadSessions()
    {
        UserProfile selectedUser = SessionState.instance.getSelectedUser();
        // With no selected user, or a user without sessions, the list stays empty.
        ArrayList<Session> sessions = selectedUser != null ? selectedUser.getSessions() : null;
        if (sessions == null) sessions = new ArrayList<>();
        // Sessions with the same title are merged into the first BookProgress created for that
        // title, in session order.
        for (Session session : sessions) {
            BookProgress myData = findByTitle(session.getBookTitle());
            if (myData != null) {
                myData.addSession(session);
            } else {
                myData = new BookProgress(session);
                items.add(myData);
            }
        }

        List list = items;
        // Sorting runs only when there are at least two books, using ReadsComparator.
        if (list.size() > 1) {
            CollectionsKt.sortWith(list, new ReadsComparator());
        }

        // For example, maxItems 5 with 8 books keeps the 5 most recently read and sets truncated,
        // while maxItems 0 keeps all 8.
        if (maxItems > 0 && items.size() > maxItems) {
            Collection col = CollectionsKt.take(items, maxItems);
            items = new ArrayList(col);
            truncated = true;
        }
    }

    // Most recently read first
    public static final class ReadsComparator implements Comparator {
        @Override
        public final int compare(Object first, Object second) {
            // The arguments are swapped to give descending order. compareValues ranks null below
            // any value, so books with no last-read time come last.
            return ComparisonsKt.compareValues(((BookProgress) second).getLastReadTime(),
                    ((BookProgress) first).getLastReadTime());
        }
    }

    public final boolean isTruncated() {
        return truncated;
    }

    /**
     * Sets every view state on both faces each time, because holders are recycled between books.
     */
    public void bindItem(final ReadViewHolder holder, final int position) {
        final BookProgress progress = items.get(position);
        final Context context = holder.getReadingLevel().getContext();

        UserProfile selectedUser = SessionState.instance.getSelectedUser();
        // Defaults to buddy 0 when no user is selected; it picks both the progress-bar colour and
        // the avatar.
        int buddy = selectedUser != null ? selectedUser.getBuddyIndex() : 0;
        int avatarColor = ThemeUtils.resolveColor(holder.getTitle().getContext(), buddy);

        holder.getTitle().setText(UiUtils.stripHtmlTags(progress.getBookTitle()));
        holder.getWordCount().setText(String.valueOf(progress.getWordCount()));
        // The label shows only for 1 to 998 pages and is hidden otherwise.
        if (1 <= progress.getPages() && progress.getPages() < 999) {
            String s = context.getResources().getString(2131886549);
            holder.getReadingLevel().setText(s + " " + progress.getPages());
            holder.getReadingLevel().setVisibility(View.VISIBLE);
        } else {
            holder.getReadingLevel().setVisibility(View.INVISIBLE);
        }

        // Cover name order is the book-list subtitle, then the book's small cover name, then
        // characters + "_small.png". For example, a value of 12 with neither source gives
        // "12_small.png".
        String imageName = progress.getCharacters() + "_small.png";
        if (progress.getBookInfo() != null) {
            BookListItem bookInfo = progress.getBookInfo();
            String str = bookInfo == null ? null : bookInfo.subtitle;
            if (str == null) str = progress.getCharacters() + "_small.png";
            imageName = str;
        } else if (progress.getBook() != null) {
            Book book = progress.getBook();
            String str = book == null ? null : book.coverSmallName;
            if (str == null) str = progress.getCharacters() + "_small.png";
            imageName = str;
        }

        CoverCache coverCache = CoverCache.instance;
        // Tagging before the load lets CoverLoadCallback reject a result if this holder is rebound
        // to another book first.
        holder.getCover().setTag(progress);
        coverCache.loadCover(context, imageName, new ReadsAdapter.CoverLoadCallback(holder, progress));

        // A card counts as finished when maxLevel exceeds 1 or it is completed. Finished cards
        // show the finished icons on both faces and hide the progress bar.
        if (progress.getMaxLevel() > 1 || progress.isCompleted()) {
            holder.getFinishedIconBgBack().setVisibility(View.VISIBLE);
            holder.getFinishedIconBgFront().setVisibility(View.VISIBLE);
            holder.getFinishedIconFront().setVisibility(View.VISIBLE);
            holder.getFinishedIconBack().setVisibility(View.VISIBLE);
            holder.getProgressBar().setVisibility(View.INVISIBLE);
        } else {
            holder.getFinishedIconBgBack().setVisibility(View.INVISIBLE);
            holder.getFinishedIconBgFront().setVisibility(View.INVISIBLE);
            holder.getFinishedIconFront().setVisibility(View.INVISIBLE);
            holder.getFinishedIconBack().setVisibility(View.INVISIBLE);
            holder.getProgressBar().setVisibility(View.VISIBLE);
        }

        // This branch doesn't touch the bar's visibility, so a finished card's bar stays hidden.
        // For example, wordCount 500 with pageTurns 620 clamps to 500, a full bar.
        if (progress.getWordCount() > 0) {
            // Words read out of the book's words, clamped to the range 0 to wordCount.
            float value = MathUtils.clamp(progress.getPageTurns(),
                    0f, progress.getWordCount());
            holder.getProgressBar().setMax(progress.getWordCount());
            holder.getProgressBar().setProgress(value);
            holder.getWordCount().setVisibility(View.VISIBLE);
            holder.getWordCountLabel().setVisibility(View.VISIBLE);
        } else {
            holder.getProgressBar().setVisibility(View.INVISIBLE);
            holder.getWordCount().setVisibility(View.INVISIBLE);
            holder.getWordCountLabel().setVisibility(View.INVISIBLE);
        }

        // IMPORT and GENERATED share one drawable id.
        switch (progress.getBookType()) {
            case OCR -> holder.getBookTypeIcon().setImageDrawable(ResourcesCompat
                    .getDrawable(context.getResources(), 2131230998, null));
            case IMPORT -> holder.getBookTypeIcon().setImageDrawable(ResourcesCompat.getDrawable(
                    context.getResources(), 2131230984, null));
            case IMPORT_LOCAL -> holder.getBookTypeIcon().setImageDrawable(ResourcesCompat.getDrawable(
                    context.getResources(), 2131231073, null));
            case GENERATED -> holder.getBookTypeIcon().setImageDrawable(ResourcesCompat.getDrawable(
                    context.getResources(), 2131230984, null));
        }

        holder.getProgressBar().setProgressColor(avatarColor);

        int wpm = progress.getPagesPerMinute();
        // Only rates from 6 to 119 are shown; anything else shows "- -".
        if (wpm > 5 && wpm < 120) {
            holder.getWordsPerMinute().setText(String.valueOf(wpm));
        } else {
            holder.getWordsPerMinute().setText("- -");
        }

        holder.getBuddyImage().setImageDrawable(ThemeUtils.getAvatarDrawable(context, buddy,
                ThemeUtils.AvatarStyle.NO_QUESTION));

        int readingTime = progress.getMinutes();
        holder.getReadingTime().setText(String.valueOf(readingTime));
        // Zero minutes hides both the time and its label.
        if (readingTime < 1) {
            holder.getReadingTime().setVisibility(View.INVISIBLE);
            holder.getReadingTimeLabel().setVisibility(View.INVISIBLE);
        } else {
            holder.getReadingTime().setVisibility(View.VISIBLE);
            holder.getReadingTimeLabel().setVisibility(View.VISIBLE);
        }

        // Shown first because only the last branch below hides it. Library books show the first
        // action when completed and the second action with a tinted arrow otherwise. A non-library
        // IMPORT book with characters above 0 shows the first action. Any other book shows only
        // the removed label.
        holder.getActionArrow().setVisibility(View.VISIBLE);
        if (progress.isFromLibrary()) {
            if (progress.isCompleted()) {
                holder.getActionButton().setText(context.getString(2131886164));
                holder.getActionButton().setVisibility(View.VISIBLE);
                holder.getActionButton2().setVisibility(View.INVISIBLE);
                holder.getBookRemovedLabel().setVisibility(View.INVISIBLE);
            } else {
                holder.getActionButton().setVisibility(View.INVISIBLE);
                holder.getBookRemovedLabel().setVisibility(View.INVISIBLE);
                holder.getActionButton2().setVisibility(View.VISIBLE);
                holder.getActionArrow().setImageTintList(ColorStateList.valueOf(ResourcesCompat
                        .getColor(context.getResources(), 2131099654, null)));
            }
        } else {
            if (progress.getBookType() == BookType.IMPORT && progress.getCharacters() > 0) {
                holder.getActionButton().setText(context.getString(2131886164));
                holder.getActionButton().setVisibility(View.VISIBLE);
                holder.getActionButton2().setVisibility(View.INVISIBLE);
                holder.getBookRemovedLabel().setVisibility(View.INVISIBLE);
            } else {
                holder.getActionButton().setVisibility(View.INVISIBLE);
                holder.getActionButton2().setVisibility(View.INVISIBLE);
                holder.getActionArrow().setVisibility(View.INVISIBLE);
                holder.getBookRemovedLabel().setVisibility(View.VISIBLE);
            }
        }

        // Restores the face recorded by the selected flag without animation, and clears the alpha
        // and rotation left by earlier animations.
        if (progress.isSelected()) {
            holder.getBackLayout().setVisibility(View.VISIBLE);
            holder.getBackLayout().setAlpha(1f);
            holder.getBackLayout().setRotationX(0f);
            holder.getFrontLayout().setVisibility(View.INVISIBLE);
        } else {
            holder.getBackLayout().setVisibility(View.INVISIBLE);
            holder.getFrontLayout().setVisibility(View.VISIBLE);
            holder.getFrontLayout().setAlpha(1f);
            holder.getFrontLayout().setRotationX(0f);
        }

        // Each listener captures this bind's holder, position and item; every rebind replaces
        // them.
        holder.getFrontLayout().setOnClickListener(view -> onFrontClick(holder, position, view));
        holder.getBackLayout().setOnClickListener(view -> onBackClick(holder, position, view));
        holder.getActionButton().setOnClickListener(view -> onFirstActionClick(progress, view));
        holder.getActionButton2().setOnClickListener(view -> onSecondActionClick(progress, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ReadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one row for each card; the front and back are found in it by ReadViewHolder.
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(2131558653, parent, false);
        return new ReadViewHolder(inflate);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for refreshPending, which looks up on-screen holders by adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder active, final int position) {
        bindItem((ReadsAdapter.ReadViewHolder) active, position);
    }
}
