/*
 * Serves cover images by file name from three places in turn: the in-memory drawable map, a PNG
 * file in the app's private files, and finally Firebase Storage. A download needs a reference.
 * prefetchReferences collects these asynchronously by listing the book_covers and story_decorators
 * folders into one shared map through the two list callbacks. Until those listings arrive, a cover
 * found in neither cache comes back as null. Downloaded covers are decoded by CoverBytesCallback,
 * which fills both caches.
 */
package app.firestore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.model.BorderColors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * A helper object for saving cover images to local memory and retrieving them.
 * The keys are the filenames.
 */
public final class CoverCache {
    public static final CoverCache instance = new CoverCache();
    private static HashMap coverReferences = new HashMap();
    private static final HashMap drawableCache = new HashMap();

    private CoverCache() {
    }

    /**
     * The drawable must be a BitmapDrawable, because any other type fails the cast. A null
     * drawable or bitmap returns false without touching storage. PNG is lossless, so the quality
     * value 100 has no effect, and an IOException yields false.
     */
    private final boolean writeBitmapToFile(Context context, Drawable drawable, String fileName) {
        boolean saved = false;
        if (drawable == null || ((BitmapDrawable) drawable).getBitmap() == null) {
            return false;
        }
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pngBytes);
            outputStream.write(pngBytes.toByteArray());
            outputStream.close();
            saved = true;
        } catch (IOException e) {
        }
        return saved;
    }

    /**
     * A missing file gives null, which loadCover treats as a cache miss. A hit is not added to the
     * drawable map, so the file is read again on every request. Other failures, such as closing
     * the stream, are rethrown unchecked through sneakyThrow.
     */
    private final Drawable loadDrawableFromFile(Context context, String filename) {
        Drawable drawable = null;
        FileInputStream inputStream = null;
        try {
            try {
                inputStream = context.openFileInput(filename);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return new BitmapDrawable(context.getResources(), bitmap);
            } catch (FileNotFoundException fnfe) {
                return (drawable);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Throwable exception) {
            throw sneakyThrow(exception);
        }
    }

    private final void fetchReferences() {
        StorageReference listRef;
        // A non-empty map ends the call, so no new listing starts once any listing has added
        // entries. Calls made before then start further listings, and their entries overwrite the
        // same names.
        if (coverReferences.size() > 0) {
            return;
        }

        // Both the cover and the decorator file references are stored by their file names.
        listRef = FirebaseStorage.getInstance().getReference().child("book_covers/");

        coverReferences.clear();
        listRef.listAll().addOnSuccessListener(result -> CoverListCallback.instance.invoke(result)).addOnFailureListener(it -> {
            Log.d("onlinelib_new", "Failed to retrieve list of files for cover books from firebase storage with exception: " + (it != null ? it.getMessage() : null));
        });


        listRef = FirebaseStorage.getInstance().getReference().child("story_decorators/");

        // Decorators go into the same map as covers, so loadCover can download either one by name.
        // A decorator and a cover with the same name share one entry, and whichever listing
        // arrives last keeps it.
        listRef.listAll().addOnSuccessListener(result -> DecoratorListCallback.instance.invoke(result)).addOnFailureListener(it -> {
            Log.d("onlinelib_new", "Failed to retrieve list of files for decorators from firebase storage with exception: " + (it != null ? it.getMessage() : null));
        });
    }

    /**
     * An index inside the palette picks that color, and any larger index picks a random one. With
     * five colors, 2 gives colors[2] and 7 gives a random color. The index must not be negative,
     * since only the upper bound is checked.
     */
    public final Drawable getPaletteDrawable(int imageIndex) {
        Drawable drawable = null;
        int[] colors = BorderColors.instance.getBorderColors();
        int defaultColor = BorderColors.instance.getRandomColor();
        int borderColor = imageIndex < colors.length ? colors[imageIndex] : defaultColor;
        drawable = new ColorDrawable(borderColor);
        return (drawable);
    }

    public final Drawable getDefaultDrawable() {
        int color = BorderColors.instance.getRandomColor();
        return new ColorDrawable(color);
    }

    /**
     * Returns the live shared map, which the list callbacks fill in place.
     */
    public final HashMap getCoverReferences() {
        return coverReferences;
    }

    public static final HashMap getDrawableCache() {
        return drawableCache;
    }

    /**
     * retrievedImage is called once, with a drawable or with null. The call is synchronous for a
     * null name, a hit in either cache, or a name with no reference, and asynchronous after a
     * download.
     */
    public final void loadCover(Context applicationContext, String coverFileName, Function1<? super Drawable, Unit> retrievedImage) {
        Drawable drawable;

        if (coverFileName == null) {
            retrievedImage.invoke(null);
            return;
        }

        if (getDrawableCache().containsKey(coverFileName)) {
            drawable = (Drawable) getDrawableCache().get(coverFileName);
            if (drawable != null) {
                retrievedImage.invoke(drawable);
            } else {
                retrievedImage.invoke(null);
            }
        } else {
            // If the cover image is not in the drawable cache, we must try to find it in the drawable file.
            // If it is not there either, we will retrieve it from Firebase Storage.
            drawable = loadDrawableFromFile(applicationContext, coverFileName);
            if (drawable != null) {
                retrievedImage.invoke(drawable);
            } else {
                // If the drawable was not found in any cache, we download it from Firebase Storage.
                StorageReference reference = (StorageReference) coverReferences.get(coverFileName);
                if (reference != null) {
                    CoverBytesCallback bytesCallback = new CoverBytesCallback(applicationContext, coverFileName, retrievedImage);
                    // Downloads are capped at 1048576 bytes (1 MiB); a larger cover fails and the
                    // callback gets null.
                    reference.getBytes((long) 1048576).addOnSuccessListener(bytes -> bytesCallback.invoke(bytes)).addOnFailureListener(it -> retrievedImage.invoke(null));
                } else {
                    retrievedImage.invoke(null);
                }
            }
        }
    }

    public final void prefetchReferences() {
        fetchReferences();
    }

    public final boolean isFileSaved(Context context, String fileName) {
        // Builds the same path inside getFilesDir that openFileOutput writes to, so this returns
        // true once writeBitmapToFile has stored the name.
        String path = context.getFilesDir().getAbsolutePath() + '/' + fileName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * True only after a listing that contains this name has arrived.
     */
    public final boolean hasCoverReference(String fileName) {
        return coverReferences.containsKey(fileName);
    }

    public static final boolean saveDrawable(CoverCache cache, Context context, Drawable drawable, String name) {
        return cache.writeBitmapToFile(context, drawable, name);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
