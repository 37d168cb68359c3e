/*
 * Drives the book details screen the way a user reaches it: sign up a family, launch, pass the
 * licence home, open the dashboard, get a book onto the details sheet and tap its card. Shelf
 * books come from a text file imported through a content provider registered under the "documents"
 * authority. Library books are seeded straight into Firestore. Each test then taps the screen's
 * icons and checks two things: what the activity shows, and what ends up under license
 * users/{family}/local users/{child}/books. The family and the dashboard controller are kept in
 * fields so the helpers can read storage and bring the dashboard back once the details screen
 * finishes.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.Book;
import app.model.SessionState;
import app.model.UserProfile;
import app.ui.ContentUtils;
import nl.siegmann.epublib.epub.EpubReader;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.BookDetailsActivity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.activities.OCRPreviewActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryBookModel;
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryMetadataModel;

/** The book details screen, reached from the dashboard's book details sheet. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    /** The document provider behind the system's file picker: it tells the picked file's type. */
    public static class Documents extends ContentProvider {
        /**
         * Every URI is reported as "text/plain" whatever its path; the other operations do nothing
         * and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Set by openDashboard; shelf and shelfDoc build their Firestore paths from its document id.
     */
    private LicenseUserModel family;
    /**
     * Kept so a test can restart and resume the dashboard after openSheetCard has paused and
     * stopped it.
     */
    private ActivityController<DashboardActivity> dashboard;

    @Before
    public void freshInstall() {
        AppRun.resetServices();
        Robolectric.setupContentProvider(Documents.class, "documents");
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void aShelfBookIsEditedSavedAndShownOnTheShelfOnReturn() throws Exception {
        // The title field starts from the imported text: its first 26 characters, with the line
        // break turned into a space, give "The lost kite A kite flew ".
        BookDetailsActivity details = openShelfBook("The lost kite\nA kite flew away.");
        assertEquals("The lost kite A kite flew ", field(details, R.id.book_details_field3).getText().toString());
        assertTrue(AppRun.visibleTexts(details).containsAll(List.of(details.getString(R.string.txtBookAuthorName), details.getString(R.string.txtBookTitle))));
        for (int id : new int[] {R.id.back_button, R.id.close_image, R.id.book_details_action_icon, R.id.book_details_image2, R.id.book_details_image3, R.id.book_details_image4}) {
            ImageView icon = details.findViewById(id);
            assertTrue(icon.getDrawable() != null && AppRun.shown(icon));
        }

        field(details, R.id.book_details_field3).setText("The Lost Kite");
        field(details, R.id.book_details_field).setText("Mia Maker");
        Spinner languages = details.findViewById(R.id.book_details_spinner_view);
        // Index 1 is expected to be Slovenian, which the save stores as the ISO code "sl"; passing
        // false selects it without animation.
        languages.setSelection(1, false);
        // Settling lets the spinner's selection listener run before the save is tapped.
        AppRun.settle();
        assertEquals("Slovenian", languages.getSelectedItem());
        // image3 acts as the save button, and the save finishes asynchronously.
        details.findViewById(R.id.book_details_image3).performClick();

        // The confirmation text is polled for up to 5000 ms, because the write to Firestore
        // completes later.
        assertTrue(AppRun.waitUntil(() -> shows(details, details.getString(R.string.txtNotificationBookUpdated)), 5000));
        // The stored document is found by the book's subtitle, which these tests use as its
        // Firestore document id.
        DocumentSnapshot stored = shelfDoc(child(), book().getSubtitle());
        assertEquals("The Lost Kite", stored.getString("book title"));
        assertEquals("Mia Maker", stored.getString("book author"));
        assertEquals("sl", stored.getString("book_iso_language"));

        details.findViewById(R.id.back_button).performClick();
        assertTrue(details.isFinishing());
        // The dashboard was stopped when the details opened; restarting and resuming it makes the
        // shelf reload and show the new title.
        dashboard.restart().resume();
        AppRun.settle();
        assertTrue(AppRun.visibleTexts(dashboard.get()).toString(), shows(dashboard.get(), "The Lost Kite"));
    }

    @Test
    public void anEmptyTitleIsRefusedAndOneChildHasNoOneToShareWith() throws Exception {
        BookDetailsActivity details = openShelfBook("The lost kite");
        String stored = book().getSubtitle();

        // A title of only spaces must be refused just like an empty one.
        field(details, R.id.book_details_field3).setText("  ");
        details.findViewById(R.id.book_details_image3).performClick();
        AppRun.settle();

        assertTrue(shows(details, details.getString(R.string.tfeFieldRequired)));
        assertEquals("The lost kite", book().getTitle());
        // The refused save leaves both the in-memory book and the Firestore document unchanged.
        assertEquals("The lost kite", shelfDoc(child(), stored).getString("book title"));

        // With no other child in the family, the share icon must not open the share dialog.
        details.findViewById(R.id.book_details_image4).performClick();
        AppRun.settle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("notification_share"));
    }

    @Test
    public void aLibraryBookIsShownReadOnly() throws Exception {
        BookDetailsActivity details = openLibraryBook();

        List<String> texts = AppRun.visibleTexts(details);
        for (String text : new String[] {"The Red Fox", "Ann Writer", "Small Press", "Pictures by Lu", "CC BY", "English"}) {
            assertTrue(texts.toString(), texts.contains(text));
        }
        assertFalse(details.findViewById(R.id.book_details_field3).isEnabled());
        assertFalse(details.findViewById(R.id.book_details_field).isEnabled());
        assertFalse(details.findViewById(R.id.book_details_spinner_view).isEnabled());
        // The save and delete icons are INVISIBLE rather than GONE, so they keep their place in
        // the layout.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.book_details_image3).getVisibility());
        assertEquals(View.INVISIBLE, details.findViewById(R.id.close_image).getVisibility());
    }

    @Test
    public void aConfirmedDeleteRemovesTheBookAndTheHomeShelfRefreshes() throws Exception {
        BookDetailsActivity details = openShelfBook("The lost kite");
        String stored = book().getSubtitle();

        details.findViewById(R.id.close_image).performClick();
        AppRun.settle();
        // The delete icon opens a confirm dialog, found here by its fragment tag.
        DialogFragment confirm = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("NOTIFICATION_CONFIRM_CANCEL_TAG");
        assertEquals(details.getString(R.string.here_bin_and_confirm_cancel), text(confirm.requireView(), R.id.notification_confirmcancel_title));
        confirm.requireView().findViewById(R.id.notification_confirmcancel_confirm).performClick();

        assertTrue(AppRun.waitUntil(details::isFinishing, 5000));
        assertFalse(shelfDoc(child(), stored).exists());
        assertTrue(SessionState.instance.getSelectedUser().getBooks().isEmpty());
        // Finishing with RESULT_OK and the "bookDeleted" extra is how the dashboard learns that a
        // book was removed.
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("bookDeleted", false));

        // This delivers the details result to the dashboard as the system would, before the
        // dashboard comes back to the front.
        shadowOf(dashboard.get()).receiveResult(details.getIntent(), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        dashboard.restart().resume();
        AppRun.settle();
        View home = dashboard.get().getSupportFragmentManager().findFragmentByTag("home").requireView();
        // The home collection counter drops to "0" once the only book is gone.
        assertEquals("0", text(home, R.id.collection_title_text));
        assertFalse(shows(dashboard.get(), "The lost kite"));
    }

    @Test
    public void theBookIsExportedAsAnEpubThroughTheCreateDocumentPicker() throws Exception {
        BookDetailsActivity details = openShelfBook("Kite\nIt flew away");

        details.findViewById(R.id.book_details_image2).performClick();
        AppRun.settle();

        // getNextStartedActivityForResult takes the picker intent off the queue; its suggested
        // name is the title plus ".kobi".
        Intent picker = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("Kite It flew away.kobi", picker.getStringExtra(Intent.EXTRA_TITLE));
        Uri file = Uri.parse("content://documents/kite.kobi");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Whatever the app writes to this URI through its ContentResolver lands in the written
        // buffer.
        shadowOf(details.getContentResolver()).registerOutputStream(file, written);
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));

        // The written bytes are parsed back with epublib to check the title, the language and the
        // first spine chapter.
        nl.siegmann.epublib.domain.Book epub = new EpubReader().readEpub(new ByteArrayInputStream(written.toByteArray()));
        assertEquals("Kite It flew away", epub.getTitle());
        assertEquals("en", epub.getMetadata().getLanguage());
        String chapter = new String(epub.getSpine().getResource(0).getData(), StandardCharsets.UTF_8);
        assertTrue(chapter, chapter.contains("It flew away"));
        // Well-formed XHTML, as EPUB readers ask, with the stored line breaks kept as breaks.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(epub.getSpine().getResource(0).getData()));
        // The stored line break must come out as a self-closed XHTML break between the two lines.
        assertTrue(chapter, chapter.contains("Kite<br />It flew away"));
    }

    @Test
    public void aShelfBookIsSharedOnceWithTheChosenChild() throws Exception {
        BookDetailsActivity details = openShelfBook("The lost kite", "Bo");
        UserProfile bo = otherChild();

        shareWith(details, "Bo");

        assertTrue(AppRun.waitUntil(() -> shows(details, details.getString(R.string.txtBookEditBookShared)), 5000));
        QuerySnapshot books = shelf(bo);
        assertEquals(1, books.getDocuments().size());
        assertEquals("The lost kite", books.getDocuments().get(0).getString("book title"));
        // The shared copy lands on the other child's shelf with reading_run set to 1.
        assertEquals(1L, (long) books.getDocuments().get(0).getLong("reading_run"));

        // A second share with the same child closes the dialog but adds no second document.
        shareWith(details, "Bo");
        assertTrue(AppRun.waitUntil(() -> details.getSupportFragmentManager().findFragmentByTag("notification_share") == null, 5000));
        assertEquals(1, shelf(bo).getDocuments().size());
    }

    @Test
    public void aLibraryBookIsFetchedBeforeItIsShared() throws Exception {
        BookDetailsActivity details = openLibraryBook("Bo");

        shareWith(details, "Bo");

        assertTrue(AppRun.waitUntil(() -> shows(details, details.getString(R.string.txtBookEditBookShared)), 5000));
        List<? extends DocumentSnapshot> books = shelf(otherChild()).getDocuments();
        assertEquals(1, books.size());
        assertEquals("The Red Fox", books.get(0).getString("book title"));
        // The shared copy carries the full HTML from book_content/book_text, not the library
        // record's short text.
        assertEquals("<p>A fox ran into the wood.</p>", books.get(0).getString("book text"));
    }

    @Test
    public void theOcrButtonOpensTheEditorAndThePremiumButtonThePaywall() throws Exception {
        BookDetailsActivity details = openShelfBook("The lost kite\nA kite flew away.");

        // The OCR icon opens the editor activity, which is filled with the book's text.
        details.findViewById(R.id.book_details_action_icon).performClick();
        Activity editor = AppRun.next(details);
        assertTrue(String.valueOf(editor), editor instanceof OCRPreviewActivity);
        assertTrue(text(editor.getWindow().getDecorView(), R.id.detected_text_edit_text).contains("A kite flew away."));

        // For a family without a purchase, the premium button is visible and opens the billing
        // screen.
        assertEquals(View.VISIBLE, details.findViewById(R.id.book_details_button).getVisibility());
        details.findViewById(R.id.book_details_button).performClick();
        assertTrue(AppRun.next(details) instanceof BillingActivityNew);
    }

    @Test
    public void thePremiumButtonIsHiddenForAPremiumFamily() throws Exception {
        // The yearly subscription is registered before the launch, so the family counts as premium
        // from the start.
        BillingClient.addPurchaseForTests("kobi_subscription_yearly", BillingClient.ProductType.SUBS);

        BookDetailsActivity details = openShelfBook("The lost kite");

        assertEquals(View.GONE, details.findViewById(R.id.book_details_button).getVisibility());
    }

    // --- the way there: launch → licence home → dashboard → book details sheet → its card ---

    /** A signed-up family (with the given other children) imports a text file; its sheet's card opens the details. */
    private BookDetailsActivity openShelfBook(String fileText, String... otherChildren) throws Exception {
        // The shelf's last child is the tile that opens the import sources; clickable descends to
        // its first view with a listener.
        DashboardActivity dash = openDashboard(otherChildren);
        View home = dash.getSupportFragmentManager().findFragmentByTag("home").requireView();
        RecyclerView shelf = BookshelfTest.find(home, RecyclerView.class);
        clickable(shelf.getChildAt(shelf.getChildCount() - 1)).performClick();
        AppRun.settle();
        DialogFragment sources = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("fragment_dialog_import");
        // Source 3 is the file picker; peekNextStartedActivityForResult reads the picker intent
        // but leaves it queued.
        sources.requireView().findViewById(R.id.notification_import_source3).performClick();
        AppRun.settle();

        Intent picker = shadowOf(dash).peekNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://documents/kite.txt");
        // The file's text is served as UTF-8 to whatever the app opens at this URI.
        shadowOf(dash.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(fileText.getBytes(StandardCharsets.UTF_8)));
        shadowOf(dash).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        AppRun.settle();
        // After the import the dashboard shows the book's details sheet, which openSheetCard
        // expects to find.
        return openSheetCard(dash);
    }

    /** The library's book, opened from the library tab's list of all books. */
    private BookDetailsActivity openLibraryBook(String... otherChildren) throws Exception {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The library needs its metadata document, one book and that book's text subdocument
        // before the library tab loads.
        db.collection("library").document("metadata").set(new OnlineLibraryMetadataModel(1, 1));
        db.collection("library").document("books").collection("main_books").document("fox").set(
                new OnlineLibraryBookModel("The Red Fox", "", "en", "Ann Writer", 2, "Pictures by Lu", "", false, true, true, 1,
                        "CC BY", "2020", "Small Press", 120, "11", "11_small.png", "11_large.png", true, Timestamp.now(), "A fox ran."));
        db.collection("library").document("books").collection("main_books").document("fox").collection("book_content")
                .document("book_text").set(Collections.singletonMap("book_text", "<p>A fox ran into the wood.</p>"));
        DashboardActivity dash = openDashboard(otherChildren);
        dash.findViewById(R.id.navigation_library).performClick();
        AppRun.settle();
        // The filter layout shows the list of all books, where the book's title can then be found.
        dash.getSupportFragmentManager().findFragmentByTag("library_main").requireView().findViewById(R.id.library_filter_layout).performClick();
        AppRun.settle();
        View title = withText(dash.getWindow().getDecorView(), "The Red Fox");
        while (!title.hasOnClickListeners()) title = (View) title.getParent();
        title.performClick();
        AppRun.settle();
        return openSheetCard(dash);
    }

    private DashboardActivity openDashboard(String... otherChildren) throws Exception {
        // Each call signs up a new family and replaces the field; the first child added becomes
        // the selected child.
        family = Family.signUp("mum@example.org", "secret12", "", 0);
        UserProfile ana = Family.addChild(family, "Ana", 1);
        for (String name : otherChildren) Family.addChild(family, name, 2);
        // Saving that child as the last selected local user lets the launch skip the child
        // chooser.
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "lastLocalUserSelected", ana.getDocumentId());
        // AppRun.next returns the activity that the launcher activity started, here the licence
        // home.
        Activity home = AppRun.next(AppRun.launch());
        home.findViewById(R.id.next_button).performClick();
        // The dashboard is built from the intent the next button started, with full lifecycle
        // setup, and kept in the field.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AppRun.settle();
        return dashboard.get();
    }

    private BookDetailsActivity openSheetCard(DashboardActivity dash) {
        DialogFragment sheet = (DialogFragment) dash.getSupportFragmentManager().findFragmentByTag("fragment_dialog_book_details");
        // Tapping the sheet's card starts the details activity, which the test takes from the
        // dashboard's started intents.
        sheet.requireView().findViewById(R.id.book_dialog_container).performClick();
        Activity details = AppRun.next(dash);
        assertTrue(String.valueOf(details), details instanceof BookDetailsActivity);
        // The dashboard is paused and stopped as the system would when the details screen covers
        // it; tests that return to it call restart.
        dashboard.pause().stop();
        return (BookDetailsActivity) details;
    }

    private static void shareWith(FragmentActivity details, String name) {
        details.findViewById(R.id.book_details_image4).performClick();
        // The share dialog can appear late, so its tag is polled for up to 5000 ms before its view
        // is used.
        assertTrue(AppRun.waitUntil(() -> details.getSupportFragmentManager().findFragmentByTag("notification_share") != null, 5000));
        View sheet = ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("notification_share")).requireView();
        // Settling lets the dialog fill its list of children before a name is looked up.
        AppRun.settle();
        View child = withText(sheet, name);
        while (!child.hasOnClickListeners()) child = (View) child.getParent();
        child.performClick();
        // The child is picked first, then the dialog's button confirms the share.
        sheet.findViewById(R.id.buddy_dialog_button).performClick();
    }

    // --- what the app stored and shows ---

    private static Book book() {
        // These tests import exactly one book, so the selected child's first book is the one on
        // screen.
        return SessionState.instance.getSelectedUser().getBooks().get(0);
    }

    private static UserProfile child() {
        return SessionState.instance.getSelectedUser();
    }

    private static UserProfile otherChild() {
        for (UserProfile user : SessionState.instance.getLicenseUser().getLocalUsers()) {
            // Comparison is by identity with the selected child; a family of one child makes this
            // throw.
            if (user != child()) return user;
        }
        throw new AssertionError("no other child");
    }

    private QuerySnapshot shelf(UserProfile user) {
        // getResult reads the Task straight away, so the read must already be complete when this
        // runs.
        return FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId())
                .collection("local users").document(user.getDocumentId()).collection("books").get().getResult();
    }

    private DocumentSnapshot shelfDoc(UserProfile user, String bookId) {
        return FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId())
                .collection("local users").document(user.getDocumentId()).collection("books").document(bookId).get().getResult();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text) != null;
    }

    private static View withText(View root, String text) {
        // A hidden view, whether INVISIBLE or GONE, hides its whole subtree, so only shown text
        // counts.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The match is exact on the full text, and the first match in depth-first child order
        // wins; null means the text is not shown.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View root) {
        // The root is tested before its children, so an outer clickable container wins over
        // anything inside it.
        if (root.hasOnClickListeners()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickable(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
