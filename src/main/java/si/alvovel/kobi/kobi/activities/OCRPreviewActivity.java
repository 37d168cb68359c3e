/*
 * Shows OCR text in an editable field and lets the user keep it, scan another page, or discard it.
 * The intentBookIndex extra picks a book from the session's user books; -1 means the text goes to
 * the session's current book, which is created on the first page. Text is stored as HTML with
 * newlines turned into "<br>". When a book already has text, that text is shown above the new
 * text, so saving the whole editor keeps every page. Scanning more returns to Camera2Activity with
 * the same extras. Continuing opens OcrSaveBookActivity for a new book, or BookDetailsActivity for
 * an existing one.
 */
package si.alvovel.kobi.kobi.activities;

import app.model.Book;
import app.model.BorderColors;
import app.model.SessionState;

import types.BookType;

import base.DialogListener;

import app.firestore.BookSync;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.ScrollViewOverScrollDecorAdapter;

import app.ui.UiUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public class OCRPreviewActivity extends MyActivityWrapper implements DialogListener {
    /**
     * Raw text from the "detected_text" extra; null when the extra is absent.
     */
    private String detectedText;
    private String localBookDocId;
    private SessionState bookStore;

    private Book existingBook;
    /**
     * Position in the session's user book list, or -1 when no existing book was chosen.
     */
    private int bookIndex;

    ScrollView scrollView;
    private EditText textEditor;


    // Functions called when views are clicked
    public void previewBackButtonPressed (View view) { openCamera(); }
    /**
     * Dialog key 100 identifies this discard prompt in onDialogConfirmed.
     */
    public void closeButtonPressed(View view) {
        // Display a dialog asking if the user really wants to exit (operation can not be undone)
        UiUtils.showActionDialog(this, true, this, 100, getResources().getString(R.string.delete), getResources().getString(R.string.ocr_discard_text_msg));
    }
    public void addMoreButtonPressed(View view) { saveAndAddMore(); }
    public void continueButtonPressed(View view) {saveAndContinue();}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_preview);

        bookStore = SessionState.instance;

        // Get the book doc id of the book to which to add the text to
        localBookDocId = getIntent().getStringExtra("local_book_doc_id");
        bookIndex = getIntent().getIntExtra("intentBookIndex", -1);
        if (bookIndex != -1) {
            // Only looked up when an index was passed, so existingBook stays null in the -1 case.
            existingBook = (Book) bookStore.getUserBooks().get(bookIndex);
        }

        textEditor = findViewById(R.id.detected_text_edit_text);

        textEditor.setMovementMethod(new ScrollingMovementMethod());

        textEditor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View view) {
                // Forces recalculation of internal layout objects to apply correct movement
                view.setEnabled(false);
                view.setEnabled(true);
            }

            @Override public void onViewDetachedFromWindow(View view) {}
        });
        textEditor.setTextIsSelectable(true);
        textEditor.setFocusable(true);
        textEditor.setFocusableInTouchMode(true);
        textEditor.setCursorVisible(true);


        detectedText = getIntent().getStringExtra("detected_text");
        showDetectedText();  // Show text
        // An empty, non-null string means recognition ran but found nothing; the snackbar warns
        // while the editor still shows any earlier text.
        if (detectedText != null && detectedText.equals("")) UiUtils.showSnackbar(this, "No text detected", true);

        scrollView = findViewById(R.id.detected_text_scroller);
        
        // Start Kobi's own scroll sensing method
        new VerticalOverScrollBounceEffectDecorator(
                new ScrollViewOverScrollDecorAdapter(scrollView));
    }



    private void saveAndAddMore() {
        // Newlines become "<br>" because the stored text is rendered with Html.fromHtml, which
        // would otherwise collapse them; "line one\nline two" becomes "line one<br>line two".
        String uploadText = textEditor.getText().toString().trim().replaceAll("\n", "<br>"); // prepare html formatted text
        if (bookIndex == -1) {

            Book currentBook = SessionState.instance.getCurrentBook();

            if (currentBook == null) {
                // A new book takes at most the first 26 characters as its title; a 40-character
                // text gives a 26-character title, while the body set below gets the full text.
                if (uploadText.length() > 26) {
                    uploadText = uploadText.substring(0, 26);
                }

                currentBook = new Book(uploadText, BookType.OCR, BorderColors.instance.getRandomColor());
                currentBook.setText(textEditor.getText().toString().trim().replaceAll("\n", "<br>"));
                bookStore.setCurrentBook(currentBook);

            } else {
                // The editor holds the earlier text plus the new page, so replacing the body with
                // it keeps all pages.
                currentBook.setText(textEditor.getText().toString().trim().replaceAll("\n", "<br>"));
            }
        } else {
            // With an index, the book is taken from the selected user's books, not from
            // getUserBooks as in onCreate.
            Book currentBook = (Book) bookStore.getLicenseUser().getSelectedUser().getBooks().get(bookIndex);
            currentBook.setText(uploadText);
        }
        // Take another photo
        Intent openCamera = new Intent(this, Camera2Activity.class);
        // The same extras are passed back so the next scan targets the same book.
        openCamera.putExtra("intentBookIndex", bookIndex);
        openCamera.putExtra("local_book_doc_id", localBookDocId);
        openCamera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openCamera.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(openCamera);
        finish();
    }


    private void saveAndContinue() {
        SessionState instance = SessionState.instance;

        String uploadText = textEditor.getText().toString().trim().replaceAll("\n", "<br>"); // prepare html formatted text
        // existingBook is null whenever bookIndex is -1, so this branch handles text not yet tied
        // to a saved book.
        if (existingBook == null) {

            if (!uploadText.equals("")) {

                // The title is left empty here; OcrSaveBookActivity fills it from the user's input
                // or from the first words of the text.
                Book book = new Book("", BookType.OCR, BorderColors.instance.getRandomColor());
                book.setText(uploadText);

                instance.setCurrentBook(book);

                Intent continueIntent = new Intent(this, OcrSaveBookActivity.class);
                continueIntent.putExtra("intentBookIndex", bookIndex);
                continueIntent.putExtra("local_book_doc_id", localBookDocId);
                startActivity(continueIntent);

            } else {
                // With an empty editor, nothing is saved or opened and the user stays on this
                // screen.
                UiUtils.showSnackbar(this, "No text detected", true);
            }

        } else { // add to existing book
            // An empty editor skips the update but still leaves for the book details.
            if (!uploadText.equals("")) {
                existingBook.setText(uploadText);
                BookSync.updateBook(this, existingBook);
            }
            // Open book details
            openBookDetails();
        }
    }

    private void openBookDetails() {
        Intent openBookDetails = new Intent(this, BookDetailsActivity.class);
        // The book details screen receives the book's subtitle as its "book_doc_id" extra.
        openBookDetails.putExtra("book_doc_id", existingBook.getSubtitle());
        openBookDetails.putExtra("intentBookIndex", bookIndex);
        openBookDetails.putExtra("local_book_doc_id", localBookDocId);
        openBookDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clears the session's current book so a later scan with index -1 starts a fresh book.
        SessionState.instance.setCurrentBook(null);
        startActivity(openBookDetails);
        finish();
    }


    private void openDashboard() {
        Intent openDashboard = new Intent(this, DashboardActivity.class);
        openDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openDashboard);
        finish();
    }



    @Override
    public void onBackPressed() { openCamera(); }

    private void showDetectedText() {

        Book currentBook;

        if (bookIndex == -1) {
            currentBook = SessionState.instance.getCurrentBook();
        } else {
            currentBook = existingBook;
        }
        if (currentBook == null) {
            setDisplayText(detectedText);
            return;
        }
        // Highlight text user had already uploaded
        int orange = getResources().getColor(R.color.orange, null);
        // The earlier text and the new text are joined with a "<br><br>" blank line; a null
        // detectedText adds nothing.
        Spannable newText = new SpannableString(TextUtils.concat(currentBook.getText() + "<br><br>", (detectedText == null) ? "" : detectedText).toString());
        newText.setSpan(new ForegroundColorSpan(orange), 0, currentBook.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setDisplayText(newText.toString());

        // Puts the cursor 300 characters past the earlier text, capped at the last character. With
        // 100 earlier characters in a 250-character editor, this gives min(400, 249) = 249.
        int pos = currentBook.getText().length() + 300;
        textEditor.setSelection(Math.min(pos, textEditor.length() - 1));
    }

    private void openCamera() {
        Intent openCamera = new Intent(this, Camera2Activity.class);
        openCamera.putExtra("intentBookIndex", bookIndex);
        openCamera.putExtra("local_book_doc_id", localBookDocId);
        openCamera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openCamera.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(openCamera);
        finish();
    }


    public void textSurfacePressed(View view) { showKeyboard(); }
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) { imm.showSoftInput(textEditor, InputMethodManager.SHOW_IMPLICIT); }
    }

    private void setDisplayText(String text) {
        // Compact mode renders each "<br>" as a line break and other tags as formatting.
        textEditor.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT, null, null));
    }

    @Override
    public void onDialogConfirmed(int key) {
        if (key == 100) {
            // For an existing book, confirming the discard only leaves for its details page. For a
            // new book, the session's current book is cleared and the dashboard is opened.
            if (existingBook != null && bookIndex != -1) openBookDetails();
            else {
                SessionState.instance.setCurrentBook(null);
                openDashboard();
            }
        }
    }

    @Override public void onDialogCancelled(int key) {}
}
