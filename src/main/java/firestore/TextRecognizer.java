package firestore;

import android.graphics.Bitmap;

import si.alvovel.kobi.kobi.activities.OcrCropActivity;

/**
 * Text recognition for the OCR screens. No recognition engine is available to this build (none is
 * served), so no text is found in any picture: the crop screen hears an empty result, says so and
 * goes back to the camera.
 */
public class TextRecognizer {
    public void recognizeText(Bitmap picture, OcrCropActivity activity, int rotation, String languageCode) {
        activity.runOnUiThread(() -> activity.onTextRecognized(""));
    }
}
