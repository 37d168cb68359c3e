/*
 * Runs the main dashboard screen: a bottom navigation bar swaps tab fragments into the
 * R.id.library container, and fragment, dialog and billing callbacks all land back in this
 * activity. A locked book is downloaded, uploaded to the selected user and opened through
 * addBookToShelf. A bought book is downloaded first, kept in pendingBook while the billing flow
 * runs, and added only when the purchase is consumed. Files come in through a document picker and
 * scans through the camera screen. The shared state is the loading overlay, the retryDownload
 * runnable, pendingBook and the animation pair used by the next fragment swap.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.model.Book;
import app.model.BookListItem;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;

import app.firestore.AnalyticsTracker;
import app.firestore.BookSync;
import app.firestore.OnlineLibrary;
import app.firestore.OnlineLibrary2;
import app.firestore.PurchaseStatus;

import app.ui.widgets.BillingPromptController;

import app.billing.PurchaseManager;

import app.books.BookDetailsDialog;
import app.books.CollectionFragment;
import books.HomeFragment;
import app.books.LibraryFragment;
import app.books.LibraryFragment2;
import app.books.ReadingListFragment;
import app.books.StatsFragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.ui.CollectionDownloader;
import app.ui.TextImporter;
import app.ui.LocaleHelper;
import app.ui.ContentUtils;
import app.ui.TransitionUtils;
import app.ui.UiUtils;
import app.ui.AppUtils;

import app.dialog.ImportDialogFragment;
import app.dialog.NoConnectionFragment;
import app.dialog.TitleDelegate;

import app.host.LibraryHost;
import app.listener.BookListListener;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.interfaces.DashboardFragmentDelegate;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

/**
 * The listener interfaces let fragments, dialogs and the purchase manager call straight into this
 * activity. Most callbacks end in openBookReader, showFragment, openBillingScreen or a download
 * that finishes in addBookToShelf.
 */
public class DashboardActivity extends MyActivityWrapper implements NoConnectionFragment.NoConnectionDelegate, NavigationBarView.OnItemSelectedListener, HomeFragment.HomeListener, BookDetailsDialog.BookDetailsListener, ImportDialogFragment.ImportDialogDelegate, TitleDelegate, BookListListener, PurchaseManager.PurchaseListener, LibraryHost, DashboardFragmentDelegate {

    /**
     * Loading overlay. Every download start calls showImmediately, and each success, failure or
     * billing path calls hideDelayed(0). It is built in onCreate before the missing-user check, so
     * it exists even when onCreate returns early.
     */
    CollectionDownloader loader;

    private BottomNavigationView bottomNavigation;
    private ActivityResultLauncher<Intent> filePickerLauncher;
    /**
     * Built lazily on the first onPurchaseBook and reused after that.
     */
    BillingPromptController buyBookPopup;
    /**
     * Read by the prompt's confirm lambda only when the user confirms, so the latest tap decides
     * which book is bought.
     */
    private BookListItem bookToBuy;

    /**
     * Written by startBillingPurchase just before the billing flow starts, and read by
     * addPendingBook when the purchase is consumed.
     */
    public Book pendingBook;

    /**
     * Set to this in onCreate. The import handlers pass it to BookSync.
     */
    private DashboardActivity dashboard;

    /**
     * Enter and exit animation ids, used as indexes 0 and 1 by showFragment. The tab handler and
     * showFragmentWithAnim set it before each swap, so it always holds the animation for the next
     * transaction.
     */
    private int[] slideAnim = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_RIGHT);

    /**
     * One-shot flag from the launch intent. The next stats selection opens the weekly view, then
     * the flag is reset.
     */
    private boolean showDailyStats = false;

    // The last download asked for, run again when the no-connection dialog is dismissed.
    private Runnable retryDownload;

    /**
     * Runs after a purchase is consumed. It adds the book stored by startBillingPurchase only if
     * the selected user has no book with the same title, so a repeated callback does not add a
     * duplicate. The loading overlay is hidden in every case.
     */
    private void addPendingBook() {
        // Hides the overlay that downloadBook showed before the fetch and billing flow, even when
        // there is nothing to add.
        loader.hideDelayed(0);
        if (pendingBook != null){
            SessionState sessionState = SessionState.instance;
            if (!sessionState.getSelectedUser().hasBookTitled(pendingBook.getTitle())) {
                BookSync.uploadNewBook(this, null, sessionState.getSelectedUser(), pendingBook);
                // addBookToShelf then logs analytics, refreshes the library data and opens the
                // reader.
                addBookToShelf(pendingBook);
            }
        }
    }

    /**
     * Scans the user's books in order and returns the position of the first one whose author and
     * title both match, or -1. Example: for books [(A, X), (B, Y)], searching (B, Y) returns 1.
     * openBookReader uses it only as a membership check.
     */
    private int indexOfBook(Book book) {

        int index = 0;
        for (Book iBook : SessionState.instance.getUserBooks()) {
            if (iBook.getAuthor().equals(book.getAuthor())) {
                if (iBook.getTitle().equals(book.getTitle())) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    // registrira launcher ki za pridobiti lokacijo knjige, ki jo uporabnik zeli uvoziti
    private void registerFilePicker() {
        // registerForActivityResult must run before the activity is started, which is why onCreate
        // calls it. When onCreate returns early for a missing user, this is skipped and the
        // launcher stays null.
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onImportResult
        );
    }

    @Override
    public void onOpenLocalBook(Book book) {
        openBookReader(book);
    }

    @Override
    public void openUserDetails() {
        // Logs the bookshelf flow event and hides the keyboard before the user details screen
        // slides in.
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "bookshelf", 3);
        UiUtils.hideKeyboard(this);
        startActivity(new Intent(this, UserDetailsActivity.class));
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
    }

    @Override
    public void onTitleChosen(String title) {

    }

    @Override
    public void onBillingRequested() {
        openBillingScreen();
    }

    // naloži uvoženo knjigo, ko uporanik izbere lokacijo
    private void onImportResult(androidx.activity.result.ActivityResult result) {
        Book importedBook;
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                // get book the user chose
                Uri uri = data.getData();
                if (uri != null) {
                    importedBook = TextImporter.instance.importFrom(uri, getContentResolver());

                } else {
                    importedBook = null;
                }

                // if book was valid, upload and add to shelf
                if (importedBook != null) {
                    UserProfile activeUser = SessionState.instance.getLicenseUser().getSelectedUser();
                    // This activity is passed as the second argument, where the download paths
                    // pass null.
                    BookSync.uploadNewBook(dashboard, dashboard, activeUser, importedBook);
                    AnalyticsTracker.tracker.logStringEvent(dashboard,"user_action", "book_added_import", "book_added_import");
                } else {
                    Toast.makeText(dashboard, "Something went wrong :(", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(dashboard, "Something went wrong :(", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTitleCleared(String title) {

    }

    /**
     * Tints the checked tab icon with the colour resolved from the selected user's buddy index and
     * the other icons with the muted colour. ColorStateList returns the colour of the first state
     * set that matches. The empty set matches every state, so it must come after state_checked, or
     * every icon would be muted.
     */
    private void updateNavTint() {
        int buddyIdx = SessionState.instance.getLicenseUser().getSelectedUser().getBuddyIndex();

        int currentSelected = ThemeUtils.resolveColor(this, buddyIdx);
        int normalColor = getColor(R.color.muted_text);

        int[][] standardStates = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};

        int[] standardColor = new int[]{currentSelected, normalColor};
        ColorStateList standardColorStateList = new ColorStateList(standardStates, standardColor);

        bottomNavigation.setItemIconTintList(standardColorStateList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window setup runs before setContentView, and the system bars are hidden once the layout
        // is set.
        super.setupActivityWindow();

        setContentView(R.layout.activity_dashboard);

        AppUtils.Companion.hideSystemBars(getWindow());

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(this);

        // Clears the icon tint so the icons keep their own colours until onResume calls
        // updateNavTint.
        bottomNavigation.setItemIconTintList(null);

        dashboard = this;

        loader = new CollectionDownloader(this, findViewById(R.id.main), null);

        SessionState sessionState = SessionState.instance;

        if (sessionState.getLicenseUser() == null) {
            // Returns before the home fragment, the file picker and the back handler are set up,
            // so none of them exist for a missing user.
            super.handleMissingUser();
            return;
        }

        AnalyticsTracker.Tracker tracker = AnalyticsTracker.tracker;
        tracker.logSessionStats(this);
        tracker.setUserProperty2(this, "onboarded_user", "onboarded_user");

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null && !currentUser.isAnonymous()) {
            tracker.setUserProperty2(this, "registered_user", "registered_user");
        }

        // The "home" tag is what refreshList and the back handler look for.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.library, new HomeFragment(), "home")
                .commit();

        // A title from the scan flow opens that book's details dialog. Otherwise the stats flag
        // selects the stats tab, and setSelectedItemId fires onNavigationItemSelected, which reads
        // the flag and opens the weekly view. When a title is given, the flag stays set, so the
        // first later stats tap opens the weekly view instead.
        String bookAdded = getIntent().getStringExtra("OCR_BOOK_ADDED");
        showDailyStats = getIntent().getBooleanExtra("show_daily_stats", false);

        if (bookAdded != null) {
            Book book = sessionState.getSelectedUser().findBookByTitle(bookAdded);
            if (book != null) {
                BookListItem details = new BookListItem(book, BookListItem.ItemKind.BOOK);
                NotificationDialogBase dialog = BookDetailsDialog.Companion.newInstance(details);
                dialog.setListener(this);
                dialog.show(this.getSupportFragmentManager(), "fragment_dialog_book_details");
            }
        } else if (showDailyStats) {
            bottomNavigation.setSelectedItemId(R.id.navigation_stats);
        }

        registerFilePicker();
        // Back on the visible home tab ends the dashboard through onChangeChild. Back on any other
        // tab returns to home first, so two presses from the library tab leave the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                Fragment dashboard = getSupportFragmentManager().findFragmentByTag("home");

                if (dashboard != null && dashboard.isVisible()) {
                    onChangeChild();
                } else {
                    selectTab(0);
                }

            }
        });
    }

    /**
     * Success callback for the OnlineLibrary2 path in onBookLocked. It returns Unit because the
     * download API takes Kotlin function types. A null book is handled like a failure: the overlay
     * is hidden and the download-failed dialog is shown, and that dialog's retry reaches
     * onRetryRequested.
     */
    private Unit onBookFetched(Book book) {
        if (book != null) {
            // Upload book to user's collection
            BookSync.uploadNewBook(getApplicationContext(), null, SessionState.instance.getSelectedUser(), book);

            // Add to user's shelf
            addBookToShelf(book);
        } else {
            loader.hideDelayed(0);
            NoConnectionFragment fragment = NoConnectionFragment.newInstance("downloadFailed");
            fragment.show(getSupportFragmentManager(), "NO_CONNECTION_TAG");
        }
        return Unit.INSTANCE;
    }

    /**
     * Failure callback for the OnlineLibrary2 path in onBookLocked.
     */
    private Unit showDownloadFailed() {
        loader.hideDelayed(0);
        NoConnectionFragment fragment = NoConnectionFragment.newInstance("downloadFailed");
        fragment.show(getSupportFragmentManager(), "NO_CONNECTION_TAG");
        return Unit.INSTANCE;
    }

    /**
     * Success callback for the OnlineLibrary path in onBookLocked, handling a null book the same
     * way.
     */
    private Unit onBookFetchedLegacy(Book book) {
        if (book != null) {
            // Upload book to user's collection
            BookSync.uploadNewBook(getApplicationContext(), null, SessionState.instance.getSelectedUser(), book);

            // Add to user's shelf
            addBookToShelf(book);
        } else {
            loader.hideDelayed(0);
            NoConnectionFragment fragment = NoConnectionFragment.newInstance("downloadFailed");
            fragment.show(getSupportFragmentManager(), "NO_CONNECTION_TAG");
        }
        return Unit.INSTANCE;
    }

    /**
     * Failure callback for the OnlineLibrary path in onBookLocked.
     */
    private Unit showDownloadFailedLegacy() {
        loader.hideDelayed(0);
        NoConnectionFragment fragment = NoConnectionFragment.newInstance("downloadFailed");
        fragment.show(getSupportFragmentManager(), "NO_CONNECTION_TAG");
        return Unit.INSTANCE;
    }

    @Override
    public void onSourceSelected(ImportDialogFragment.ImportSource importSource) {
        // Each source logs the adding_content event with its own value. LIBRARY only switches to
        // the library tab, index 2 in selectTab.
        switch (importSource){
            case LIBRARY:
                AnalyticsTracker.tracker.logIntEvent(this, "user_action", "adding_content", 9);
                selectTab(2);
                break;
            case FILE:
                AnalyticsTracker.tracker.logIntEvent(this, "user_action", "adding_content", 7);
                openFileImport();
                break;
            case OCR:
                AnalyticsTracker.tracker.logIntEvent(this, "user_action", "adding_content", 8);
                openCamera();
                break;
        }
    }

    /**
     * The fetched book is held in pendingBook until the purchase is consumed. This activity
     * becomes the purchase listener, so onPurchaseConsumed reaches addPendingBook. A missing
     * product or book only hides the loading overlay.
     */
    private Unit startBillingPurchase(Book book) {
        // Success callback of downloadBook. pendingBook and the listener are set before the flow
        // is launched, so the consume callback already finds both.
        PurchaseManager purchaseManager = PurchaseManager.INSTANCE;
        ProductDetails bookProduct = purchaseManager.getBookProduct();

        if (bookProduct != null && book != null) {
            pendingBook = book;
            purchaseManager.setListener(this);
            purchaseManager.launchBillingFlow(this, bookProduct);
        } else {
            loader.hideDelayed(0);
        }
        return Unit.INSTANCE;
    }

    /**
     * Failure callback of downloadBook. The dialog's retry runs the request stored in
     * retryDownload.
     */
    private Unit showNoConnection() {
        loader.hideDelayed(0);
        NoConnectionFragment fragment = NoConnectionFragment.newInstance("downloadFailed");
        fragment.show(getSupportFragmentManager(), "NO_CONNECTION_TAG");
        return Unit.INSTANCE;
    }

    /**
     * Confirm action of the buy prompt. It starts the download that leads into billing.
     */
    private Unit showBuyBook(BookListItem book) {
        downloadBook(book);
        return Unit.INSTANCE;
    }

    /**
     * Cancel action of the buy prompt. It does nothing and returns Unit for the Kotlin function
     * type.
     */
    private static Unit noOp() {
        return Unit.INSTANCE;
    }

    /**
     * The retry is stored before anything else, so the failure dialog can repeat this exact
     * request. Purchase chain: onPurchaseBook, prompt confirm, showBuyBook, this download,
     * startBillingPurchase, billing, onPurchaseConsumed, addPendingBook, addBookToShelf, and
     * finally openBookReader.
     */
    private void downloadBook(BookListItem bookInfo) {
        retryDownload = () -> downloadBook(bookInfo);

        loader.showImmediately();

        // Redirect listeners to local methods
        Function1<Book, Unit> onFetchFinished = this::startBillingPurchase;
        Function0<Unit> onFetchFail = this::showNoConnection;

        OnlineLibrary2 library = OnlineLibrary2.INSTANCE;
        library.downloadBook(getApplicationContext(), bookInfo, onFetchFinished, onFetchFail);
    }

    @Override
    public void showBookDetails(BookListItem book) {
        // Close dialog, if already opened
        BookDetailsDialog prevDialog = (BookDetailsDialog) getSupportFragmentManager().findFragmentByTag("fragment_dialog_book_details");
        // Dismissing an open details dialog first leaves at most one dialog under this tag.
        if (prevDialog != null) {
            prevDialog.dismiss();
        }

        // Create new dialog
        NotificationDialogBase dialog = BookDetailsDialog.Companion.newInstance(book);
        dialog.show(getSupportFragmentManager(), "fragment_dialog_book_details");
    }

    /**
     * The prompt controller is created once and reused on later taps; it buys the book of the
     * latest tap.
     */
    @Override
    public void onPurchaseBook(BookListItem book) {
        bookToBuy = book;
        if (buyBookPopup == null) {
            buyBookPopup = new BillingPromptController(
                    this,
                    findViewById(R.id.main),
                    () -> showBuyBook(bookToBuy),
                    DashboardActivity::noOp
            );
        }

        buyBookPopup.show("buySingleBook");

    }

    @Override
    public void onBookLocked(BookListItem bookInfo) {
        Log.d("onlinelib_new", "Download book: " + bookInfo.title);
        retryDownload = () -> onBookLocked(bookInfo);
        loader.showImmediately();
        if (RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            OnlineLibrary2.INSTANCE.downloadBook(getApplicationContext(), bookInfo, this::onBookFetched, this::showDownloadFailed);
        } else {
            OnlineLibrary.INSTANCE.downloadBookText(getApplicationContext(), bookInfo, this::onBookFetchedLegacy, this::showDownloadFailedLegacy);
        }
    }

    @Override
    public void onSubscriptionRequired() {
        // Logs the locked-content click before opening the billing screen.
        AnalyticsTracker.tracker.logIntEvent(this, "user_action", "locked_content_click", 1);
        openBillingScreen();
    }

    @Override
    public void openDebugScreen(){
        // Opens the debug screen only for a user isSudoUser accepts; for anyone else the call does
        // nothing.
        if (AppUtils.Companion.isSudoUser(this)){
            startActivity(new Intent(this, DebugActivity.class));
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_UP);
        }
    }

    /**
     * The reset and sync happen before the membership check. A finished book that is not in the
     * user's list is therefore marked unfinished and synced, but no reader opens. The reader gets
     * the book's subtitle under the "bookId" extra.
     */
    public void openBookReader(Book book) {

        // If book has been finished, reset the progress
        if (book.isFinished()) {
            book.markUnfinished();
            BookSync.updateBook(this, book);
        }

        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "bookshelf", 1);
        UiUtils.hideKeyboard(this);
        Intent intent = new Intent(DashboardActivity.this, BookReaderActivity.class);
        int index = indexOfBook(book);
        if (index == -1) return;
        intent.putExtra("bookId", book.getSubtitle());
        startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.NO_ANIM);
    }

    public void openBillingScreen() {
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "bookshelf", 2);
        // Uses the application context, with a cross-fade after the launch.
        Intent intent = new Intent(getApplicationContext(), BillingActivityNew.class);
        startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    /**
     * Maps 0, 1 and 2 to home, stats and library. setSelectedItemId fires
     * onNavigationItemSelected, which performs the fragment swap. Any other index is only logged.
     */
    public void selectTab(int index) {
        if (index == 0) {
            bottomNavigation.setSelectedItemId(R.id.navigation_home);
        } else if (index == 1) {
            bottomNavigation.setSelectedItemId(R.id.navigation_stats);
        } else if (index == 2) {
            bottomNavigation.setSelectedItemId(R.id.navigation_library);
        } else {
            Log.e("mydebug", "Cant switch to tab index " + index + " on the dashboard. Not implemented yet!");
        }
    }

    public void openFileImport(){
        openFilePicker();
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, TextImporter.instance.getSupportedMimeTypes());
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        if (filePickerLauncher != null) {
            filePickerLauncher.launch(intent);
        }
    }

    public void openCamera(){

        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "bookshelf", 7);

        SessionState sessionState = SessionState.instance;
        // Clears the current and pending book in the session, so the camera flow starts with no
        // book selected.
        sessionState.setCurrentBook(null);
        sessionState.setPendingBook(null);

        Intent intent = new Intent(this, Camera2Activity.class);
        startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);

    }

    @Override
    public void onBookSelected(Book book) {
        openBookReader(book);
    }

    @Override
    public void onBookTapped(Book book) {
        openBookReader(book);
    }

    /**
     * Every list item kind maps to one action. Scan, file and library items go through
     * onSourceSelected, so they log the same events as the import dialog.
     */
    @Override
    public void onItemAction(BookListItem item) {
        switch (item.type) {
            case BOOK:
                showBookDetails(item);
                break;
            case LIBRARY:
                onSourceSelected(ImportDialogFragment.ImportSource.LIBRARY);
                break;
            case IMPORT_FILE:
                onSourceSelected(ImportDialogFragment.ImportSource.FILE);
                break;
            case OCR_SCAN:
                onSourceSelected(ImportDialogFragment.ImportSource.OCR);
                break;
            case BUY_BANNER:
                openBillingScreen();
                break;
        }
    }

    @Override
    public void refreshList() {
        // The refresh reaches the home list only while it is on screen; on other tabs the call
        // does nothing.
        Fragment home = getSupportFragmentManager().findFragmentByTag("home");
        if (home != null && home.isVisible()) {
            ((HomeFragment) home).refresh();
        }
    }

    @Override
    public void onChangeChild() {
        // Finishes the dashboard with a slide-down transition. The back handler reaches here from
        // the home tab.
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "change_child", 0);
        UiUtils.hideKeyboard(this);
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_DOWN);
    }

    @Override
    public void onRetryRequested(String cmd) {
        // The stored retry is cleared before it runs, so each failure can be retried once. Running
        // it stores a fresh retry, because downloadBook and onBookLocked both set one first. The
        // cmd argument is not read.
        Runnable retry = retryDownload;
        retryDownload = null;
        if (retry != null) retry.run();
    }

    /**
     * A null book still refreshes the library data and hides the loading overlay, but skips the
     * analytics and does not open the reader.
     */
    public void addBookToShelf(Book book) {

        // Analytics event: Book added
        if (book != null) {
            // Event parameters. is_suggested is true when OnlineLibrary2 already lists a book with
            // this title and language code.
            Bundle bookStats = new Bundle();
            bookStats.putString("book_title", book.getTitle());
            bookStats.putString("book_author", book.getAuthor());
            bookStats.putString("book_type", book.getBookSource().toString());
            bookStats.putInt("book_level", book.getLevel());
            bookStats.putBoolean("is_suggested", OnlineLibrary2.INSTANCE.containsBook(book.getTitle(), book.getLanguage().getLanguage()));
            bookStats.putString("book_language", book.getLanguage().getLanguage());
            bookStats.putInt("book_length", book.getWordCount());

            AnalyticsTracker.Tracker tracker = AnalyticsTracker.tracker;

            tracker.logEvent2(this, "book_added", bookStats);
            tracker.logStringEvent(this,"user_action", "book_added_title", book.getTitle());
            tracker.logStringEvent(this,"user_action", "book_added_author", book.getAuthor());
            tracker.logIntEvent(this,"user_action", "book_added_level", book.getLevel());
            tracker.logStringEvent(this,"user_action", "book_added_library", "book_added_library");
        }

        // The same remote flag as in onBookLocked, so the refresh matches the source the book
        // came from.
        if (RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            // Refreshes the book data held by whichever library the flag selects.
            OnlineLibrary2.INSTANCE.refreshUserBooks();
        } else {
            OnlineLibrary.INSTANCE.updateBookCategories();
        }

        // The overlay is hidden before the reader opens, and the book is linked in OnlineLibrary2
        // before that.
        loader.hideDelayed(0);
        if (book != null) {
            OnlineLibrary2.INSTANCE.linkUserBook(book, book.getLanguage().getLanguage());
            openBookReader(book);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        String fragTag = "";

        int id = item.getItemId();
        if (id == R.id.navigation_home) {
            AnalyticsTracker.tracker.logIntEvent(this, "user_action", "navigation", 12);
            slideAnim = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_RIGHT);

            fragTag = "home";

        } else if (id == R.id.navigation_stats) {
            AnalyticsTracker.tracker.logIntEvent(this, "user_action", "navigation", 13);

            if (bottomNavigation.getSelectedItemId() == R.id.navigation_home) {
                slideAnim = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_LEFT);
            } else if (bottomNavigation.getSelectedItemId() == R.id.navigation_library) {
                slideAnim = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_RIGHT);
            }

            if (showDailyStats){
                fragTag = "stats_weekly";
                showDailyStats=false;
            }
            else {
                fragTag = "stats_main";
            }


        } else if (id == R.id.navigation_library) {
            AnalyticsTracker.tracker.logIntEvent(this, "user_action", "navigation", 14);
            slideAnim = TransitionUtils.getAnimIds(TransitionUtils.Transition.SLIDE_LEFT);

            fragTag = "library_main";

        }
        showFragment(fragTag, new Bundle());
        return true;
    }

    public void showFragmentWithAnim(String fragTag, int[] transition, Bundle args) {
        // transition must hold at least two ids, because showFragment reads indexes 0 and 1.
        slideAnim = transition;
        showFragment(fragTag, args);
    }

    public void showFragment(String fragTag, Bundle args) {

        // An empty tag means no tab matched, so nothing is swapped.
        if (fragTag.equals("")) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace is never added to the back stack, so the fragment it replaces leaves the
        // manager. The lookup therefore finds only the fragment on screen now, and most tab
        // switches build a new instance.
        Fragment frag = fragmentManager.findFragmentByTag(fragTag);

        if (frag == null) {
            // args are applied only to a new library_all_books fragment. Any other tag ignores
            // them, and an unknown tag leaves frag null so nothing is shown.
            switch (fragTag) {
                case "library_main":
                    frag = LibraryFragment.Companion.createInstance();
                    break;
                case "library_all_books":
                    frag = LibraryFragment2.factory.create(0);
                    frag.setArguments(args);
                    break;
                case "library_collection":
                    frag = new CollectionFragment();
                    break;
                case "reading_list":
                    frag = ReadingListFragment.Companion.newInstance();
                    break;
                case "stats_main":
                    frag = StatsFragment.Companion.create(0);
                    break;
                case "stats_weekly":
                    frag = StatsFragment.Companion.create(1);
                    break;
                case "home":
                    frag = new HomeFragment();
                    break;
            }
        }

        if (frag != null) {
            // Pravi replace
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Registering under fragTag is what lets findFragmentByTag find this fragment later.
            transaction.setCustomAnimations(slideAnim[0], slideAnim[1]).replace(R.id.library, frag, fragTag).commit();
        }

    }

    @Override
    public void onProductsFetched(List products) {

    }

    @Override
    public void onPurchasesRestored(List purchases) {

    }

    @Override
    public void onPurchaseAcknowledged(Purchase purchase) {

    }

    // purchaser consumed, add book
    @Override
    public void onPurchaseConsumed(Purchase purchase) {
        addPendingBook();
    }

    @Override
    public void onBookAdded(Book book) {
        // Turns the added book into a BOOK list item with the single ALL category, then shows the
        // same details dialog as a list tap.
        BookListItem bookInfo = new BookListItem(book, BookListItem.ItemKind.BOOK, book.getTitle(), book.getAuthor(), book.getWordCount(), book.getPageCount(), book.getLanguage().toLanguageTag(), Collections.singletonList(OnlineLibrary2.Category.ALL), book.getPreview(), book.getLevel(), false, book.coverSmallName, book.coverLargeName);
        showBookDetails(bookInfo);
    }

    @Override
    public void onError(@NonNull PurchaseManager.BillingError error) {
        // The overlay is hidden on every billing error, and no error type gets its own handling.
        loader.hideDelayed(0);
        switch (error) {
            default:
                break;
        }
    }

    /**
     * Handles results that arrive by request code. Any result other than OK returns before the
     * super call. Code 999 imports a document and tags it with the app's current language. Code 1
     * refreshes the home list when the "bookDeleted" extra is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handle the import result
        if (resultCode != RESULT_OK) return;

        // import
        if (requestCode == 999){

            // get book the user chose
            Uri uri = data.getData();
            if (uri == null) return;
            Book importedBook = ContentUtils.importDocument(this, uri);

            // if book was valid, upload and add to shelf
            if (importedBook != null) {
                importedBook.setLanguage(new Locale(LocaleHelper.getLanguage(this)));

                BookSync.uploadNewBook(dashboard, dashboard, SessionState.instance.getSelectedUser(), importedBook);
                AnalyticsTracker.tracker.logStringEvent(this,"user_action", "book_added_import", "book_added_import");
            }
            else {
                UiUtils.showSnackbar(this, "Something went wrong :(", true);
            }

        }
        // delete book
        else if (requestCode == 1) {
            boolean bookDeleted = data.getBooleanExtra("bookDeleted", false);
            if (bookDeleted){
                refreshList();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted request 1 opens the picker. A denial or an empty result array does nothing.
        switch (requestCode){
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openFilePicker();
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SessionState sessionState = SessionState.instance;

        // handleMissingUser is called, but the rest of onResume still runs.
        if (sessionState.getLicenseUser() == null) {
            super.handleMissingUser();
        }

        // Update purchase status
        PurchaseStatus.instance.updateUserStatus(this);

        // Update products available for purchase
        PurchaseManager purchaseManager = PurchaseManager.INSTANCE;

        // The listener is set again on every resume so billing callbacks come here. Purchases are
        // loaded when the manager is ready; otherwise it is initialized.
        purchaseManager.setListener(this);
        if (purchaseManager.isReady()) {
            purchaseManager.loadPurchases();
        } else {
            purchaseManager.initialize(this, null);
        }

        // The tint is recomputed on each resume, so it follows the currently selected user.
        updateNavTint();

    }

}
