// Stand-in for the OCR screens' text recognition engine, which no registry serves: it finds no text
// in any picture, so the crop screen hears an empty result, says so and goes back to the camera.
package firestore;

import android.graphics.Bitmap;

import si.alvovel.kobi.kobi.activities.OcrCropActivity;

public class TextRecognizer {
    public void recognizeText(Bitmap picture, OcrCropActivity activity, int rotation, String languageCode) {
        activity.runOnUiThread(() -> activity.onTextRecognized(""));
    }
}
