/*
 * Shows the books of one online-library collection in a grid. Factory.create copies fields of a
 * BookCollection into the argument Bundle. On every onResume, loadCollection shows a loading
 * overlay, rebuilds a collection from those arguments, fills the header and labels, and fetches
 * the books. A remote-config flag decides whether the books come through OnlineLibrary2 with
 * success and failure callbacks or straight from OnlineLibrary. populateCollection then attaches
 * the grid adapter and hides the overlay, while missing arguments or a failed load send the user
 * back to the "library_main" fragment.
 */
package app.books;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.firestore.OnlineLibrary;
import app.firestore.OnlineLibrary2;
import app.firestore.PurchaseStatus;
import app.host.LibraryHost;
import app.model.BookCollection;
import app.model.BookListItem;
import app.ui.CollectionDownloader;
import app.ui.EdgeSpacingDecoration;
import app.ui.TransitionUtils;
import app.ui.UiUtils;
import app.ui.adapters.BookListAdapter;
import app.ui.binding.ListBinding;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.Date;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

public final class CollectionFragment extends Fragment implements KobiHeaderView.HeaderDelegate, BookListAdapter.ActionListener {
    /**
     * Single shared factory whose create method fills the arguments that loadCollection reads
     * later.
     */
    public static final Factory factory = new Factory(null);
    private ListBinding binding;
    /**
     * Replaced by each loadCollection call and hidden by populateCollection once the list is
     * attached.
     */
    private CollectionDownloader downloader;
    /**
     * Stays null until loadCollection finishes with a host activity that implements LibraryHost,
     * and book taps are dropped until then.
     */
    private LibraryHost navigator;
    
    /**
     * Package-private so that DownloadFailureCallback, in the same package, can leave the screen
     * after a failed download.
     */
    void exitOnFailure() {
        navigateToLibrary();
    }
    
    /**
     * Does nothing once the fragment is detached, because getActivity then returns null. Otherwise
     * the host is cast to DashboardActivity, and that cast throws for any other host.
     */
    private void navigateToLibrary() {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            ((DashboardActivity) activity).showFragmentWithAnim("library_main", TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_RIGHT), new Bundle());
        }
    }
    
    /**
     * Valid only after onCreateView has set the binding; before that it is null and the check
     * throws.
     */
    private ListBinding requireBinding() { Intrinsics.checkNotNull(binding); return binding; }
    
    /**
     * Runs for both load paths once a book list is known. The list is first handed to the library
     * that matches the remote-config flag and only then counted, so the count reflects the list
     * after that call.
     */
    private void populateCollection(View view, ArrayList<BookListItem> books) {
        if ( RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            OnlineLibrary2.INSTANCE.linkUserBooks(books);
        } else {
            OnlineLibrary.INSTANCE.applyCategories(books);
        }
        
        String bookCount = String.valueOf(books.size());
        // The title text shows the number of books, e.g. "12" for a twelve-item list.
        requireBinding().titleText.setText(bookCount);
        
        int sizeClass = UiUtils.getScreenSizeClass(view.getContext());
        // The span count is the screen size class value itself, so a larger class gives more
        // columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), sizeClass);
        requireBinding().recyclerView.setLayoutManager(layoutManager);
        
        ArrayList<BookListItem.ItemKind> actions = new ArrayList<>();
        // Compared with LibraryFragment2, this passes an empty kind list, and 0 in the slot where
        // that fragment passes its selected level.
        BookListAdapter adapter = new BookListAdapter(
            view.getContext(), 
            this,
            books, 
            BookListAdapter.LayoutMode.GRID_NO_IMPORT_BUTTONS, 
            BookListAdapter.BookListSource.ONLINE_LIB_COLLECTION, 
            sizeClass, 
            actions, 
            0, 
            true
        );
        requireBinding().recyclerView.setAdapter(adapter);
        float spacing = view.getContext().getResources().getDimension(R.dimen.list_item_spacing_medium_large);
        
        EdgeSpacingDecoration spaceItemDecoration = new EdgeSpacingDecoration(((int) spacing));
        // Every resume runs this again, so the previous decoration goes first.
        while (requireBinding().recyclerView.getItemDecorationCount() > 0) {
            requireBinding().recyclerView.removeItemDecorationAt(0);
        }
        requireBinding().recyclerView.addItemDecoration(spaceItemDecoration);
        CollectionDownloader downloader = CollectionFragment.this.downloader;
        // This runs after the adapter is attached, so the loading overlay goes once the list is
        // shown.
        if (downloader != null) downloader.hideDelayed(0L);
    }
    
    /**
     * Missing strings come back as null and missing ints as 0, as Bundle does, and the result is
     * null only when no arguments were set at all. The keys must match those written by
     * Factory.create.
     */
    private BookCollection readCollectionArguments() {
        BookCollection collection = null;
        Bundle args = this.getArguments();
        if (args != null) {
            String language = args.getString("language");
            int nid = args.getInt("nid");
            String title = args.getString("title");
            String description = args.getString("description");
            int level = args.getInt("level");
            // Values not carried in the arguments are fixed: 0, an empty list, the current time,
            // an empty string and true.
            collection = new BookCollection(
                title, 
                description, 
                nid, 
                0, 
                kotlin.collections.CollectionsKt.emptyList(), 
                new Date(), 
                level, 
                "", 
                language, 
                true
            );
        }
        return collection;
    }
    
    /**
     * Called from every onResume, so the overlay, header, labels and book list are rebuilt each
     * time the fragment returns to the front.
     */
    private void loadCollection(View view) {
        BookCollection collection;
        // The downloader is created and shown before the arguments are checked.
        // populateCollection later calls hideDelayed(0) on this instance.
        CollectionDownloader collectionLoader = new CollectionDownloader(this.getActivity(), requireBinding().contentLayout, null);
        this.downloader = collectionLoader;
        collectionLoader.showImmediately();
        
        requireBinding().headerView.setDelegate(this);
        collection = readCollectionArguments();
        // The overlay is already showing at this point, and leaving for the library screen is the
        // only exit.
        if (collection == null) {
            Log.e("onlinelib_new", "Invalid data passed to the collection fragment. Dismissing...");
            navigateToLibrary();
            return;
        }
        
        String coverName = collection.coverName;
        // Parsing twice strips markup that was stored escaped: "&lt;b&gt;Hi&lt;/b&gt;" becomes
        // "<b>Hi</b>" after the first pass and "Hi" after the second.
        String displayText = Jsoup.parse(Jsoup.parse(coverName).text()).text();
        
        CollectionFragment.this.requireBinding().emptyText.setText(displayText);
        // Levels below 1 hide the status label. Level 2 shows the level label text followed by "
        // 2".
        if (collection.version < 1) {
            CollectionFragment.this.requireBinding().statusText.setVisibility(android.view.View.GONE);
        } else {
            String levelLabel = view.getContext().getResources().getString(R.string.lbl_level) + " " + (collection.version);
            CollectionFragment.this.requireBinding().statusText.setText(levelLabel);
        }
        
        // On the legacy path, the books reach this fragment only through the two callbacks passed
        // to downloadCollection.
        if ( RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            Context context = view.getContext();
            String langTag = collection.description;
            String nidString = String.valueOf(collection.totalBooks);

            // Wraps the success path as a one-argument Kotlin function, and a null list is handled
            // the same way as a failure.
            final class DownloadSuccessCallback extends Lambda implements Function1 {
                DownloadSuccessCallback() {
                    super(1);
                }

                public final void onSuccess(ArrayList<BookListItem> books) {
                    if (books != null) {
                        populateCollection(view, books);
                    } else {
                        Log.e("onlinelib_new", "Collection download failed. Nid: " + (collection.totalBooks));
                        exitOnFailure();
                    }
                }

                @Override
                public Object invoke(Object result) {
                    // The cast expects downloadCollection to hand over an ArrayList of
                    // BookListItem, or null.
                    onSuccess((ArrayList<BookListItem>) result);
                    return Unit.INSTANCE;
                }
            }

            OnlineLibrary2.INSTANCE.downloadCollection(
                context, 
                langTag, 
                nidString, 
                new DownloadSuccessCallback(), 
                new DownloadFailureCallback(collection, this)
            );
        } else {
            String langTag = collection.description;
            String nidString = String.valueOf(collection.totalBooks);
            // On the non-legacy path the call returns the list directly, and an empty result
            // counts as a failed load.
            ArrayList<BookListItem> books = OnlineLibrary.INSTANCE.getBooksInCollection(langTag, nidString);
            if (books.isEmpty()) {
                Log.e("onlinelib_new", "Collection download failed. Nid: " + (collection.totalBooks));
                navigateToLibrary();
            } else {
                populateCollection(view, books);
            }
        }
        
        String title1 = this.getString(R.string.txtCollectionFragmentTitle);
        String title2 = collection.title;
        KobiHeaderView headerView = requireBinding().headerView;
        // The third argument is true unless the purchase status blocks reading.
        headerView.setTitles(title1, title2, !PurchaseStatus.instance.isReadingBlocked());
        // The host is looked up only here, so the navigator is ready only after the first load has
        // run.
        if (getActivity() instanceof LibraryHost) {
            this.navigator = (LibraryHost) getActivity();
        }
    }
    
    @Override
    public void onRightIconClicked() {
        // Uses the interface's default handling, and this screen adds nothing of its own.
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onRightIconClicked(this);
    }
    
    @Override
    public void onTitleClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onTitleClicked(this);
    }
    
    @Override
    public void onButtonClicked() {
        // Opens the billing screen only when the host is a DashboardActivity, and other hosts
        // ignore the tap.
        FragmentActivity activity;
        if ((activity = this.getActivity()) != null) {
            if (activity instanceof DashboardActivity) {
                ((DashboardActivity) activity).openBillingScreen();
            }
        }
    }
    
    @Override
    public void onBookClicked(@Nullable BookListItem book) {
        // Null books, and taps that arrive before the navigator is set, are ignored.
        if (book != null && CollectionFragment.this.navigator != null) {
            CollectionFragment.this.navigator.onItemAction(book);
        }
    }
    
    @Override
    public void onLeftIconClicked() {
        navigateToLibrary();
    }
    
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for the fragment's lifetime and read through requireBinding by every other method.
        this.binding = ListBinding.inflate(inflater, container, false);
        return requireBinding().getRoot();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        View view = this.getView();
        // Skipped when there is no view, so loading only starts after onCreateView has run.
        if (view != null) this.loadCollection(view);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    public static final class Factory {
        private Factory() { }
        
        /**
         * Each key written here has a matching read in readCollectionArguments. A null collection
         * throws before anything is built.
         */
        public final CollectionFragment create(BookCollection collection) {
            Intrinsics.checkNotNullParameter((Object) collection, "collection");
            Bundle args = new Bundle();
            CollectionFragment fragment = new CollectionFragment();
            args.putString("language", collection.description);
            args.putInt("nid", collection.totalBooks);
            args.putString("title", collection.title);
            args.putString("description", collection.coverName);
            args.putInt("level", collection.version);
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
