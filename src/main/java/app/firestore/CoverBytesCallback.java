/*
 * Handles the bytes of one downloaded cover. It decodes them into a bitmap drawable, stores that
 * in the in-memory cache and as a private file under the same name, and then passes it to the
 * waiting callback.
 */
package app.firestore;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import kotlin.Unit;

final class CoverBytesCallback extends Lambda implements Function1 {
    final Context context;
    final String fileName;
    final Function1 retrievedImage;

    CoverBytesCallback(Context context, String fileName, Function1 retrievedImage) {
        super(1);
        this.context = context;
        this.fileName = fileName;
        this.retrievedImage = retrievedImage;
    }

    public final void onBytesLoaded(byte[] bytes) {
        BitmapDrawable drawable = new BitmapDrawable(this.context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        CoverCache.getDrawableCache().put(this.fileName, drawable);
        CoverCache.saveDrawable(CoverCache.instance, context, drawable, this.fileName);
        this.retrievedImage.invoke(drawable);
    }

    /**
     * Entry point for loadCover's download listener; the argument must be a byte array.
     */
    @Override
    public Object invoke(Object bytes) {
        this.onBytesLoaded((byte[]) bytes);
        return Unit.INSTANCE;
    }
}
