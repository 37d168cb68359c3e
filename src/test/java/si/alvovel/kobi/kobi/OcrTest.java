package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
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
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.canhub.cropper.BitmapUtils;
import com.canhub.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.model.SessionState;
import si.alvovel.kobi.kobi.activities.Camera2Activity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.activities.LicenseUserDashboardActivity;
import si.alvovel.kobi.kobi.activities.OCRPreviewActivity;
import si.alvovel.kobi.kobi.activities.OcrCropActivity;

/** Issue 11: a photo of printed text, cropped and read by Tesseract, reviewed and saved as a book. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    @Before
    public void freshInstall() {
        AppRun.resetServices();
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
        maxTexture.setAccessible(true);
        maxTexture.setInt(null, 4096);
    }

    @Test
    public void theCameraHandsItsPhotoToTheCropScreen() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        OcrCropActivity crop = photograph(openCamera(), page("The cat sat on a mat.", 0));

        File photo = (File) crop.getIntent().getSerializableExtra("phototaken");
        assertEquals(640, BitmapFactory.decodeStream(new FileInputStream(photo)).getWidth());
        assertEquals(0, crop.getIntent().getIntExtra("rotationCompensation", -1));
        CropImageView cropView = crop.findViewById(R.id.crop_image_view);
        assertTrue(AppRun.waitUntil(() -> cropView.getCroppedImage() != null, 5000));
        assertEquals(160, cropView.getCroppedImage().getHeight());
    }

    @Test
    public void theTurnedCropIsReadInTheWheelsCentredLanguage() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        OcrCropActivity crop = photograph(openCamera(), page("The cat sat on a mat.", 270));
        ArrayList<View> rotate = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(rotate, "Rotate", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        rotate.get(0).performClick();
        AppRun.settle();

        BookshelfTest.tap(crop.getWindow().getDecorView(), "Scan");
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(BookshelfTest.texts(wheel.getWindow().getDecorView()).contains("English"));
        BookshelfTest.tap(wheel.getWindow().getDecorView(), "Scan");
        assertEquals("en", SessionState.instance.getLocale().getLanguage());

        Activity preview = recognised(crop);
        assertTrue(preview instanceof OCRPreviewActivity);
        assertEquals("The cat sat on a mat.", preview.getIntent().getStringExtra("detected_text"));
    }

    // ---- helpers ----

    /** The screen the crop screen opens once the text recogniser has read the picture. */
    private static Activity recognised(OcrCropActivity crop) {
        assertTrue(AppRun.waitUntil(() -> shadowOf(crop).peekNextStartedActivity() != null, 60000));
        return AppRun.next(crop);
    }

    /** The app's start for a signed-up family up to the camera: licence home, dashboard, "Add a book", "Scan a book". */
    private static Activity openCamera() throws Exception {
        Activity home = AppRun.next(AppRun.launch());
        assertTrue(home instanceof LicenseUserDashboardActivity);
        home.findViewById(R.id.next_button).performClick();
        DashboardActivity dash = (DashboardActivity) AppRun.next(home);
        BookshelfTest.tap(dash.getWindow().getDecorView(), "Add a book");
        BookshelfTest.tap(dash.getSupportFragmentManager().findFragmentByTag("fragment_dialog_import").requireView(), "Scan a book");
        Activity camera = AppRun.next(dash);
        assertTrue(camera instanceof Camera2Activity);
        return camera;
    }

    /** The device camera app, asked for a picture, returns this one; the crop screen the camera screen opens with it. */
    private static OcrCropActivity photograph(Activity camera, Bitmap picture) {
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return (OcrCropActivity) AppRun.next(camera);
    }

    /** A page with one printed line, turned by the given degrees as a camera held sideways takes it. */
    private static Bitmap page(String line, int degrees) {
        Bitmap page = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        ink.setTextSize(40);
        canvas.drawText(line, 30, 95, ink);
        android.graphics.Matrix turn = new android.graphics.Matrix();
        turn.postRotate(degrees);
        return Bitmap.createBitmap(page, 0, 0, 640, 160, turn, true);
    }
}
