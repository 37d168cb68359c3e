/*
 * Shows the whole online library for one language as a searchable, filterable grid. Each onResume
 * calls setupViews, which wires the header and language menu and then calls populateList.
 * populateList loads and orders the books, attaches the adapter, hooks the search field and
 * category chips, and finally builds the level spinner. The chosen level lives in the argument
 * Bundle under "selected_level" and the language in shared preferences, so every rebuild restores
 * both. Search text, chips and the spinner all re-run the adapter's Filter with the current query.
 */
package app.books;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.firestore.OnlineLibrary;
import app.host.LibraryHost;
import app.firestore.OnlineLibrary2;
import app.firestore.PurchaseStatus;
import app.model.BookListItem;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.ui.ContentUtils;
import app.ui.EdgeSpacingDecoration;
import app.ui.LanguageMenu;
import app.ui.LocaleHelper;
import app.ui.TransitionUtils;
import app.ui.UiUtils;
import app.ui.adapters.BookListAdapter;
import app.ui.adapters.LevelSpinnerAdapter;
import app.ui.binding.SearchBinding;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

import java.util.ArrayList;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

public final class LibraryFragment2 extends Fragment implements KobiHeaderView.HeaderDelegate, LanguageMenu.OnLanguageSelectedListener, BookListAdapter.ActionListener {
    public static final Factory factory = new Factory(null);
    private SearchBinding binding;
    /**
     * Replaced on every populateList call. The search, chip and spinner handlers skip filtering
     * while it is null.
     */
    private BookListAdapter adapter;
    private LibraryHost navigator;
    /**
     * Built anew in each setupViews call over the overlay container.
     */
    private LanguageMenu languageOverlay;
    /**
     * Empty until populateList reads the saved language; the language menu is preset with this
     * value.
     */
    private String language = "";
    /**
     * Changed only by the chip handlers, and read from outside through getFilter.
     */
    private OnlineLibrary2.Category filter = OnlineLibrary2.Category.ALL;
    /**
     * Index in the level spinner, where 0 means "All" and n means level n.
     */
    private int selectedLevel;
    
    private SearchBinding requireBinding() { Intrinsics.checkNotNull(binding); return binding; }
    
    /**
     * Returns early once the fragment is detached, so calls that arrive after detachment do
     * nothing.
     */
    private void populateList(View view) {
        if (!isAdded()) return;
        Bundle args = getArguments();
        // Re-read on each pass, so a level picked in the spinner survives the rebuild on resume.
        this.selectedLevel = args != null ? args.getInt("selected_level") : 0;
        int gridColumns = UiUtils.getScreenSizeClass(view.getContext());
        GridLayoutManager gridManager = new GridLayoutManager(view.getContext(), gridColumns);
        requireBinding().recyclerView.setLayoutManager(gridManager);
        
        // Falls back to the app's locale language when no library language has been saved.
        String savedLang = ContentUtils.getStringPrefWithDefault(view.getContext(), "sharedPrefs", "onlineLibCurrentLang", LocaleHelper.getLanguage(view.getContext()));
        this.language = savedLang;
        ArrayList<BookListItem> books;
        if ( RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            books = OnlineLibrary2.INSTANCE.getBooks(this.language);
        } else {
            books = OnlineLibrary.INSTANCE.getPublishedBooksByLang(this.language);
        }
        int maxLevel;
        // Sorts first, then splits while keeping order: sorted items A (priority 0), B (priority
        // 2) and C (priority 1) end up as B, C, A.
        kotlin.collections.CollectionsKt.sortWith(books, BookListItem.byPositionThenAddedAt);
        
        // Books with a positive priority come first
        ArrayList<BookListItem> sortedList = new ArrayList<>();
        for (BookListItem item : books) {
            if (item.priority > 0) sortedList.add(item);
        }
        for (BookListItem item : books) {
            if (item.priority <= 0) sortedList.add(item);
        }
        
        if ( RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            maxLevel = OnlineLibrary2.INSTANCE.getMaxBookLevel(this.language);
        } else {
            maxLevel = OnlineLibrary.INSTANCE.getMaxBookLevel(this.language);
        }
        // Two action kinds, OCR scan and file import, are passed to the adapter here, while the
        // collection screen passes none.
        ArrayList<BookListItem.ItemKind> fabActions = kotlin.collections.CollectionsKt.arrayListOf(BookListItem.ItemKind.OCR_SCAN, BookListItem.ItemKind.IMPORT_FILE);
        this.adapter = new BookListAdapter(view.getContext(), this, sortedList, BookListAdapter.LayoutMode.GRID, BookListAdapter.BookListSource.ONLINE_LIB_ALL, gridColumns, fabActions, this.selectedLevel, true);
        requireBinding().recyclerView.setAdapter(this.adapter);
        
        // Each populateList call adds a fresh decoration, so the old ones are removed first to
        // avoid doubled spacing.
        while (requireBinding().recyclerView.getItemDecorationCount() > 0) {
            requireBinding().recyclerView.removeItemDecorationAt(0);
        }
        
        float spacing = view.getContext().getResources().getDimension(R.dimen.list_item_spacing_small);
        EdgeSpacingDecoration spaceItemDecoration = new EdgeSpacingDecoration((int) spacing);
        requireBinding().recyclerView.addItemDecoration(spaceItemDecoration);
        
        setupListeners();

        // Attach the scroll decorator to the list
        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(requireBinding().recyclerView));

        // Dismiss the level spinner when the list scrolls
        requireBinding().recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (requireBinding().levelSpinner.isShowing()) {
                    requireBinding().levelSpinner.dismiss();
                }
            }
        });

        // Runs last so that the spinner sees the level read from the arguments above.
        setupLevelSpinner(view, maxLevel);
    }
    
    /**
     * Index n holds "Level n" and index 0 holds "All", so a maxLevel of 3 gives four items with
     * indices 0 to 3.
     */
    private void setupLevelSpinner(View view, int maxLevel) {
        if (!isAdded()) return;
        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(getString(R.string.txtAll));
        for (int i = 1; i <= maxLevel; i++) {
            itemList.add(getString(R.string.lbl_level) + " " + i);
        }

        requireBinding().levelSpinner.setItems(itemList);
        requireBinding().levelSpinner.setLifecycleOwner(this);

        final LevelSpinnerAdapter adapter = new LevelSpinnerAdapter(requireBinding().levelSpinner);
        adapter.setItems(itemList);
        requireBinding().levelSpinner.setSpinnerAdapter(adapter);
        
        // Out-of-range levels fall back to "All", e.g. a saved 5 when the current language has
        // only three levels.
        if (selectedLevel > 0 && selectedLevel < itemList.size()) {
            requireBinding().levelSpinner.selectItemByIndex(selectedLevel);
        } else {
            requireBinding().levelSpinner.selectItemByIndex(0);
        }
        
        // Without a selected user, the tint uses index 0.
        int buddyIndex = 0;
        SessionState session = SessionState.instance;
        UserProfile selectedUser = session.getSelectedUser();
        if (selectedUser != null) {
            buddyIndex = selectedUser.getBuddyIndex();
        }
        int themeColor = ThemeUtils.resolveColor(view.getContext(), buddyIndex);
        requireBinding().levelSpinner.setBackgroundTintList(ColorStateList.valueOf(themeColor));

        // Set the popup height to one row per item (so that they all appear w/o scrolling)
        float rowHeight = getResources().getDimension(R.dimen.row_height_no_divider);
        // maxLevel + 1 equals the item count including "All". With maxLevel 3 and 48-pixel rows,
        // the popup is 192 pixels tall.
        int totalHeight = (int) (rowHeight * (maxLevel + 1));
        requireBinding().levelSpinner.setSpinnerPopupHeight(totalHeight);

        // Keeps the adapter's own dismissal in step with the spinner closing.
        requireBinding().levelSpinner.setOnSpinnerDismissListener(() -> {
            adapter.dismiss();
        });

        // Writes the new index to both the field and the arguments and passes it to the adapter as
        // libraryId. It then re-runs the filter with the current search text so that the change
        // takes effect.
        requireBinding().levelSpinner.setOnSpinnerItemSelectedListener((OnSpinnerItemSelectedListener<String>) (oldIndex, oldItem, newIndex, newItem) -> {
            LibraryFragment2.this.selectedLevel = newIndex;
            Bundle levelArgs = LibraryFragment2.this.getArguments();
            if (levelArgs != null) levelArgs.putInt("selected_level", newIndex);
            if (LibraryFragment2.this.adapter != null) {
                LibraryFragment2.this.adapter.libraryId = newIndex;
            }
            if (LibraryFragment2.this.adapter != null) {
                Filter listFilter = LibraryFragment2.this.adapter.getFilter();
                if (listFilter != null) {
                    listFilter.filter(requireBinding().searchView.getQuery());
                }
            }
        });
    }
    
    private void setupViews(View view) {
        requireBinding().headerView.setDelegate(this);
        requireBinding().headerView.refresh(!PurchaseStatus.instance.isReadingBlocked());
        
        ConstraintLayout overlayContainer = requireBinding().languageOverlayContainer;
        Context ctx = view.getContext();
        this.languageOverlay = new LanguageMenu(overlayContainer, this, ctx);
        
        if (getActivity() instanceof LibraryHost) {
            this.navigator = (LibraryHost) getActivity();
        }
        populateList(view);
    }
    
    private void setupListeners() {
        if (!isAdded()) return;
        requireBinding().searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Reads the adapter field when the text changes, so typing always acts on the
                // adapter built by the latest populateList.
                BookListAdapter listAdapter = LibraryFragment2.this.adapter;
                if (listAdapter != null) {
                    Filter listFilter = listAdapter.getFilter();
                    if (listFilter != null) listFilter.filter(newText);
                }
                // Returning false, here and on submit, leaves SearchView's default handling in
                // place.
                return false;
            }
            
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        
        // Tapping the collapsed search field expands it for typing.
        requireBinding().searchView.setOnClickListener(v -> expandSearch(LibraryFragment2.this, v));
        requireBinding().firstChip.setOnClickListener(v -> filterAll(LibraryFragment2.this, v));
        requireBinding().secondChip.setOnClickListener(v -> filterExercises(LibraryFragment2.this, v));
        requireBinding().thirdChip.setOnClickListener(v -> filterNonfiction(LibraryFragment2.this, v));
        requireBinding().fourthChip.setOnClickListener(v -> filterPoems(LibraryFragment2.this, v));
        requireBinding().fifthChip.setOnClickListener(v -> filterStories(LibraryFragment2.this, v));
    }

    private static final void expandSearch(LibraryFragment2 this$0, View it) {
        this$0.requireBinding().searchView.setIconified(false);
    }

    /**
     * Each chip handler sets one category and re-filters with the current query, so the search
     * text is kept when switching categories.
     */
    private static final void filterAll(LibraryFragment2 this$0, View it) {
        this$0.filter = OnlineLibrary2.Category.ALL;
        if (this$0.adapter != null) {
            Filter listFilter = this$0.adapter.getFilter();
            if (listFilter != null) listFilter.filter(this$0.requireBinding().searchView.getQuery());
        }
    }

    private static final void filterExercises(LibraryFragment2 this$0, View it) {
        this$0.filter = OnlineLibrary2.Category.EXERCISES;
        if (this$0.adapter != null) {
            Filter listFilter = this$0.adapter.getFilter();
            if (listFilter != null) listFilter.filter(this$0.requireBinding().searchView.getQuery());
        }
    }

    private static final void filterNonfiction(LibraryFragment2 this$0, View it) {
        this$0.filter = OnlineLibrary2.Category.NONFICTION;
        if (this$0.adapter != null) {
            Filter listFilter = this$0.adapter.getFilter();
            if (listFilter != null) listFilter.filter(this$0.requireBinding().searchView.getQuery());
        }
    }

    private static final void filterPoems(LibraryFragment2 this$0, View it) {
        this$0.filter = OnlineLibrary2.Category.POEMS;
        if (this$0.adapter != null) {
            Filter listFilter = this$0.adapter.getFilter();
            if (listFilter != null) listFilter.filter(this$0.requireBinding().searchView.getQuery());
        }
    }

    private static final void filterStories(LibraryFragment2 this$0, View it) {
        this$0.filter = OnlineLibrary2.Category.STORIES;
        if (this$0.adapter != null) {
            Filter listFilter = this$0.adapter.getFilter();
            if (listFilter != null) listFilter.filter(this$0.requireBinding().searchView.getQuery());
        }
    }
    
    /**
     * Presets the menu with the current language before showing it. It also closes the level popup
     * so that the popup does not stay open over the menu.
     */
    @Override
    public void onRightIconClicked() {
        FragmentActivity activity;
        LanguageMenu menu;
        if (!this.isAdded() || (activity = this.getActivity()) == null) return;
        
        menu = LibraryFragment2.this.languageOverlay;
        if (menu != null) menu.setLanguageTag(LibraryFragment2.this.language);
        menu = LibraryFragment2.this.languageOverlay;
        if (menu != null) menu.show(activity);
        
        // dismiss the spinner popup
        if (this.requireBinding().levelSpinner.isShowing()) {
            this.requireBinding().levelSpinner.dismiss();
        }
    }
    
    /**
     * Lets code holding this fragment read the category picked by the chips.
     */
    public final OnlineLibrary2.Category getFilter() {
        return filter;
    }
    
    @Override
    public void onTitleClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onTitleClicked(this);
    }
    
    /**
     * Ignores null or empty selections and calls made without a view. The choice is saved first
     * because populateList reads the language back from preferences. The level resets to "All" in
     * both field and arguments, since the new language may have fewer levels.
     */
    @Override
    public void onLanguageSelected(String selectedLanguage) {
        View view = this.getView();
        if (selectedLanguage != null && !selectedLanguage.equals("") && view != null) {
            Context ctx = this.getContext();
            ContentUtils.putStringPref(ctx, "sharedPrefs", "onlineLibCurrentLang", selectedLanguage);
            LibraryFragment2.this.language = selectedLanguage;
            LibraryFragment2.this.selectedLevel = 0;
            Bundle levelArgs = LibraryFragment2.this.getArguments();
            if (levelArgs != null) levelArgs.putInt("selected_level", 0);
            LibraryFragment2.this.setupViews(view);
        }
    }
    
    @Override
    public void onButtonClicked() {
        FragmentActivity activity;
        if ((activity = this.getActivity()) != null && activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).openBillingScreen();
        }
    }

    @Override
    public void onBookClicked(@Nullable BookListItem book) {
        // Taps after detachment and null books are ignored, and focus moves to the container
        // before the book goes to the navigator.
        if (!this.isAdded() || book == null) return;
        
        requireBinding().container.requestFocus();
        
        if (LibraryFragment2.this.navigator != null) {
            LibraryFragment2.this.navigator.onItemAction(book);
        }
    }
    
    @Override
    public void onLeftIconClicked() {
        // Performs the same navigation back to "library_main" as the collection screen, and the
        // cast requires a DashboardActivity host.
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ((DashboardActivity) activity).showFragmentWithAnim("library_main", TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_RIGHT), new Bundle());
        }
    }
    
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.binding = SearchBinding.inflate(inflater, container, false);
        return requireBinding().getRoot();
    }
    
    @Override
    public void onResume() {
        // Rebuilds the whole screen on each resume, re-reading the saved language and level, and
        // is skipped when no view exists.
        super.onResume();
        View view = this.getView();
        if (view != null) this.setupViews(view);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    public static final class Factory {
        private Factory() { }
        
        /**
         * The level becomes the initial spinner selection; values outside 1 to maxLevel show
         * "All".
         */
        public final LibraryFragment2 create(int selectedLevel) {
            Bundle args = new Bundle();
            LibraryFragment2 fragment = new LibraryFragment2();
            args.putInt("selected_level", selectedLevel);
            fragment.setArguments(args);
            return fragment;
        }
        
        /**
         * Only forwards to the private constructor so that the static factory field can be
         * created.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker p0) {
            this();
        }
    }
}
