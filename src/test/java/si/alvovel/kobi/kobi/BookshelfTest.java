/*
 * Robolectric tests that drive the app through its screens the way a user would: sign a family up,
 * open the child's dashboard from the launcher, then tap visible texts and check fragments,
 * started intents, Firestore documents and the session's shelf. The book library comes from one of
 * two sources. seedFirestoreLibrary writes documents into Firestore. serveWebLibrary serves JSON
 * from a MockWebServer and is selected by setting the "use_legacy_book_db" remote-config flag to
 * "true". The fields server, webLibrary and dashboard are filled by the helpers during a test, and
 * restore() uses them afterwards to put the shared singletons back. The static helpers find,
 * withText, texts and tap all walk the view tree depth-first, so when a text appears more than
 * once, the first match in layout order is the one used.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.firestore.CoverCache;
import app.firestore.OnlineLibrary2;
import app.model.Book;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.BookDetailsActivity;
import si.alvovel.kobi.kobi.activities.BookReaderActivity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.activities.LicenseUserDashboardActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.BookModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.ReadingSessionModel;
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryBookModel;
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryCollectionModel;
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryMetadataModel;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;

/** The dashboard, the online library (both sources), the details sheet, my reads, import, covers. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {
    /**
     * Non-null only when this test called serveWebLibrary; restore() takes that as the sign that
     * the web library's base URL must be put back and the server shut down.
     */
    private MockWebServer server;
    /**
     * The base URL OnlineLibrary2.INSTANCE had before serveWebLibrary pointed it at the mock
     * server. The object is shared by every test in the process, so restore() writes this value
     * back.
     */
    private String webLibrary;
    /**
     * Controller of the dashboard opened most recently; each openDashboard call replaces it.
     * importThroughThePicker needs it to pause, stop, restart and resume that same activity around
     * the file picker.
     */
    private ActivityController<DashboardActivity> dashboard;

    /**
     * Runs before every test, so a cover decoded or listed by an earlier test cannot make a later
     * test's cover assertions pass.
     */
    @Before
    public void freshInstall() {
        AppRun.resetServices();
        // The cover listing and decoded covers are kept for the whole process.
        CoverCache.instance.getCoverReferences().clear();
        CoverCache.getDrawableCache().clear();
    }

    /**
     * Undoes what single tests set on shared services: the tests that serve the web library set
     * the flag to "true", and the cover tests put a file under the fox's small cover path.
     */
    @After
    public void restore() throws Exception {
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", "false");
        FirebaseStorage.putForTests("book_covers/11_small.png", null);
        // JUnit makes a new instance for each test, so a non-null server here means this test
        // started it.
        if (server != null) {
            server.shutdown();
            OnlineLibrary2.INSTANCE.setBaseUrl(webLibrary);
        }
    }

    // ---- main paths ----

    @Test
    public void dashboardTabsSwitchScreensAndBackOnHomeLeadsToTheChildChoice() throws Exception {
        // The final 3 is later passed to ThemeUtils.resolveColor, which is what the bottom bar's
        // checked tint is compared against.
        Family.signUp("mum@example.org", "secret12", "Ana", 3);
        DashboardActivity dash = openDashboard();
        View root = root(dash);
        assertTrue(fragment(dash, "home").isVisible());
        // The greeting is matched as a whole string, trailing space included, because withText
        // compares the full text.
        assertNotNull(withText(root, "Ana "));

        BottomNavigationView nav = dash.findViewById(R.id.bottom_navigation);
        // The tint list is asked for its colour in the checked state; 0 is returned only if no
        // state in the list matches.
        int checked = nav.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0);
        assertEquals(ThemeUtils.resolveColor(dash, 3), checked);

        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        assertTrue(fragment(dash, "library_main").isVisible());
        // Switching tabs removes the home fragment rather than hiding it, so looking it up by tag
        // now gives null.
        assertNull(fragment(dash, "home"));

        // Back from another tab returns to home and reselects the home item. Back on home then
        // finishes the activity, which is the route to the child choice.
        dash.getOnBackPressedDispatcher().onBackPressed();
        AppRun.settle();
        assertTrue(fragment(dash, "home").isVisible());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());

        dash.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(dash.isFinishing());

        // A relaunch with the "show_daily_stats" extra opens the stats tab on its weekly fragment.
        // Leaving the tab and coming back shows stats_main, so the extra only affects the first
        // showing.
        dash = Robolectric.buildActivity(DashboardActivity.class, new Intent(dash, DashboardActivity.class)
                .putExtra("show_daily_stats", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        AppRun.settle();
        assertEquals(R.id.navigation_stats, ((BottomNavigationView) dash.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(fragment(dash, "stats_weekly").isVisible());
        dash.findViewById(R.id.navigation_home).performClick();
        dash.findViewById(R.id.navigation_stats).performClick();
        AppRun.settle();
        assertTrue(fragment(dash, "stats_main").isVisible());
    }

    @Test
    public void libraryHomeShowsTheFirestoreLibraryWithLevelsAndLanguages() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        // The library is seeded before the dashboard opens, so the first load already finds both
        // books and both collections.
        seedFirestoreLibrary();
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        View root = root(dash);

        List<String> shown = AppRun.visibleTexts(dash);
        // Each assertion passes the visible texts as its message, so a failure shows what the
        // screen held instead.
        assertTrue(shown.toString(), shown.contains("Animals"));
        assertTrue(shown.toString(), shown.contains("The Red Fox") && shown.contains("The Wise Owl"));
        assertTrue(shown.toString(), shown.contains("Level 1") && shown.contains("Level 2"));
        assertTrue(shown.toString(), shown.contains("Create a story"));
        tap(root, "Premium");
        assertEquals(BillingActivityNew.class.getName(), nextStarted(dash).getComponent().getClassName());

        // The tap is limited to the stories list because a level label can appear elsewhere on
        // screen, and withText takes the first match it finds.
        tap(fragment(dash, "library_main").requireView().findViewById(R.id.library_stories_recycler_view), "Level 2");
        assertTrue(fragment(dash, "library_all_books").isVisible());
        assertNotNull(withText(root, "The Wise Owl"));
        // In the seed, only the owl carries level 2, so this level's list holds the owl and not
        // the fox.
        assertNull(withText(root, "The Red Fox"));

        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        find(fragment(dash, "library_main").requireView(), KobiHeaderView.class).findViewById(R.id.kobi_header_icon).performClick();
        AppRun.settle();
        TextView slovene = withText(root, "Slovene");
        assertTrue(AppRun.shown(slovene));
        AppRun.touch(slovene);
        // The empty default makes the check fail if choosing a language never stored the
        // preference.
        assertEquals("sl", dash.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getString("onlineLibCurrentLang", ""));
        assertNull(withText(root, "The Red Fox"));
        assertNull(withText(root, "Animals"));
    }

    @Test
    public void aLibraryUpdateThatCannotBeReadKeepsTheCachedLibraryAndIsReadAgainOnTheNextStart() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        seedFirestoreLibrary();
        // The first start reads and caches library version 1.
        openDashboard();
        // Version 2 brings a hare and a collection of it, with a book and a collection the app can't read.
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Version 2 is announced; the draft documents hold a string where a number is expected,
        // which makes the whole update unreadable.
        db.collection("library").document("metadata").set(new OnlineLibraryMetadataModel(2, 2));
        DocumentReference books = db.collection("library").document("books");
        books.collection("main_books").document("hare").set(new OnlineLibraryBookModel("The Quick Hare", "", "en", "Cy Writer", 1, "",
                "", false, true, false, 1, "CC", "2022", "Small Press", 90, "13", "13_small.png", "13_large.png", true, Timestamp.now(), "A hare ran."));
        books.collection("main_books").document("draft").set(Collections.singletonMap("wordCount", "many"));
        DocumentReference collections = db.collection("library").document("collections");
        collections.collection("main_collections").document("hares").set(
                new OnlineLibraryCollectionModel("", "h_large.png", "h_small.png", Timestamp.now(), "Hare tales", false, 1, "7",
                        "Hares", new ArrayList<>(Arrays.asList("hare")), "en", "", true));
        collections.collection("main_collections").document("draft").set(Collections.singletonMap("level", "high"));

        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        List<String> shown = AppRun.visibleTexts(dash);
        // Despite the newer metadata, the version 1 content is still shown.
        assertTrue(shown.toString(), shown.contains("The Red Fox") && shown.contains("Animals"));

        // Once the drafts are deleted, version 2 can be read. The metadata stays at 2, so the hare
        // appearing on the next start shows that the failed read did not record version 2 as
        // already held.
        books.collection("main_books").document("draft").delete();
        collections.collection("main_collections").document("draft").delete();
        dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        shown = AppRun.visibleTexts(dash);
        assertTrue(shown.toString(), shown.contains("The Quick Hare") && shown.contains("Hares"));
    }

    @Test
    public void libraryHomeAndCollectionsComeFromTheWebLibrary() throws Exception {
        // The flag is set, and the server pointed at, before the dashboard opens, so the library
        // is loaded from the web source from the start.
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", "true");
        serveWebLibrary();
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        View root = root(dash);

        List<String> shown = AppRun.visibleTexts(dash);
        assertTrue(shown.toString(), shown.contains("Small creatures"));
        assertTrue(shown.toString(), shown.contains("The Lazy Cat") && shown.contains("The Busy Bee"));

        tap(root, "Small creatures");
        // The collection's books come from the mock server after the tap, so the test polls for up
        // to 5000 ms instead of checking straight away.
        assertTrue(AppRun.waitUntil(() -> withText(root, "Bugs and cats") != null && withText(root, "The Busy Bee") != null, 5000));
        assertNull(withText(root, "The Lazy Cat"));
    }

    @Test
    public void allBooksAreSearchedAndFilteredByCategoryAndLevel() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        seedFirestoreLibrary();
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        View root = root(dash);
        tap(root, "All books");

        SearchView search = find(root, SearchView.class);
        // Upper case and a trailing space, so the search is expected to ignore case and
        // surrounding spaces.
        search.setQuery("OWL ", false);
        AppRun.settle();
        assertNotNull(withText(root, "The Wise Owl"));
        assertNull(withText(root, "The Red Fox"));
        // The query is cleared before the chips are used, so the category result is not narrowed
        // by the search as well.
        search.setQuery("", false);
        AppRun.settle();

        ChipGroup categories = find(root, ChipGroup.class);
        // Scoped to the chip group so that "Stories" and "All" match chips, not other texts.
        tap(categories, "Stories");
        assertNotNull(withText(root, "The Red Fox"));
        assertNull(withText(root, "The Wise Owl"));
        tap(categories, "All");

        PowerSpinnerView levels = find(root, PowerSpinnerView.class);
        levels.performClick();
        AppRun.settle();
        // The spinner's rows live in their own RecyclerView, so the level is tapped there.
        RecyclerView rows = levels.getSpinnerRecyclerView();
        tap(rows, "Level 2");
        assertEquals("Level 2", levels.getText().toString());
        assertNull(withText(root, "The Red Fox"));

        // With level 2 chosen, the owl is the only book left; tapping it opens the details sheet,
        // which shows its author.
        tap(root, "The Wise Owl");
        Fragment sheet = fragment(dash, "fragment_dialog_book_details");
        assertNotNull(withText(sheet.requireView(), "The Wise Owl"));
        assertNotNull(withText(sheet.requireView(), "Bo Author"));
    }

    @Test
    public void aCollectionListsItsBooks() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        seedFirestoreLibrary();
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        View root = root(dash);
        // The text's parent is taken as the collection's card, and that card's parent as the row
        // holding it.
        View animals = (View) withText(root, "Animals").getParent();
        View birds = (View) withText(root, "Birds").getParent();
        int row = ((View) animals.getParent()).getWidth();
        // The cards are side by side when their tops are level and the first ends at or before the
        // second begins; each must also be narrower than the row.
        assertTrue("side by side", animals.getTop() == birds.getTop() && animals.getRight() <= birds.getLeft());
        assertTrue(animals.getWidth() < row && birds.getWidth() < row);

        tap(root, "Animals");
        assertTrue(fragment(dash, "library_collection").isVisible());
        List<String> shown = AppRun.visibleTexts(dash);
        assertTrue(shown.toString(), shown.contains("Animal tales") && shown.contains("The Red Fox") && shown.contains("The Wise Owl"));
    }

    @Test
    public void aFreeBookFromTheDetailsSheetGoesOnTheShelfAndOpensInTheReader() throws Exception {
        // The returned licence supplies the document id in the Firestore path checked below.
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "Ana", 1);
        seedFirestoreLibrary();
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();

        tap(root(dash), "All books");
        // The fox is free in the seed, so Read puts it on the shelf without any purchase.
        tap(root(dash), "The Red Fox");
        View sheet = fragment(dash, "fragment_dialog_book_details").requireView();
        assertNotNull(withText(sheet, "A fox ran."));
        tap(sheet, "Read");

        Intent reader = nextStarted(dash);
        assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
        Book fox = SessionState.instance.getSelectedUser().findBookByTitle("The Red Fox");
        // The reader is given the book's subtitle as its "bookId"; the same value names the book's
        // Firestore document.
        assertEquals(fox.getSubtitle(), reader.getStringExtra("bookId"));
        // The full text comes from the book_content document, not from the short description shown
        // on the sheet.
        assertTrue(fox.getText().contains("A fox ran into the wood."));
        UserProfile child = SessionState.instance.getSelectedUser();
        // The book is saved under license users / licence / local users / child / books /
        // subtitle, with its title in the "book title" field.
        assertEquals("The Red Fox", FirebaseFirestore.getInstance().collection("license users").document(licence.getDocumentId())
                .collection("local users").document(child.getDocumentId()).collection("books").document(fox.getSubtitle())
                .get().getResult().getString("book title"));

        dash.findViewById(R.id.navigation_home).performClick();
        AppRun.settle();
        assertNotNull(withText(root(dash), "The Red Fox"));
        // Home now lists the fox and shows the text "1"; the my-reads test taps a count of this
        // kind to open the reading list.
        assertNotNull(withText(root(dash), "1"));
    }

    /**
     * A tall screen lays out every row, and findViewHolderForAdapterPosition gives null for any
     * row that is not laid out.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void myReadsGroupsTheSessionsByBookNewestFirstAndOpensTheDetails() throws Exception {
        // The licence is created with an empty child name and the child is added separately, so
        // the shelf and sessions can be written under that child's document.
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "", 1);
        UserProfile child = Family.addChild(licence, "Ana", 1);
        DocumentReference childDoc = FirebaseFirestore.getInstance().collection("license users").document(licence.getDocumentId())
                .collection("local users").document(child.getDocumentId());
        // The word counts (200, 100) become each book's text length in words, which the progress
        // bar uses as its maximum.
        shelfBook(childDoc, "b1", "Frog Days", 200);
        shelfBook(childDoc, "b2", "Moon Trip", 100);
        long now = System.currentTimeMillis();
        // Sessions start 1 h, 30 min and 2 h ago. The newest session belongs to Moon Trip, so it
        // comes first even though Frog Days has more sessions.
        session(childDoc, "b1", "Frog Days", now - 3_600_000, 120, 50);
        session(childDoc, "b2", "Moon Trip", now - 1_800_000, 60, 30);
        session(childDoc, "b1", "Frog Days", now - 7_200_000, 60, 40);
        DashboardActivity dash = openDashboard();
        View root = root(dash);

        tap(root, "2");
        assertTrue(fragment(dash, "reading_list").isVisible());
        RecyclerView list = find(fragment(dash, "reading_list").requireView(), RecyclerView.class);
        // Three sessions are grouped into two rows, one per book.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Moon Trip", titleAt(list, 0));
        assertEquals("Frog Days", titleAt(list, 1));
        RoundCornerProgressBar frogProgress = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.readingProgressBar);
        assertEquals(200f, frogProgress.getMax(), 0f);
        // The two Frog Days sessions add up to 50 + 40 = 90 words out of 200.
        assertEquals(90f, frogProgress.getProgress(), 0f);

        // Both taps are scoped to the first row's view, so the match is made in the Moon Trip row.
        tap(list.findViewHolderForAdapterPosition(0).itemView, "Moon Trip");
        tap(list.findViewHolderForAdapterPosition(0).itemView, "Open");
        View sheet = fragment(dash, "fragment_dialog_book_details").requireView();
        assertNotNull(withText(sheet, "Moon Trip"));
    }

    @Test
    public void anImportedTextFileBecomesABookOnTheShelf() throws Exception {
        // The authority matches the one Documents.put builds its URIs with, so the resolver finds
        // this provider's types.
        Robolectric.setupContentProvider(Documents.class, "kobi.test.documents");
        Uri txt = Documents.put("story.txt", "text/plain", "Once there was a frog.\nThe frog sang.".getBytes(StandardCharsets.UTF_8));
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        DashboardActivity dash = openDashboard();

        Book book = importThroughThePicker(dash, txt);
        assertEquals(types.BookType.IMPORT_LOCAL, book.getBookSource());
        // The title is cut from the start of the text, with the line break turned into a space.
        // The stored text ends each of the two lines with <br>.
        assertEquals("Once there was a frog. The", book.getTitle());
        assertEquals("Once there was a frog.<br>The frog sang.<br>", book.getText());
        assertNotNull(withText(fragment(dash, "fragment_dialog_book_details").requireView(), "Once there was a frog. The"));
        // The imported book opens in the details sheet, and the home shows the text "1".
        assertNotNull(withText(root(dash), "1"));
        assertTrue(FirebaseFirestore.getInstance().collection("license users").document(SessionState.instance.getLicenseUser().getDocumentId())
                .collection("local users").document(SessionState.instance.getSelectedUser().getDocumentId()).collection("books")
                .document(book.getSubtitle()).get().getResult().exists());
    }

    @Test
    public void coversComeFromStorageAreCachedAndMissingOnesGetAPlaceholder() throws Exception {
        // A 30 by 40 bitmap encoded as PNG; its height of 40 later tells a decoded cover apart
        // from a placeholder.
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        FirebaseStorage.putForTests("book_covers/11_small.png", png.toByteArray());
        DashboardActivity dash = allBooks();

        Drawable fox = coverOf(root(dash), "The Red Fox");
        assertTrue(fox instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) fox).getBitmap().getHeight());
        // The owl's cover is not in Storage, so its card gets a ColorDrawable placeholder.
        assertTrue(coverOf(root(dash), "The Wise Owl") instanceof ColorDrawable);
        // A fetched cover is also written to the app's files directory under its file name.
        assertTrue(new File(dash.getFilesDir(), "11_small.png").exists());

        // Gone from Storage, the cover comes from memory, and after a restart (memory empty) from its file.
        FirebaseStorage.putForTests("book_covers/11_small.png", null);
        // Reading the fox puts it on the shelf, so the home screen shows a card for it.
        tap(root(dash), "The Red Fox");
        tap(fragment(dash, "fragment_dialog_book_details").requireView(), "Read");
        dash.findViewById(R.id.navigation_home).performClick();
        AppRun.settle();
        assertEquals(40, ((BitmapDrawable) coverOf(root(dash), "The Red Fox")).getBitmap().getHeight());
        // With the memory cache emptied and Storage empty, the file written earlier is the only
        // place the cover can come from.
        CoverCache.getDrawableCache().clear();
        // Leaving home and returning rebuilds its cards, so the cover is loaded again.
        dash.findViewById(R.id.navigation_library).performClick();
        dash.findViewById(R.id.navigation_home).performClick();
        AppRun.settle();
        assertEquals(40, ((BitmapDrawable) coverOf(root(dash), "The Red Fox")).getBitmap().getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCoverThatCannotBeDecodedIsNotSaved() throws Exception {
        FirebaseStorage.putForTests("book_covers/11_small.png", "not a picture".getBytes(StandardCharsets.UTF_8));
        DashboardActivity dash = allBooks();

        // The book's card is still listed when its cover cannot be decoded.
        assertNotNull(withText(root(dash), "The Red Fox"));
        assertFalse(new File(dash.getFilesDir(), "11_small.png").exists());
    }

    @Test
    public void offlineTheNoConnectionDialogShowsAndDismissingItRetries() throws Exception {
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", "true");
        serveWebLibrary();
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        tap(root(dash), "All books");
        tap(root(dash), "The Lazy Cat");

        ConnectivityManager connectivity = (ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is off before Read is tapped, so the no-connection dialog shows and no
        // activity starts.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        tap(fragment(dash, "fragment_dialog_book_details").requireView(), "Read");
        Fragment noConnection = fragment(dash, "NO_CONNECTION_TAG");
        assertNotNull(noConnection);
        assertNull(shadowOf(dash).peekNextStartedActivity());

        View message = withText(noConnection.requireView(), "No connection");
        View retry = noConnection.requireView().findViewById(R.id.notification_confirmcancel_confirm);
        assertTrue(AppRun.shown(message) && AppRun.shown(retry));
        // The message is laid out above the retry button, not overlapping it.
        assertTrue(message.getBottom() <= retry.getTop());

        // With the network back, touching retry starts the reader and the book reaches the shelf.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        AppRun.touch(retry);
        Intent reader = nextStarted(dash);
        assertEquals(BookReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertNotNull(SessionState.instance.getSelectedUser().findBookByTitle("The Lazy Cat"));
    }

    // ---- rules and branches ----

    @Test
    public void aPaidBookAsksForASubscriptionAndItsCardOpensTheBookDetails() throws Exception {
        // No purchase is recorded, so the owl, which is not free in the seed, is paid for this
        // child.
        DashboardActivity dash = allBooks();

        tap(root(dash), "The Wise Owl");
        View sheet = fragment(dash, "fragment_dialog_book_details").requireView();
        // The button label is read through getString, so the tap matches whatever text that
        // resource holds.
        String subscribe = dash.getString(2131886122);
        tap(sheet, subscribe);
        assertEquals(BillingActivityNew.class.getName(), nextStarted(dash).getComponent().getClassName());
        // Asking for a subscription leaves the shelf unchanged.
        assertNull(SessionState.instance.getSelectedUser().findBookByTitle("The Wise Owl"));

        // "300" is the owl's word count from the seed. Its card opens BookDetailsActivity with the
        // title and nid 12, which comes from the owl's "12".
        tap(sheet, "300");
        Intent details = nextStarted(dash);
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("The Wise Owl", details.getStringExtra("title"));
        // The default of 0 makes the check fail if no nid was passed.
        assertEquals(12, details.getIntExtra("nid", 0));
    }

    @Test
    public void aSubscribedChildGetsAPaidBookOnTheShelf() throws Exception {
        // The purchase is recorded before the dashboard opens, so the child counts as subscribed
        // when the sheet shows.
        BillingClient.addPurchaseForTests("kobi_subscription_monthly", BillingClient.ProductType.SUBS);
        DashboardActivity dash = allBooks();

        tap(root(dash), "The Wise Owl");
        tap(fragment(dash, "fragment_dialog_book_details").requireView(), "Read");
        assertEquals(BookReaderActivity.class.getName(), nextStarted(dash).getComponent().getClassName());
        assertNotNull(SessionState.instance.getSelectedUser().findBookByTitle("The Wise Owl"));
    }

    @Test
    public void importReadsPdfAndEpubAndRefusesAnUnreadableType() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "kobi.test.documents");
        // iText writes a one-paragraph PDF into memory, and that paragraph becomes the imported
        // book's title.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("The pig found a hat."));
        document.close();
        Uri pdfUri = Documents.put("pig.pdf", "application/pdf", pdf.toByteArray());
        Uri epubUri = Documents.put("hen.epub", "application/epub+zip", epub("The Red Hen", "Mia Pen", "<p>The hen baked bread.</p>"));
        // Three bytes under an image type, which import does not accept.
        Uri imageUri = Documents.put("photo.png", "image/png", new byte[]{1, 2, 3});
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        DashboardActivity dash = openDashboard();

        Book fromPdf = importThroughThePicker(dash, pdfUri);
        assertEquals("The pig found a hat.", fromPdf.getTitle());
        assertEquals(types.BookType.IMPORT_LOCAL, fromPdf.getBookSource());

        Book fromEpub = importThroughThePicker(dash, epubUri);
        assertEquals("The Red Hen", fromEpub.getTitle());
        assertEquals("Mia Pen", fromEpub.getAuthor());
        assertTrue(fromEpub.getText(), fromEpub.getText().contains("The hen baked bread."));

        // A refused file shows the error toast and leaves the number of books as it was.
        int before = SessionState.instance.getSelectedUser().getBooks().size();
        assertNull(importThroughThePicker(dash, imageUri));
        assertEquals("Something went wrong :(", ShadowToast.getTextOfLatestToast());
        assertEquals(before, SessionState.instance.getSelectedUser().getBooks().size());
    }

    // ---- helpers ----

    /** The app's start for a signed-up family: launcher, licence home, its button to the child's dashboard. */
    DashboardActivity openDashboard() throws Exception {
        // The launcher's next activity must be the licence home; its next button starts the
        // child's dashboard.
        Activity home = AppRun.next(AppRun.launch());
        assertTrue(home instanceof LicenseUserDashboardActivity);
        home.findViewById(R.id.next_button).performClick();
        // Started as AppRun.next does, keeping its controller for the file picker that covers it.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, nextStarted(home)).setup();
        AppRun.settle();
        return dashboard.get();
    }

    /** Two books, a collection of both and one of the owl, in the shape OnlineLibrary reads from Firestore. */
    static void seedFirestoreLibrary() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("library").document("metadata").set(new OnlineLibraryMetadataModel(1, 1));
        DocumentReference books = db.collection("library").document("books");
        // The fox and the owl differ in the 5th, 10th and 11th arguments (2/1, true/false, 1/2).
        // The category, free and level assertions in the tests rely on these differences, as the
        // cover tests rely on the fox's "11_small.png" and the owl's "300" and "12".
        books.collection("main_books").document("fox").set(new OnlineLibraryBookModel("The Red Fox", "", "en", "Ann Writer", 2, "",
                "", false, true, true, 1, "CC", "2020", "Small Press", 120, "11", "11_small.png", "11_large.png", true, Timestamp.now(), "A fox ran."));
        books.collection("main_books").document("owl").set(new OnlineLibraryBookModel("The Wise Owl", "", "en", "Bo Author", 1, "",
                "", false, true, false, 2, "CC", "2021", "Small Press", 300, "12", "12_small.png", "12_large.png", true, Timestamp.now(), "An owl sat."));
        // Each book's full text lives in its book_content/book_text document, in the field
        // "book_text"; the reader test checks this text.
        books.collection("main_books").document("fox").collection("book_content").document("book_text")
                .set(Collections.singletonMap("book_text", "<p>A fox ran into the wood.</p>"));
        books.collection("main_books").document("owl").collection("book_content").document("book_text")
                .set(Collections.singletonMap("book_text", "<p>An owl sat on a branch.</p>"));
        // A collection lists its books by their document ids, so "animals" holds both books and
        // "birds" holds only the owl.
        db.collection("library").document("collections").collection("main_collections").document("animals").set(
                new OnlineLibraryCollectionModel("", "c_large.png", "c_small.png", Timestamp.now(), "Animal tales", false, 1, "5",
                        "Animals", new ArrayList<>(Arrays.asList("fox", "owl")), "en", "", true));
        db.collection("library").document("collections").collection("main_collections").document("birds").set(
                new OnlineLibraryCollectionModel("", "b_large.png", "b_small.png", Timestamp.now(), "Bird tales", false, 1, "6",
                        "Birds", new ArrayList<>(Arrays.asList("owl")), "en", "", true));
    }

    /** The web library's JSON, served from this machine, with OnlineLibrary2.baseUrl pointed at it. */
    void serveWebLibrary() throws Exception {
        // The paths the web library requests, mapped to their bodies; any other path gets a 404.
        Map<String, String> bodies = new HashMap<>();
        // The cat is free at level 1, and the bee is paid at level 2.
        bodies.put("/en/books/all", "[" + webBook(21, "The Lazy Cat", "Cy Poet", 1, true) + "," + webBook(22, "The Busy Bee", "Di Writer", 2, false) + "]");
        bodies.put("/en/bundles/all", "[{\"nid\":7,\"title\":\"Small creatures\",\"field_description\":\"Bugs and cats\",\"created\":\"2023-01-01T10:00\","
                + "\"field_books\":1,\"field_classification\":\"0\",\"field_level\":1,\"field_badge\":\"\",\"field_free\":false}]");
        // Collection 7 matches the bundle's nid 7 and holds only the bee.
        bodies.put("/en/books/collection/7", "[" + webBook(22, "The Busy Bee", "Di Writer", 2, false) + "]");
        // Only book 21 has a JSON body, so the Lazy Cat is the one web book whose text can be
        // fetched, as the offline test does.
        bodies.put("/en/books/21/json", "[{\"title\":\"The Lazy Cat\",\"field_author\":\"Cy Poet\",\"field_book_text\":\"<p>A cat slept all day.</p>\","
                + "\"field_license\":\"CC\",\"field_credits\":\"Cy\",\"field_level\":1}]");
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getPath includes any query string, so a request with a query does not match its
                // key and gets a 404.
                String body = bodies.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // The current base URL is saved before it is replaced, for restore() to write back.
        webLibrary = OnlineLibrary2.INSTANCE.getBaseUrl();
        OnlineLibrary2.INSTANCE.setBaseUrl(server.url("/").toString());
    }

    private static String webBook(int nid, String title, String author, int level, boolean free) {
        // Values are joined into the JSON unescaped, so a title or author must not contain quotes
        // or backslashes.
        return "{\"nid\":" + nid + ",\"title\":\"" + title + "\",\"field_author\":\"" + author + "\",\"field_amount_of_words\":90,"
                + "\"field_book_text\":\"Sample.\",\"field_classification\":\"2\",\"field_level\":" + level
                + ",\"field_suggested_book\":1,\"field_free\":" + free + "}";
    }

    private static void shelfBook(DocumentReference childDoc, String id, String title, int words) {
        BookModel book = new BookModel();
        book.setTitle(title);
        book.setAuthor("Someone");
        // "word " repeated n times gives a text of exactly n words, for example 200 for Frog Days.
        book.setBookText("word ".repeat(words));
        book.setLevel(2);
        childDoc.collection("books").document(id).set(book);
    }

    private static void session(DocumentReference childDoc, String bookId, String title, long start, int seconds, int words) {
        // Each call adds a session with a generated id, so repeated sessions for one book stay
        // separate documents.
        childDoc.collection("reading_sessions").add(new ReadingSessionModel(bookId, title, 1, seconds, new Timestamp(new Date(start)), words));
    }

    /** Import card on the shelf, "Import a file", the picker returning the file; the book that was added, or null. */
    private Book importThroughThePicker(DashboardActivity dash, Uri file) {
        // Taken first, so a book that was added can be told apart from a refused import.
        int before = SessionState.instance.getSelectedUser().getBooks().size();
        tap(root(dash), "Add a book");
        tap(fragment(dash, "fragment_dialog_import").requireView(), "Import a file");
        // The import asks for a document through ACTION_OPEN_DOCUMENT, and the result is answered
        // to that same intent.
        ShadowActivity.IntentForResult picker = shadowOf(dash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker covers the dashboard while the user chooses.
        dashboard.pause().stop();
        shadowOf(dash).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        dashboard.restart().resume();
        AppRun.settle();
        List<Book> books = SessionState.instance.getSelectedUser().getBooks();
        // A new book is expected at the end of the shelf list; an unchanged size means the import
        // was refused.
        return books.size() > before ? books.get(books.size() - 1) : null;
    }

    /** An EPUB 2 file as e-book tools write it: mimetype, container, OPF and one XHTML chapter. */
    private static byte[] epub(String title, String author, String body) throws Exception {
        // The mimetype entry is written first. container.xml points to OEBPS/book.opf, whose
        // dc:title and dc:creator become the book's title and author, and whose spine names the
        // single chapter holding the body.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "mimetype", "application/epub+zip");
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/book.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(zip, "OEBPS/book.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">hen-1</dc:identifier><dc:title>" + title
                    + "</dc:title><dc:creator>" + author + "</dc:creator><dc:language>en</dc:language></metadata>"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "OEBPS/c1.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title>"
                    + title + "</title></head>\n<body>\n" + body + "\n</body>\n</html>\n");
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        // Each entry holds its text as UTF-8 and is closed before the next one is opened.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** The documents a file picker offers: a type from this provider and the bytes for each content Uri. */
    public static class Documents extends ContentProvider {
        /**
         * Static, because put is called from the test while Robolectric creates the provider
         * instance itself; the map is keyed by file name.
         */
        static final Map<String, String> types = new HashMap<>();

        static Uri put(String name, String type, byte[] bytes) {
            // The authority in the URI must match the one the provider is registered under.
            Uri uri = Uri.parse("content://kobi.test.documents/" + name);
            types.put(name, type);
            // The bytes are served through the shadow content resolver for this URI, so the
            // provider never opens files itself.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            return uri;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The type is looked up by the URI's last segment, the file name given to put; an unknown
         * name gives null.
         */
        @Override public String getType(Uri uri) { return types.get(uri.getLastPathSegment()); }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static Intent nextStarted(Activity activity) {
        // Waits up to 5000 ms for a started activity, then takes it off the queue; peek only
        // looks, get removes it.
        assertTrue(AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View root(Activity activity) {
        // The activity's decor view. Sheets are searched through their fragment's own view rather
        // than from this root.
        return activity.getWindow().getDecorView();
    }

    private static Fragment fragment(FragmentActivity activity, String tag) {
        // Null when no fragment holds the tag, which the tests use to show a screen was removed.
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String titleAt(RecyclerView list, int position) {
        // Requires the row to be laid out, otherwise there is no view holder to read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bookTitle)).getText().toString();
    }

    /** A family's child on the library's list of all books (the Firestore library). */
    private DashboardActivity allBooks() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        seedFirestoreLibrary();
        DashboardActivity dash = openDashboard();
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        tap(root(dash), "All books");
        return dash;
    }

    private static Drawable coverOf(View root, String title) {
        View card = withText(root, title);
        assertNotNull(title, card);
        while (card.getId() != R.id.card_layout) card = (View) card.getParent();
        return ((ImageView) card.findViewById(R.id.image)).getDrawable();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Pre-order depth-first search that returns the first view of the type, starting with the
        // root itself. Unlike withText, it does not skip hidden views.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown text view with exactly this text, or null. */
    static TextView withText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so hidden copies of a text never
        // match.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown texts under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are left out, which keeps the failure messages short.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** Taps the shown text, as a finger would: the text's view or the nearest one around it that takes taps. */
    static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text + " is not among " + texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Every tap settles afterwards, so the screen the tap leads to is in place before the next
        // lookup.
        AppRun.settle();
    }
}
