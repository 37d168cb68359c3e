/*
 * Drives the app's scan-a-book flow under Robolectric with native graphics: camera screen, crop
 * screen, language wheel dialog, text review, and saving or updating a book. Each test signs a
 * family up and reaches the camera through openCamera. photograph then hands a drawn page bitmap
 * to the camera screen as the camera app's result. scan chains photograph, the Scan taps and
 * recognised into one step that returns the review screen. Screens are followed with AppRun.next,
 * so each helper expects the screen it is given to have just started the next one. Shared state
 * lives in SessionState.instance (locale, current book, selected user), which freshInstall resets
 * before each test along with the app's services.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.BitmapUtils;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.model.Book;
import app.model.SessionState;
import si.alvovel.kobi.kobi.activities.BookDetailsActivity;
import si.alvovel.kobi.kobi.activities.Camera2Activity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.activities.LicenseUserDashboardActivity;
import si.alvovel.kobi.kobi.activities.OCRPreviewActivity;
import si.alvovel.kobi.kobi.activities.OcrCropActivity;
import si.alvovel.kobi.kobi.activities.OcrSaveBookActivity;

/** A photo of printed text, cropped and read by Tesseract, reviewed and saved as a book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    @Before
    public void freshInstall() {
        AppRun.resetServices();
        // Clearing the locale makes the first Scan in a test open the language wheel; scan taps
        // the wheel's Scan only while no locale is set.
        SessionState.instance.setLocale(null);
        // The gallery has no row for a photo in the app's cache, so deleting it there deletes none
        // (Robolectric's fake media store refuses a delete by path on the whole collection).
        Robolectric.setupContentProvider(BookshelfTest.Documents.class, MediaStore.AUTHORITY);
    }

    @BeforeClass
    public static void graphicsCard() throws Exception {
        // The crop view sizes pictures by the GPU's largest texture, which it asks EGL for; Robolectric
        // has no EGL, so the test tells it a common one.
        Field maxTexture = BitmapUtils.class.getDeclaredField("mMaxTextureSize");
        // setAccessible lets reflection write the field whatever its access modifier; null works
        // as the target because the field is static, so the value holds for every test in the
        // class.
        maxTexture.setAccessible(true);
        maxTexture.setInt(null, 4096);
    }

    @Test
    public void theCameraHandsItsPhotoToTheCropScreen() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        // An angle of 0 gives the unturned 640 by 160 page, so the sizes checked below come
        // straight from page.
        OcrCropActivity crop = photograph(openCamera(), page("The cat sat on a mat.", 0));

        File photo = (File) crop.getIntent().getSerializableExtra("phototaken");
        // The stored photo keeps the 640-pixel width of the bitmap the camera returned, so it is
        // saved unscaled.
        assertEquals(640, BitmapFactory.decodeStream(new FileInputStream(photo)).getWidth());
        // The default of -1 tells a missing extra apart from a real compensation of 0.
        assertEquals(0, crop.getIntent().getIntExtra("rotationCompensation", -1));
        CropImageView cropView = crop.findViewById(R.id.crop_image_view);
        // The crop view loads its picture off the main thread, so the test polls for up to 5
        // seconds before reading the crop.
        assertTrue(AppRun.waitUntil(() -> cropView.getCroppedImage() != null, 5000));
        // With the crop window left as it opened, the crop spans the page's full 160-pixel height.
        assertEquals(160, cropView.getCroppedImage().getHeight());
    }

    @Test
    public void theTurnedCropIsReadInTheWheelsCentredLanguage() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        // At 270 degrees page returns a 160 by 640 bitmap with the line running sideways; the test
        // expects a single Rotate tap to leave it readable.
        OcrCropActivity crop = photograph(openCamera(), page("The cat sat on a mat.", 270));
        BookshelfTest.tap(crop.getWindow().getDecorView(), "Rotate");

        BookshelfTest.tap(crop.getWindow().getDecorView(), "Scan");
        Dialog wheel = ShadowDialog.getLatestDialog();
        // With no locale chosen yet, Scan shows the wheel, and its labels must include English.
        assertTrue(BookshelfTest.texts(wheel.getWindow().getDecorView()).contains("English"));
        BookshelfTest.tap(wheel.getWindow().getDecorView(), "Scan");
        // Scanning from the wheel without moving it stores English as the session locale that
        // recognition then reads in.
        assertEquals("en", SessionState.instance.getLocale().getLanguage());

        Activity preview = recognised(crop);
        assertTrue(preview instanceof OCRPreviewActivity);
        assertEquals("The cat sat on a mat.", preview.getIntent().getStringExtra("detected_text"));
    }

    @Test
    public void aTappedLanguageTurnsToTheMiddleOfTheWheelAndIsTheOneChosen() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        OcrCropActivity crop = photograph(openCamera(), page("The cat sat on a mat.", 0));
        BookshelfTest.tap(crop.getWindow().getDecorView(), "Scan");
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        BookshelfTest.tap(wheel, "Slovenian");
        // Three seconds on the main looper let the wheel finish turning the tapped language to its
        // middle before its Scan reads the choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        BookshelfTest.tap(wheel, "Scan");
        assertEquals("sl", SessionState.instance.getLocale().getLanguage());
        assertTrue(recognised(crop) instanceof OCRPreviewActivity);
    }

    @Test
    public void theLanguageTurnedToTheMiddleOfTheWheelIsTheOneChosen() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        OcrCropActivity crop = photograph(openCamera(), page("The cat sat on a mat.", 0));
        BookshelfTest.tap(crop.getWindow().getDecorView(), "Scan");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView wheel = dialog.findViewById(R.id.language_recycler_view);
        // Scrolling by three row heights moves the wheel three items; the test then reads
        // whichever row sits under the wheel's centre instead of assuming a language.
        for (int i = 0; i < 3; i++) wheel.scrollBy(0, wheel.getChildAt(0).getHeight());
        View middle = wheel.findChildViewUnder(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        String centred = ((TextView) middle.findViewById(R.id.languageLabel)).getText().toString();
        BookshelfTest.tap(dialog.getWindow().getDecorView(), "Scan");
        // The centred label must equal the chosen locale's display language, so labels are
        // compared in the device's default language.
        assertEquals(centred, SessionState.instance.getLocale().getDisplayLanguage());
    }

    @Test
    public void theReviewAddsAnotherPageAndContinuesToTheNewBook() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        Activity preview = scan(openCamera(), "The cat sat on a mat.");
        assertEquals("The cat sat on a mat.", text(preview));

        Activity camera = next(preview, "Add more");
        assertTrue(camera instanceof Camera2Activity);
        Activity second = scan(camera, "It was warm.");
        // The review joins pages with a blank line, the earlier page first.
        assertEquals("The cat sat on a mat.\n\nIt was warm.", text(second));

        Activity save = next(second, "Continue");
        assertTrue(save instanceof OcrSaveBookActivity);
        // The book's stored text joins the same pages with two HTML line breaks instead of the
        // review's newlines.
        assertEquals("The cat sat on a mat.<br><br>It was warm.", SessionState.instance.getCurrentBook().getText());
    }

    @Test
    public void theSavedBookIsOnTheShelfNamedByItsFirstThreeWords() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        Activity preview = scan(openCamera(), "The cat sat on a mat.");
        Activity save = next(preview, "Continue");
        // The save screen's language field shows the language the scan was read in.
        assertEquals("English", ((TextView) save.findViewById(R.id.language_spinner)).getText().toString());
        // The title field starts empty and shows only its hint.
        assertEquals(save.getString(R.string.txtBookTitle), String.valueOf(((EditText) save.findViewById(R.id.book_title_input)).getHint()));

        // Leaving asks first; keeping the text stays on the screen.
        BookshelfTest.tap(save.getWindow().getDecorView(), "Discard");
        Dialog discard = ShadowDialog.getLatestDialog();
        assertEquals("Throw away the scanned text?", ((TextView) discard.findViewById(R.id.dialogMessage)).getText().toString());
        discard.findViewById(R.id.dialogButtonNegative).performClick();
        assertFalse(save.isFinishing());

        ((TextView) save.findViewById(R.id.book_description_input)).setText("Our cat");
        FragmentActivity dash = (FragmentActivity) next(save, "Create book");
        assertTrue(dash instanceof DashboardActivity);
        // The title is the first three words, each followed by its space: "The cat sat on a mat."
        // gives "The cat sat ", trailing space included.
        assertEquals("The cat sat ", dash.getIntent().getStringExtra("OCR_BOOK_ADDED"));
        View details = dash.getSupportFragmentManager().findFragmentByTag("fragment_dialog_book_details").requireView();
        assertTrue(BookshelfTest.texts(details).toString(), BookshelfTest.texts(details).contains("The cat sat "));

        Book book = SessionState.instance.getSelectedUser().findBookByTitle("The cat sat ");
        assertEquals("The cat sat on a mat.", book.getText());
        // Text typed in the description field is stored as the book's author.
        assertEquals("Our cat", book.getAuthor());
        assertEquals(types.BookType.OCR, book.getBookSource());
        assertTrue(BookshelfTest.texts(dash.getWindow().getDecorView()).contains("The cat sat "));
    }

    @Test
    public void aPageAddedToASavedBookUpdatesItAndOpensItsDetails() throws Exception {
        Activity edit = reviewOfASavedBook();
        Activity more = scan(next(edit, "Add more"), "It was warm.");
        assertEquals("The cat sat on a mat.\n\nIt was warm.", text(more));
        Activity updated = next(more, "Continue");
        assertTrue(updated instanceof BookDetailsActivity);
        Book book = SessionState.instance.getSelectedUser().findBookByTitle("The cat sat ");
        assertEquals("The cat sat on a mat.<br><br>It was warm.", book.getText());
        // The details screen is opened with the book's subtitle as its document id.
        assertEquals(book.getSubtitle(), updated.getIntent().getStringExtra("book_doc_id"));
    }

    // Back from a saved book's review goes to the camera, and the page it takes still goes to that book.
    @Test
    public void backFromASavedBooksReviewStillAddsThePageToIt() throws Exception {
        Activity edit = reviewOfASavedBook();
        // Back from the review of a saved book starts the camera screen, which AppRun.next then
        // follows.
        edit.onBackPressed();
        Activity more = scan(AppRun.next(edit), "It was warm.");
        assertEquals("The cat sat on a mat.\n\nIt was warm.", text(more));
        assertTrue(next(more, "Continue") instanceof BookDetailsActivity);
        assertEquals("The cat sat on a mat.<br><br>It was warm.",
                SessionState.instance.getSelectedUser().findBookByTitle("The cat sat ").getText());
    }

    // ---- helpers ----

    /** A scanned page saved as a book, then its details' edit button: the review of its text. */
    private static Activity reviewOfASavedBook() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        Activity preview = scan(openCamera(), "The cat sat on a mat.");
        Activity save = next(preview, "Continue");
        FragmentActivity dash = (FragmentActivity) next(save, "Create book");
        // A click on the book's card in the details dialog opens the book's details screen.
        dash.getSupportFragmentManager().findFragmentByTag("fragment_dialog_book_details").requireView()
                .findViewById(R.id.book_dialog_container).performClick();
        Activity details = AppRun.next(dash);
        assertTrue(details instanceof BookDetailsActivity);

        details.findViewById(R.id.book_details_action_icon).performClick();
        Activity edit = AppRun.next(details);
        // Only the start of the review text is checked.
        assertTrue(text(edit).startsWith("The cat sat on a mat."));
        return edit;
    }

    /** Taps the shown text and returns the screen the tap opens. */
    private static Activity next(Activity screen, String text) {
        BookshelfTest.tap(screen.getWindow().getDecorView(), text);
        return AppRun.next(screen);
    }

    /** Photographs a page with the line, scans it in English and returns the review screen. */
    private static Activity scan(Activity camera, String line) {
        OcrCropActivity crop = photograph(camera, page(line, 0));
        BookshelfTest.tap(crop.getWindow().getDecorView(), "Scan");
        // The wheel is answered only on a test's first scan; later scans reuse the session locale
        // and show no wheel.
        if (SessionState.instance.getLocale() == null) BookshelfTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Scan");
        Activity preview = recognised(crop);
        assertTrue(preview instanceof OCRPreviewActivity);
        return preview;
    }

    private static String text(Activity preview) {
        return ((EditText) preview.findViewById(R.id.detected_text_edit_text)).getText().toString();
    }

    /** The screen the crop screen opens once the text recogniser has read the picture. */
    private static Activity recognised(OcrCropActivity crop) {
        // Recognition runs in the background and is slow on the JVM, so the poll allows up to 60
        // seconds. Peeking leaves the started intent queued so AppRun.next can still take it.
        assertTrue(AppRun.waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null, 60000));
        return AppRun.next(crop);
    }

    /** The app's start for a signed-up family up to the camera: licence home, dashboard, "Add a book", "Scan a book". */
    private static Activity openCamera() throws Exception {
        // AppRun.launch starts the app and AppRun.next follows it to its first screen, which for a
        // signed-up family is the licence home.
        Activity home = AppRun.next(AppRun.launch());
        assertTrue(home instanceof LicenseUserDashboardActivity);
        home.findViewById(R.id.next_button).performClick();
        DashboardActivity dash = (DashboardActivity) AppRun.next(home);
        BookshelfTest.tap(dash.getWindow().getDecorView(), "Add a book");
        // "Scan a book" sits in the import dialog that "Add a book" opens, so it is tapped in that
        // fragment's view.
        BookshelfTest.tap(dash.getSupportFragmentManager().findFragmentByTag("fragment_dialog_import").requireView(), "Scan a book");
        Activity camera = AppRun.next(dash);
        assertTrue(camera instanceof Camera2Activity);
        return camera;
    }

    /** The device camera app, asked for a picture, returns this one; the crop screen the camera screen opens with it. */
    private static OcrCropActivity photograph(Activity camera, Bitmap picture) {
        // Taking the request both reads what the camera screen asked for and hands back its intent
        // to answer with.
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera app is played here, so its start is not one of the app's screens to follow.
        shadowOf(camera).clearNextStartedActivities();
        // RESULT_OK with the bitmap under "data" is how an image-capture request without an output
        // file returns its picture.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return (OcrCropActivity) AppRun.next(camera);
    }

    /** A page with one printed line, turned by the given degrees as a camera held sideways takes it. */
    private static Bitmap page(String line, int degrees) {
        // White 640 by 160 page, with black 40-pixel text whose baseline is at y 95, so the line
        // sits near the page's vertical middle.
        Bitmap page = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setTextSize(40);
        canvas.drawText(line, 30, 95, ink);
        android.graphics.Matrix turn = new android.graphics.Matrix();
        turn.postRotate(degrees);
        // With filtering on, createBitmap rotates through the matrix and sizes the result to the
        // turned page: 640 by 160 at 0 degrees, 160 by 640 at 270.
        return Bitmap.createBitmap(page, 0, 0, 640, 160, turn, true);
    }
}
