/*
 * Takes the photo file passed from Camera2Activity, shows it in a crop view and runs text
 * recognition on the cropped area. onCreate loads the image, removes the file's MediaStore entry
 * and displays the photo. The scan button either recognizes at once with the session's locale or
 * first shows a language wheel that sets that locale. recognizeCroppedImage shows a loading
 * overlay and hands the bitmap, the camera's rotation and the language code to TextRecognizer
 * along with this activity. onTextRecognized then opens OCRPreviewActivity, or returns to the
 * camera when the text is empty. intentBookIndex and local_book_doc_id travel with every screen
 * change.
 */
package si.alvovel.kobi.kobi.activities;

import app.model.Book;
import app.model.SessionState;

import base.DialogCancelListener;

import firestore.TextRecognizer;

import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

import app.ui.CollectionDownloader;
import app.ui.UiUtils;

import app.ui.adapters.LanguagePickerAdapter;

import app.ui.screens.ScrollStateHandler;
import app.ui.widgets.ScrollPositionListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.custom_views.CenterZoomLayoutManager;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public class OcrCropActivity extends MyActivityWrapper implements DialogCancelListener, ScrollStateHandler {
    private CropImageView cropView;
    private TextRecognizer textRecognizer;
    private CollectionDownloader loadingOverlay;

    private Uri photoUri = null;
    /**
     * Created by showLanguageDialog, so it stays null until the picker is first opened.
     */
    Dialog scanDialog;
    /**
     * Kept in a field because onLanguageConfirmed reads the chosen locale from it.
     */
    CenterZoomLayoutManager layoutManager;
    private String photoPath;
    private String localBookDocId;
    private int bookIndex;
    private Book currentBook;
    /**
     * Degrees from the "rotationCompensation" extra, defaulting to 0, handed to the recognizer
     * with each bitmap.
     */
    private int rotationCompensation;
    private final RectF cropRect = null;


    // Functions called when views are clicked
    public void backButtonPressed(View view) { openCamera(); }
    /**
     * Each tap turns the displayed image a further 90 degrees.
     */
    public void rotateButtonPressed(View view) { cropView.rotateImage(90); }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_crop);

        loadingOverlay = new CollectionDownloader(this, findViewById(R.id.ocr_overlay), null);
        FirebaseApp.initializeApp(this);
        textRecognizer = new TextRecognizer();

        // Get the book doc id of the book to which to add the text to
        localBookDocId = getIntent().getStringExtra("local_book_doc_id");
        bookIndex = getIntent().getIntExtra("intentBookIndex", -1);
        if (bookIndex != -1) {
            currentBook = (Book) SessionState.instance.getUserBooks().get(bookIndex);
            // An existing book sets the session locale to its own language, so scanning skips the
            // language wheel.
            SessionState.instance.setLocale(currentBook.getLanguage());
        }

        // Display the taken photo
        Uri capturedImage;
        // The "phototaken" extra is expected to hold a File, and the intent is expected to carry
        // extras.
        File capturedImageFile = (File) getIntent().getExtras().get("phototaken");
        rotationCompensation = getIntent().getIntExtra("rotationCompensation", 0);

        cropView = findViewById(R.id.crop_image_view);

        // Display the taken photo
        if (photoUri == null) {
            photoUri = getPlaceholderUri();
        }
        capturedImage = Uri.fromFile(capturedImageFile);
        photoUri = capturedImage;

        // Correct image rotations
        Bitmap capturedBitmap = null;
        try {
            // Reads the image through the content resolver; an IOException is only printed, and
            // the crop view below still loads the URI.
            capturedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), capturedImage);
            rotateByExif(capturedBitmap);
            // Removes the photo's entry from the shared media collection, after the bitmap has
            // been read.
            deleteFromMediaStore(this.getContentResolver(), capturedImageFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Show cropView
        cropView.setImageUriAsync(capturedImage);

        // Back goes to the camera with the same book extras instead of simply closing this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                returnToCamera(OcrCropActivity.this);
            }
        });
    }
    /**
     * Deletes rows in the external files collection whose data column equals the file's path. The
     * canonical path is tried first, falling back to the absolute path if resolving throws. If
     * nothing was deleted and the absolute path differs, as when a folder is reached through a
     * symbolic link, the delete is retried with the absolute path.
     */
    private void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    private void runOcr(Bitmap croppedBitmap, String languageCode) {
        textRecognizer.recognizeText(croppedBitmap, this, rotationCompensation, languageCode);
    }

    /**
     * detectedText must be non-null. Empty text shows a toast and reopens the camera; otherwise
     * the text goes to the preview. Both cases finish this screen.
     */
    public void onTextRecognized(String detectedText) {
        if (detectedText.equals("")) {
            Toast.makeText(this, "No text detected", Toast.LENGTH_SHORT).show();
            final Intent cameraIntent = new Intent(this, Camera2Activity.class);
            cameraIntent.putExtra("intentBookIndex", bookIndex);
            cameraIntent.putExtra("local_book_doc_id", localBookDocId);
            startActivity(cameraIntent);
            finish();
        } else {
            // Open the preview of the detected text
            Intent ocrPreviewIntent = new Intent(this, OCRPreviewActivity.class);
            ocrPreviewIntent.putExtra("detected_text", detectedText);
            ocrPreviewIntent.putExtra("intentBookIndex", bookIndex);
            ocrPreviewIntent.putExtra("local_book_doc_id", localBookDocId);
            startActivity(ocrPreviewIntent);
            finish();
        }
    }
    /**
     * Static entry point used by the back callback, which only holds the activity reference.
     */
    static void returnToCamera(OcrCropActivity activity) { activity.openCamera(); }
    private void openCamera() {
        Intent intent = new Intent(getApplicationContext(), Camera2Activity.class);
        intent.putExtra("intentBookIndex", bookIndex);
        intent.putExtra("local_book_doc_id", localBookDocId);
        // CLEAR_TOP brings back a camera screen already in the task and drops the screens above
        // it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    @Override
    public void onCancelled(int key) {}

    // The scan button reads the language under the middle of the wheel, so it waits until the
    // wheel has stopped.
    @Override
    public void onScrollStateChanged(int newState) {
        // Dragging and settling both give a nonzero state, which disables the button.
        scanDialog.findViewById(R.id.scan_button).setEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
    }


    // Called when returning from the camera; on success the photo stored at photoPath is shown
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK closes this screen. Request code 1 with OK replaces the
        // displayed image with the file at photoPath.
        if (resultCode != Activity.RESULT_OK) { finish(); }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri capturedImage = Uri.fromFile(new File(photoPath));
            photoUri = capturedImage;
            cropView.setImageUriAsync(capturedImage);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void showLanguageDialog() {
        scanDialog = new Dialog(this);
        scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scanDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        scanDialog.setContentView(R.layout.dialog_language_picker);
        scanDialog.setCanceledOnTouchOutside(true);
        layoutManager = new CenterZoomLayoutManager(this);
        // Starts the wheel at the middle locale: 7 supported locales give (7 - 1) / 2 = 3. With
        // one or two locales the index is 0 and no scroll is made.
        int initialLanguagePosition = (UiUtils.getSupportedLocales().size() - 1) / 2;
        if (initialLanguagePosition > 0) layoutManager.scrollToPosition(initialLanguagePosition);
        RecyclerView rv = scanDialog.findViewById(R.id.language_recycler_view);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new LanguagePickerAdapter(layoutManager, rv, this));
        // Forwards scroll state changes to onScrollStateChanged, which enables scanning only while
        // the wheel is at rest.
        rv.addOnScrollListener(new ScrollPositionListener(this));
        new VerticalOverScrollBounceEffectDecorator(new RecyclerViewOverScrollDecorAdapter(rv));
        scanDialog.findViewById(R.id.scan_button).setOnClickListener(this::onLanguageConfirmed);
        scanDialog.show();
        rv.scrollToPosition(0);
    }
    private void onLanguageConfirmed(View view) {
        // Stores the locale under the wheel's center in the session, so later scans skip the
        // dialog.
        SessionState.instance.setLocale(layoutManager.getLocale());
        scanDialog.dismiss();
        recognizeCroppedImage();
    }
    private void recognizeCroppedImage() {
        // The overlay stays up until onResume hides it when this screen comes back to the front.
        loadingOverlay.showImmediately();
        String language = "";
        Bitmap croppedImage = cropView.getCroppedImage();
        // Without a session locale, the language code passed to the recognizer stays empty.
        if (SessionState.instance.getLocale() != null) {
            language = SessionState.instance.getLocale().getLanguage();
        }
        runOcr(croppedImage, language);
    }
    public void scanButtonPressed(View view) {
        if (SessionState.instance.getLocale() != null) {
            recognizeCroppedImage();
        } else {
            showLanguageDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an open picker so its window does not outlive the destroyed activity.
        if (scanDialog != null) scanDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A zero delay hides the overlay right away.
        loadingOverlay.hideDelayed(0L);
    }

    /**
     * Reads the EXIF orientation of the file at photoUri, which onCreate points at the captured
     * photo before calling this. Rotate-90, 180 and 270 map to matching matrix rotations. Any
     * other tag keeps the identity matrix, which yields a same-orientation copy. Any exception
     * returns the input bitmap unchanged.
     */
    private Bitmap rotateByExif(Bitmap originalBitmap) {
        Bitmap returnBitmap = originalBitmap;
        try {
            ExifInterface ei = new ExifInterface(photoUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("mydebug", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            returnBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        } catch (Exception ignored) { }
        return returnBitmap;
    }

    private Uri getPlaceholderUri() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + getResources().getResourcePackageName(R.drawable.kobi_horizontal) + '/' +
                getResources().getResourceTypeName(R.drawable.kobi_horizontal) + '/' +
                getResources().getResourceEntryName(R.drawable.kobi_horizontal) );
    }
}
