/*
 * Collects a title, description and language for a new book built from OCR text, then uploads it.
 * The book is the session's current book, whose text OCRPreviewActivity set. This screen fills in
 * the book's title, author and language, and uploads it for the license user's selected user. It
 * then logs an analytics event, clears the session book and opens the dashboard with the title in
 * "OCR_BOOK_ADDED". Discarding asks for confirmation and returns to the dashboard without saving.
 */
package si.alvovel.kobi.kobi.activities;

import app.model.Book;
import app.model.SessionState;

import base.DialogListener;

import app.firestore.AnalyticsTracker;
import app.firestore.BookSync;

import app.ui.UiUtils;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

// This page appears when the user chooses to create a new book from OCR
public class OcrSaveBookActivity extends MyActivityWrapper implements DialogListener {

    private TextInputEditText titleInput, descriptionInput;
    private MaterialBetterSpinner languageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_add_info);

        // Get the book for which the user wants to add info
        int bookIndex = getIntent().getIntExtra("intentBookIndex", -1);

        titleInput = findViewById(R.id.book_title_input);
        descriptionInput = findViewById(R.id.book_description_input);
        languageSpinner = findViewById(R.id.language_spinner);

        if (bookIndex != -1) {
            Book currentBook = (Book) SessionState.instance.getUserBooks().get(bookIndex);

            titleInput.setText(currentBook.getTitle());
            // The description field shows, and later stores, the book's author value.
            descriptionInput.setText(currentBook.getAuthor());
        }

        // Set up spinner
        populateLanguages();
    }

    private void populateLanguages() {
        if (languageSpinner == null) return;
        List<String> languageNames = new ArrayList<>();
        // Names come from Locale.getDisplayLanguage in the device's language; saveBook maps the
        // chosen name back to a locale with UiUtils.findLocale.
        for (Locale l : (ArrayList<Locale>) UiUtils.getSupportedLocales()) {
            languageNames.add(l.getDisplayLanguage());
        }
        ArrayAdapter<String> languages =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, languageNames);

        languageSpinner.setAdapter(languages);

        try
        {
            // Without a session locale this throws a NullPointerException, and the first system
            // locale's language is shown instead.
            languageSpinner.setText(SessionState.instance.getLocale().getDisplayLanguage());
        } catch (NullPointerException e) {
            String language = Resources.getSystem().getConfiguration().getLocales().get(0).getDisplayLanguage();
            languageSpinner.setText(language);
        }
    }

    public void createBookButtonPressed(View view) {
        saveBook();
    }
    private void saveBook() {
        Book currentBook = SessionState.instance.getCurrentBook();
        Editable titleInputText = titleInput.getText();
        Editable descriptionInputText = descriptionInput.getText();
        String uploadTitle = "";
        String uploadDescription = "";

        // getText can return null, so both values default to an empty string.
        if (titleInputText != null) {
            uploadTitle = titleInputText.toString().trim();
        }
        if (descriptionInputText != null) {
            uploadDescription = descriptionInputText.toString().trim();
        }

        // A missing language blocks saving and shows an error on the spinner, whereas an empty
        // title is filled in from the text.
        if (languageSpinner.getText().toString().equals("")) {
            // Error: book has no language
            languageSpinner.setError(getString(R.string.ocr_language_not_defined));
            return;

        } else if (uploadTitle.length() == 0) {

            // Set up a title (words from text until valid length)
            int maxTitleLength = 50;

            String ocrText = currentBook.getText();
            int ocrLen = ocrText.length();
            // Takes the whole text when it is shorter than 50 characters, and otherwise its first
            // 49.
            StringBuilder title = ocrLen < maxTitleLength ? new StringBuilder(ocrText) :
                    new StringBuilder(ocrText.substring(0, maxTitleLength - 1));

            String cleanTitle = title.toString().replaceAll("(?i)<br\\s*/?>", " ").trim();
            // The text is raw HTML, so "<br>" tags are turned into spaces before splitting into words.
            String[] words = cleanTitle.split("\\s+");
            int wordCount = 0;
            StringBuilder newTitle = new StringBuilder();
            for (String word : words) {
                newTitle.append(word).append(" ");
                // Keeps at most three words, each followed by a space. "Once upon a<br>time"
                // becomes "Once upon a time", then the title "Once upon a ".
                if (++wordCount >= 3) break;
            }
            uploadTitle = newTitle.toString();
        }
        currentBook.setTitle(uploadTitle);
        currentBook.setAuthor(uploadDescription);
        currentBook.setLanguage(UiUtils.findLocale(languageSpinner.getText().toString()));

        LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();

        // Without a license user nothing is uploaded, and handleMissingUser takes over.
        if (licenseUser == null) {
            handleMissingUser();
            return ;
        }

        // Upload book to the firestore
        BookSync.uploadNewBook(this, null, licenseUser.getSelectedUser(), currentBook);
        AnalyticsTracker.tracker.logStringEvent(this, "user_action", "book_added_ocr",
                "book_added_ocr");

        // Open Dashboard with a notification informing that the book has been created
        Intent openDashboard = new Intent(this, DashboardActivity.class);
        openDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Cleared after the upload call so the next OCR scan with index -1 starts a new book.
        SessionState.instance.setCurrentBook(null);  // reset SessionState OCR Book value
        openDashboard.putExtra("OCR_BOOK_ADDED", currentBook.getTitle());
        startActivity(openDashboard);
        finish();
    }

    private void returnToDashboard() {
        Intent openDashboard = new Intent(this, DashboardActivity.class);
        openDashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openDashboard);
        finish();
    }

    /**
     * Only closes this screen; the session's current book is left in place.
     */
    public void backButtonPressed(View view) {finish(); }
    public void discardBookButtonPressed(View view) {
        // Display a dialog asking if the user really wants to exit (operation can not be undone)
        UiUtils.showActionDialog(this, true, this, 100, getResources().getString(R.string.delete), getResources().getString(R.string.ocr_discard_text_msg));
    }

    @Override
    public void onDialogConfirmed(int tag) {
        // Discarding was confirmed: go back to the dashboard
        if (tag == 100) returnToDashboard();
    }

    @Override public void onDialogCancelled(int key) {}
}
