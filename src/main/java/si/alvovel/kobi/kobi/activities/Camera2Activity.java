/*
 * Launches the camera's preview-picture contract at first creation, writes the returned bitmap to
 * a fixed cache file, and starts the crop screen with that file, a zero rotation and the book
 * extras copied from its own intent, then finishes.
 */
package si.alvovel.kobi.kobi.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

/**
 * Camera step of the OCR flow: the device camera takes a picture, which is kept in the cache folder
 * and handed to OcrCropActivity together with the book it is for. Without a picture the screen
 * closes.
 */
public class Camera2Activity extends MyActivityWrapper {
    /**
     * Registered as a field so it exists before the activity starts, as the activity result API
     * requires.
     */
    private final ActivityResultLauncher<Void> takePicture =
            registerForActivityResult(new ActivityResultContracts.TakePicturePreview(), this::onPictureTaken);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation so the camera isn't opened twice; the result still reaches the
        // launcher registered again.
        if (savedInstanceState == null) {
            takePicture.launch(null);
        }
    }

    private void onPictureTaken(Bitmap picture) {
        // The same file name is used every time, so each picture overwrites the last.
        File photo = new File(getCacheDir(), "ocr_photo.jpg");
        if (picture == null) {
            finish();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            finish();
            return;
        }
        Intent crop = new Intent(this, OcrCropActivity.class);
        crop.putExtra("phototaken", photo);
        // The picture comes upright from the camera app, so nothing is left to compensate.
        crop.putExtra("rotationCompensation", 0);
        // -1 is passed on when the incoming intent has no book index.
        crop.putExtra("intentBookIndex", getIntent().getIntExtra("intentBookIndex", -1));
        crop.putExtra("local_book_doc_id", getIntent().getStringExtra("local_book_doc_id"));
        startActivity(crop);
        // Finishing here keeps this screen out of the back stack behind the crop screen.
        finish();
    }
}
