/*
 * Runs OCR for the crop screen: each call starts its own thread, which rotates the picture
 * upright, hands its raw pixels to a fresh Tesseract instance and posts the trimmed text back
 * through runOnUiThread. Any TesseractException yields an empty string rather than an error. The
 * language data folder is looked up again on every call.
 */
package firestore;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;

import si.alvovel.kobi.kobi.activities.OcrCropActivity;

/**
 * Reads the printed text of a picture with the Tesseract engine (tess4j on the system's
 * libtesseract and language data) on a background thread, and hands it to the crop screen on its
 * UI thread; an empty text when nothing was read.
 */
public class TextRecognizer {
    public void recognizeText(Bitmap picture, OcrCropActivity activity, int rotation, String languageCode) {
        new Thread(() -> {
            String text = read(picture, rotation, languageCode);
            // The thread holds the activity until the result is posted, and onTextRecognized runs
            // on the UI thread.
            activity.runOnUiThread(() -> activity.onTextRecognized(text));
        }, "TextRecognizer").start();
    }

    private static String read(Bitmap picture, int rotation, String languageCode) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true)
                .copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer pixels = ByteBuffer.allocateDirect(upright.getByteCount());
        upright.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer advances the position, so the buffer is rewound before Tesseract
        // reads it.
        pixels.rewind();
        Tesseract tesseract = new Tesseract();
        String tessdata = tessdata();
        tesseract.setDatapath(tessdata);
        // The app's language codes are ISO 639-1; Tesseract names its language data by ISO 639-2.
        // Without a language or its data Tesseract reads English.
        String language = new Locale(languageCode).getISO3Language();
        // For example en becomes eng; that language is set only when its traineddata file exists.
        if (new File(tessdata, language + ".traineddata").isFile()) tesseract.setLanguage(language);
        try {
            return tesseract.doOCR(upright.getWidth(), upright.getHeight(), pixels, null, 32).trim();
        } catch (TesseractException e) {
            return "";
        }
    }

    /** Debian's language data folder: /usr/share/tesseract-ocr/VERSION/tessdata. */
    private static String tessdata() {
        File[] versions = new File("/usr/share/tesseract-ocr").listFiles();
        if (versions != null) {
            for (File version : versions) {
                File data = new File(version, "tessdata");
                // The first listed version folder holding tessdata wins; listFiles gives no order,
                // so with several versions the choice is unspecified.
                if (data.isDirectory()) return data.getPath();
            }
        }
        return "/usr/share/tesseract-ocr/5/tessdata";
    }
}
