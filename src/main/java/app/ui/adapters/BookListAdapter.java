/*
 * Shows a list of book cards, with optional ad and import/OCR/local-import cards, in a
 * RecyclerView, laid out as a horizontal row, a fixed list or a grid. The constructor builds
 * displayedItems from allBooks and appends extra cards; getItemViewType, onCreateViewHolder and
 * onBindViewHolder all key on the item kind's code to pick layout, holder and binding. The Filter
 * rebuilds displayedItems from allBooks by category, search text and library id, then refreshes
 * the view. Clicks and finished cover loads flow back through ActionListener and the static cover
 * callbacks, which tag-check the holder before drawing.
 */
package app.ui.adapters;

import kotlin.Unit;

import app.books.LibraryFragment2;
import app.firestore.AnalyticsTracker;
import app.firestore.CoverCache;
import app.firestore.OnlineLibrary2;
import app.firestore.PurchaseStatus;
import app.model.BookListItem;
import app.model.BorderColors;
import app.ui.LocaleHelper;
import app.ui.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

public class BookListAdapter extends RecyclerView.Adapter implements Filterable
{

    /**
     * Library id the list is restricted to; 0 means no restriction, both in filterByLibrary and in
     * the filter's per-item checks.
     */
    public int libraryId = 0;

    /**
     * The GRID modes restrict the initial list by libraryId, the other modes do not;
     * LINEAR_NO_SCROLL, GRID_NO_IMPORT_BUTTONS and LINEAR_SCROLL_NO_IMPORT_BUTTONS never get extra
     * cards appended, and applyItemWidth sizes items only in the grid, no-scroll and
     * no-import-button scroll modes.
     */
    public enum LayoutMode {
        LINEAR_SCROLL_LARGE_FIRST, LINEAR_SCROLL, LINEAR_SCROLL_NO_IMPORT_BUTTONS, LINEAR_NO_SCROLL, GRID, GRID_NO_IMPORT_BUTTONS
    }

    /**
     * Only ONLINE_LIB_ALL, ONLINE_LIB_MAIN, ONLINE_LIB_COLLECTION and SUGGESTED show the pin icons
     * on book cards.
     */
    public enum BookListSource { BOOKSHELF, SUGGESTED, ONLINE_LIB_MAIN, ONLINE_LIB_ALL, ONLINE_LIB_COLLECTION, NEW_USER_BOOKS }

    LayoutMode layoutMode;
    BookListSource listSource;
    /**
     * Held weakly, so the adapter alone does not keep the Context alive; every use dereferences it
     * with get().
     */
    WeakReference contextRef;
    /**
     * Used only by applyItemWidth to split the screen width into columns, so it must be above 0 in
     * the grid and no-scroll modes.
     */
    int columnCount;

    /**
     * What the RecyclerView shows: the library-filtered books plus any appended extra cards; it is
     * replaced, not edited, by the filter.
     */
    private ArrayList displayedItems;
    /**
     * The caller's list itself, not a copy; every filter pass starts again from it, so later
     * changes to that list show up on the next filter.
     */
    private ArrayList allBooks;
    private boolean hideBorders;
    private ActionListener listener;
    private RecyclerView recyclerView;

    /**
     * The items list holds item kinds, not items; each kind becomes a new BookListItem placed
     * after the books.
     */
    public BookListAdapter(Context context, ActionListener listener, ArrayList books,
                           LayoutMode mode, BookListSource listSource, int columnCount,
                           ArrayList items, int libraryId, boolean hideBorders)
    {
        super();
        this.contextRef = new WeakReference(context);
        this.layoutMode = mode;
        this.listSource = listSource;
        this.libraryId = libraryId;
        this.hideBorders = hideBorders;
        this.allBooks = books;

        // For non-grid modes filterByLibrary with 0 returns books unchanged, so this is a plain
        // copy; wrapping in a new ArrayList keeps additions below out of allBooks.
        if (layoutMode != LayoutMode.GRID && layoutMode != LayoutMode.GRID_NO_IMPORT_BUTTONS)
            displayedItems = new ArrayList(filterByLibrary(books, 0));
        else
            displayedItems = new ArrayList(filterByLibrary(books, this.libraryId));

        // Extra cards are appended in the order given by items, so they always sit after every
        // book.
        if (layoutMode != LayoutMode.LINEAR_NO_SCROLL && layoutMode != LayoutMode.GRID_NO_IMPORT_BUTTONS
                && layoutMode != LayoutMode.LINEAR_SCROLL_NO_IMPORT_BUTTONS)
        {
            for (BookListItem.ItemKind itemKind : (ArrayList<BookListItem.ItemKind>) items)
            {
                displayedItems.add(new BookListItem(itemKind));
            }
        }

        this.listener = listener;
        this.columnCount = columnCount;
    }

    /**
     * Returns the same list the constructor received, not a copy.
     */
    public ArrayList getAllBooks()
    {
        return allBooks;
    }

    /**
     * Book cards and the import, OCR and local-import buttons all report through onBookClicked;
     * the ad card calls onListRefreshed, which does nothing unless the listener overrides it.
     */
    public interface ActionListener
    {
        void onBookClicked(BookListItem bookinfo);
        default void onListRefreshed() { }
    }

    @Override
    public int getItemCount()
    {
        return displayedItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        BookListItem bookItem = (BookListItem) displayedItems.get(position);
        // The view type is the item kind's code; onCreateViewHolder and onBindViewHolder switch on
        // the same numbers: 0 book card, 1 ad, 2 import, 3 OCR, 4 local import.
        return bookItem.type.getCode();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so publishResults can restart the layout animation; filtering before the adapter is
        // attached leaves this null.
        this.recyclerView = recyclerView;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
     * performFiltering only builds a new list and leaves displayedItems alone.
     */
    private final Filter bookFilter = new Filter()
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            ArrayList filteredList = new ArrayList<>();
            OnlineLibrary2.Category category = OnlineLibrary2.Category.ALL;

            // get the current filter category of the library fragment
            try {
                // If the listener is not that fragment the cast throws, the exception is logged,
                // and category stays ALL, so only search text and library id filter.
                LibraryFragment2 libraryFragment = (LibraryFragment2) listener;
                category = libraryFragment.getFilter();
            } catch (Exception e) {
                Log.d("mydebug", "The BookListAdapter cant cast to the correct fragment when filtering books.");
            }

            for (BookListItem item : (ArrayList<BookListItem>) allBooks)
            {
                // Button kinds are kept whatever the category, search text or library id.
                if (item.type == BookListItem.ItemKind.OCR_SCAN
                    || item.type == BookListItem.ItemKind.IMPORT_FILE
                    || item.type == BookListItem.ItemKind.LIBRARY)
                {
                    // Always include the buttons
                    filteredList.add(item);
                    continue;
                }

                // filter the selected category
                if (category != OnlineLibrary2.Category.ALL && !item.items.contains(category)) continue;

                // With no search text, only the library id decides; libraryId 0 keeps every
                // remaining item.
                if (constraint == null || constraint.length() == 0)
                {
                    if (libraryId == 0 || item.priority == libraryId)
                        filteredList.add(item);
                    continue;
                }

                // The search matches case-insensitively inside title or author, or exactly against
                // the priority number; for example a constraint of " 3 " becomes "3" and matches
                // an item with priority 3 but not 13.
                String search = constraint.toString().toLowerCase().trim();
                if (item.title.toLowerCase().contains(search) || item.author.toLowerCase().contains(search)
                        || String.valueOf(item.priority).equals(search))
                {
                    if (libraryId == 0 || item.priority == libraryId)
                        filteredList.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Clearing first matters because the next line swaps in a new list object.
            displayedItems.clear();

            //TODO buttons are after the list so they dont get filtered
            displayedItems = new ArrayList(filterByLibrary((ArrayList) results.values, libraryId));
            // This condition skips the extra items for the same modes as the constructor:
            // LINEAR_NO_SCROLL, GRID_NO_IMPORT_BUTTONS and LINEAR_SCROLL_NO_IMPORT_BUTTONS.
            if (layoutMode != LayoutMode.LINEAR_NO_SCROLL && layoutMode != LayoutMode.GRID_NO_IMPORT_BUTTONS
                    && layoutMode != LayoutMode.LINEAR_SCROLL_NO_IMPORT_BUTTONS)
            {
                // Import-file then OCR-scan cards are added at the end, regardless of which extra
                // kinds the constructor appended.
                displayedItems.add(new BookListItem(BookListItem.ItemKind.IMPORT_FILE));
                displayedItems.add(new BookListItem(BookListItem.ItemKind.OCR_SCAN));
            }

            // The whole list changed, so a full refresh is sent instead of per-item notices.
            notifyDataSetChanged();

            //re-run the list animation
            recyclerView.scheduleLayoutAnimation();
        }
    };

    /**
     * Keeps only items whose priority equals libraryId; for libraryId 2 and priorities [1, 2, 2]
     * it returns a new list with the two matching items. With 0 it returns the input list itself,
     * not a copy.
     */
    private ArrayList filterByLibrary(ArrayList input, int libraryId)
    {
        // filter the book library id
        if (libraryId == 0) return input;

        ArrayList filteredByLibrary = new ArrayList();
        for (BookListItem item : (ArrayList<BookListItem>) input)
            if (item.priority == libraryId)
                filteredByLibrary.add(item);

        return filteredByLibrary;
    }

    @Override
    public Filter getFilter()
    {
        return bookFilter;
    }

    /**
     * Logs a reading event only when a real book is tapped in the first card of the large-first
     * layout, then passes every click on to the listener.
     */
    private void onItemClick(BookListItem bookInfo, BookViewHolder holder, View view)
    {
        if (bookInfo.book != null && layoutMode == LayoutMode.LINEAR_SCROLL_LARGE_FIRST && holder.getBindingAdapterPosition() == 0)
        {
            if (contextRef != null)
                AnalyticsTracker.tracker.logIntEvent((Context) contextRef.get(), "user_action", "reading", 1);
        }
        listener.onBookClicked(bookInfo);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        BookListItem bookInfo = (BookListItem) displayedItems.get(position);
        // Read once per bind; when true, both pin icons are hidden.
        boolean isReadingBlocked = PurchaseStatus.instance.isReadingBlocked();

        // The holder's view type, not the item, picks the branch; both come from the same kind
        // code through getItemViewType.
        switch (holder.getItemViewType())
        {
            case 0:
                BookViewHolder bvh = (BookViewHolder) holder;

                // titleView receives the author, and authorView the title converted from HTML to
                // plain text with every newline removed.
                bvh.titleView.setText(bookInfo.author);
                bvh.authorView.setText(UiUtils.htmlToPlainText(bookInfo.title).replaceAll("\n", ""));

                // The label is the localized library word plus the priority, e.g. priority 4 gives
                // that word followed by " 4".
                String label = ((Context) contextRef.get()).getResources().getString(R.string.library) + " " + bookInfo.priority;
                bvh.shelfLabel.setText(label);
                // Only priorities 1 to 50 show the label; INVISIBLE keeps its space so cards stay
                // the same size.
                if (bookInfo.priority >= 1 && bookInfo.priority <= 50)
                    bvh.shelfLabel.setVisibility(View.VISIBLE);
                else
                    bvh.shelfLabel.setVisibility(View.INVISIBLE);

                // Every path below sets both pin icons, because a recycled holder may still show
                // the icons of its previous item.
                if (listSource == BookListSource.ONLINE_LIB_ALL
                        || listSource == BookListSource.ONLINE_LIB_MAIN
                        || listSource == BookListSource.ONLINE_LIB_COLLECTION
                        || listSource == BookListSource.SUGGESTED)
                {
                    // show the pin in the online library
                    if (!isReadingBlocked)
                    {
                        if (bookInfo.pinned)
                        {
                            bvh.selectedIcon.setVisibility(View.VISIBLE);
                            bvh.unselectedIcon.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            bvh.selectedIcon.setVisibility(View.INVISIBLE);
                            bvh.unselectedIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        bvh.unselectedIcon.setVisibility(View.INVISIBLE);
                        bvh.selectedIcon.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    bvh.unselectedIcon.setVisibility(View.INVISIBLE);
                    bvh.selectedIcon.setVisibility(View.INVISIBLE);
                }
                // The listener captures this bind's item and holder, replacing any listener left
                // from an earlier bind.
                bvh.cardLayout.setOnClickListener(v -> onItemClick(bookInfo, bvh, v));

                // The word count is shown in idView, which is the view with the rating id.
                String wc = "" + bookInfo.wordCount;
                bvh.idView.setText(wc);

                // OCR, IMPORT and IMPORT_LOCAL each get their own icon; other sources leave the
                // icon as it was.
                if (bookInfo.book != null)
                {
                    switch (bookInfo.book.getBookSource())
                    {
                        case OCR:
                            bvh.sourceIcon.setImageDrawable(ResourcesCompat.getDrawable(
                                ((Context) contextRef.get()).getResources(), R.drawable.camera_icon, null));
                            break;
                        case IMPORT:
                            bvh.sourceIcon.setImageDrawable(ResourcesCompat.getDrawable(
                                ((Context) contextRef.get()).getResources(), R.drawable.import_icon, null));
                            break;
                        case IMPORT_LOCAL:
                            bvh.sourceIcon.setImageDrawable(ResourcesCompat.getDrawable(
                                ((Context) contextRef.get()).getResources(), R.drawable.local_import_icon, null));
                            break;
                    }
                }

                if (bookInfo.book != null)
                {
                    // A colored border is shown only for a finished book and only when borders are
                    // not hidden for this adapter.
                    if (bookInfo.book.isFinished() && hideBorders == false)
                    {
                        bvh.borderColorView.setVisibility(View.VISIBLE);
                        bvh.borderDecor.setVisibility(View.VISIBLE);
                        try
                        {
                            // colorIndex picks an entry in the shared border color array; an index
                            // outside it is logged and the color filter is left unchanged.
                            int color = BorderColors.instance.getBorderColors()[bookInfo.colorIndex];
                            bvh.borderColorView.setColorFilter(color);
                        }
                        catch(IndexOutOfBoundsException ioob)
                        {
                            ioob.printStackTrace();
                            Log.e("mydebug", "Trying to access a color from the book border color array with an invalid index. Index out of bounds!");
                        }
                    }
                    else
                    {
                        bvh.borderColorView.setVisibility(View.GONE);
                        bvh.borderDecor.setVisibility(View.GONE);
                    }
                }
                else
                {
                    bvh.borderColorView.setVisibility(View.GONE);
                    bvh.borderDecor.setVisibility(View.GONE);
                }

                // The tag marks which item this holder now shows; applyCoverDrawable compares it
                // so a late cover load cannot draw over a recycled holder.
                bvh.coverView.setTag(bookInfo);
                // A cover already stored on the item is shown at once and the source icon hidden,
                // skipping the cache lookup.
                if (bookInfo.cover != null)
                {
                    //Use the fast-load cover drawable
                    bvh.coverView.setImageDrawable(bookInfo.cover);
                    bvh.sourceIcon.setVisibility(View.GONE);
                }
                else
                {
                    //Show the default palette cover, then load the real cover
                    bvh.sourceIcon.setVisibility(View.VISIBLE);
                    // The default file name is built from rank, e.g. rank 42 gives "42_small.png".
                    String downloadedCover = bookInfo.rank + "_small.png";

                    boolean isBookDbNew = !RemoteConfigService.INSTANCE.shouldUseLegacyBookDb();

                    // With the new book database, a non-empty subtitle replaces that name as the
                    // cover file.
                    if (isBookDbNew && bookInfo.subtitle != null && !bookInfo.subtitle.equals(""))
                    {
                        // use the cover file name stored in the subtitle field
                        downloadedCover = bookInfo.subtitle;
                    }

                    CoverCache coverCache = CoverCache.instance;
                    // The palette drawable for colorIndex is a placeholder until the real cover
                    // arrives.
                    Drawable defaultCoverDrawable = coverCache.getPaletteDrawable(bookInfo.colorIndex);
                    bvh.coverView.setImageDrawable(defaultCoverDrawable);
                    bvh.sourceIcon.setVisibility(View.VISIBLE);

                    String finalDownloadedCover = downloadedCover;
                    // The callback updates bvh when loading ends, but only if the holder is still
                    // bound to this item.
                    coverCache.loadCover(((Context) contextRef.get()), finalDownloadedCover,
                            cover -> applyCoverDrawable(bvh, bookInfo, cover));
                }

                // elevation and width of the cards in the large-first layout
                if (bookInfo.book != null && !bookInfo.expanded)
                {
                    bvh.titleView.setTextColor(((Context) contextRef.get()).getColor(R.color.text_stone));
                    bvh.authorView.setTextColor(((Context) contextRef.get()).getColor(R.color.text_stone));
                    bvh.disabledOverlay.setVisibility(View.GONE);
                    // Every elevation is reset to 0 for the other positions below, because a
                    // holder that once showed position 0 can be reused further along.
                    if (layoutMode == LayoutMode.LINEAR_SCROLL_LARGE_FIRST && holder.getLayoutPosition() == 0)
                    {
                        // the first card is raised and wider
                        bvh.coverView.setElevation(10f);
                        bvh.ratingLayout.setElevation(10f);
                        bvh.shelfLabel.setElevation(10f);
                        bvh.sourceIcon.setElevation(10f);
                        bvh.borderColorView.setElevation(10f);
                        bvh.borderDecor.setElevation(10f);

                        // Changing width on the existing layout params takes effect when the card
                        // is next laid out.
                        bvh.cardLayout.getLayoutParams().width = (int) ((Context) contextRef.get()).getResources()
                                .getDimension(R.dimen.card_width);
                    }
                    else if (layoutMode == LayoutMode.LINEAR_SCROLL_LARGE_FIRST)
                    {
                        // the other cards are flat and narrower
                        bvh.coverView.setElevation(0f);
                        bvh.ratingLayout.setElevation(0f);
                        bvh.shelfLabel.setElevation(0f);
                        bvh.sourceIcon.setElevation(0f);
                        bvh.borderColorView.setElevation(0f);
                        bvh.borderDecor.setElevation(0f);

                        bvh.cardLayout.getLayoutParams().width = (int) ((Context) contextRef.get()).getResources()
                                .getDimension(R.dimen.card_width_homescreen_small);
                    }
                }
                else
                {
                    // Items without a book, or expanded ones, get the small width only in the
                    // plain scrolling layout.
                    if (layoutMode == LayoutMode.LINEAR_SCROLL)
                        bvh.cardLayout.getLayoutParams().width = (int) ((Context) contextRef.get()).getResources()
                                .getDimension(R.dimen.card_width_homescreen_small);

                    // Expanded items are dimmed with grey text and the overlay; the else path
                    // resets both for recycled holders.
                    if (bookInfo.expanded)
                    {
                        bvh.titleView.setTextColor(((Context) contextRef.get()).getColor(R.color.selected_text_grey));
                        bvh.authorView.setTextColor(((Context) contextRef.get()).getColor(R.color.selected_text_grey));
                        bvh.disabledOverlay.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        bvh.titleView.setTextColor(((Context) contextRef.get()).getColor(R.color.text_stone));
                        bvh.authorView.setTextColor(((Context) contextRef.get()).getColor(R.color.text_stone));
                        bvh.disabledOverlay.setVisibility(View.GONE);
                    }
                }

                break;
            case 1:
                AdViewHolder ah = (AdViewHolder) holder;
                // The ad image name includes the app language, e.g. language code "en" gives
                // "buycard_en.png".
                String coverName = "buycard_" + UiUtils.getLanguageCode((Context) contextRef.get()) + ".png";
                CoverCache.instance.loadCover((Context) contextRef.get(), coverName,
                        (Drawable cover) -> applyAdCover(ah, bookInfo, cover));
                ah.cardLayout.setOnClickListener(v -> onAddBookClick(v));
                break;
            case 2:
                ImportButtonHolder ibh = (ImportButtonHolder) holder;
                ibh.buttonCard.setOnClickListener(v -> onImportClick(bookInfo, v));
                break;
            case 3:
                OcrButtonHolder obh = (OcrButtonHolder) holder;
                obh.buttonCard.setOnClickListener(v -> onOcrClick(bookInfo, v));
                break;
            case 4:
                LocalImportHolder lih = (LocalImportHolder) holder;
                lih.buttonCard.setOnClickListener(v -> onLocalImportClick(bookInfo, v));
                break;
        }
    }

    /**
     * Returns Unit.INSTANCE so it fits the Kotlin function type that loadCover expects. A null
     * cover changes nothing and the placeholder stays.
     */
    private static Unit applyCoverDrawable(BookViewHolder holder, BookListItem info, Drawable cover) {
        if (cover != null) {
            // The image is set only if the holder still shows this item; the cover is stored on
            // the item either way, so the next bind shows it directly.
            if (holder.coverView.getTag() == info) {
                holder.coverView.setImageDrawable(cover);
                holder.sourceIcon.setVisibility(View.GONE);
            }
            // keep the loaded cover on the item for later binds
            info.cover = cover;
        }
        return Unit.INSTANCE;
    }

    /**
     * Unlike book covers there is no tag check; a failed load falls back to the palette drawable,
     * which is also stored on the item.
     */
    private static Unit applyAdCover(AdViewHolder holder, BookListItem info, Drawable cover) {
        if (cover != null) {
            holder.coverImage.setImageDrawable(cover);
            info.cover = cover;
        } else {
            Drawable defaultCover = CoverCache.instance.getPaletteDrawable(info.colorIndex);
            holder.coverImage.setImageDrawable(defaultCover);
            info.cover = defaultCover;
        }
        return Unit.INSTANCE;
    }

    private void onAddBookClick(View view)
    {
        listener.onListRefreshed();
    }

    private void onOcrClick(BookListItem bookinfo, View view)
    {
        listener.onBookClicked(bookinfo);
    }

    private void onImportClick(BookListItem bookinfo, View view)
    {
        listener.onBookClicked(bookinfo);
    }

    private void onLocalImportClick(BookListItem bookinfo, View view)
    {
        listener.onBookClicked(bookinfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        switch (viewType)
        {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_card_ad, parent, false);
                applyItemWidth(view);
                return new AdViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_button_import, parent, false);
                applyItemWidth(view);
                return new ImportButtonHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_button_ocr, parent, false);
                applyItemWidth(view);
                return new OcrButtonHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_button_local_import, parent, false);
                applyItemWidth(view);
                return new LocalImportHolder(view);
            case 0:
            // Any code other than 1 to 4 falls back to a book card.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_card, parent, false);
                applyItemWidth(view);
                return new BookViewHolder(view);
        }
    }

    /**
     * Requires the view's context to be an Activity, since the screen width is read from its
     * window manager.
     */
    private void applyItemWidth(View view)
    {
        // Width is screen width minus one margin per gap, split into columns; for 1080 px, a 20 px
        // margin and 3 columns: 20 × 4 = 80, (1080 − 80) / 3 = 333 px.
        if (layoutMode == LayoutMode.LINEAR_NO_SCROLL || layoutMode == LayoutMode.GRID
                || layoutMode == LayoutMode.GRID_NO_IMPORT_BUTTONS)
        {
            float itemMargins = view.getContext().getResources()
                    .getDimension(R.dimen.card_shift_right) * (columnCount + 1);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) ((deviceWidth - itemMargins) / columnCount);
            view.setLayoutParams(params);
        }
        else if (layoutMode == LayoutMode.LINEAR_SCROLL_NO_IMPORT_BUTTONS)
        {
            // Two cards across, shrunk to 90 percent; for 1080 px and a 20 px margin: 1080 − 60 =
            // 1020, half is 510, times 0.9 gives 459 px. Other modes keep the layout's own width.
            float itemMargins = view.getContext().getResources().getDimension(R.dimen.card_shift_right) * 3;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int deviceWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) ((int) ((deviceWidth - itemMargins) / 2) * 0.9F);
            view.setLayoutParams(params);
        }
    }

    /**
     * Each holder looks up its views once, when created, so binding only sets their content.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout cardLayout;
        ShapeableImageView coverImage;

        public AdViewHolder(View view)
        {
            super(view);
            cardLayout = view.findViewById(R.id.card_layout);
            coverImage = view.findViewById(R.id.ad_cover_image);
        }
    }

    /**
     * The OCR, import and local-import holders all look up the same button_card id, each in its
     * own inflated layout.
     */
    public static class OcrButtonHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout buttonCard;

        public OcrButtonHolder(View view)
        {
            super(view);
            buttonCard = view.findViewById(R.id.button_card);
        }
    }

    public static class ImportButtonHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout buttonCard;

        public ImportButtonHolder(View view)
        {
            super(view);
            buttonCard = view.findViewById(R.id.button_card);
        }
    }

    public static class LocalImportHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout buttonCard;

        public LocalImportHolder(View view)
        {
            super(view);
            buttonCard = view.findViewById(R.id.button_card);
        }
    }

    /**
     * Holds every view a book card bind touches; onBindViewHolder sets visibility on each of them
     * on each bind so recycled holders show no stale state.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder
    {
        public TextView idView;
        public TextView titleView;
        public TextView authorView;
        public ShapeableImageView coverView;
        public ConstraintLayout cardLayout;
        public LinearLayout ratingLayout;
        public TextView shelfLabel;
        public ShapeableImageView disabledOverlay;
        public ImageView sourceIcon, borderColorView, borderDecor;
        public ImageView selectedIcon, unselectedIcon;

        public BookViewHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.title);
            authorView = view.findViewById(R.id.author);
            coverView = view.findViewById(R.id.image);
            cardLayout = view.findViewById(R.id.card_layout);
            // The rating view is reused to show the word count.
            idView = view.findViewById(R.id.rating);
            ratingLayout = view.findViewById(R.id.rating_layout);
            shelfLabel = view.findViewById(R.id.shelf_label);
            disabledOverlay = view.findViewById(R.id.disabled_overlay);
            sourceIcon = view.findViewById(R.id.source_icon);
            borderDecor = view.findViewById(R.id.border_decor);
            borderColorView = view.findViewById(R.id.border_color);
            selectedIcon = view.findViewById(R.id.selected_icon);
            unselectedIcon = view.findViewById(R.id.unselected_icon);
        }
    }
}
