/*
 * Receives the book_covers listing started by CoverCache.fetchReferences and records each file's
 * storage reference in the shared cover map under its file name, so that loadCover can later
 * download it.
 */
package app.firestore;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.util.Log;

import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.Iterator;

import kotlin.Unit;

final class CoverListCallback extends Lambda implements Function1 {
    public static final CoverListCallback instance = new CoverListCallback();

    CoverListCallback() {
        super(1);
    }

    public final void onCoverListLoaded(ListResult result) {
        Log.d("onlinelib_new", "Retrieved cover references, count: " + result.getItems().size());
        Iterator iterator = result.getItems().iterator();

        // Only the listed files are stored; subfolders, which ListResult reports separately as
        // prefixes, are skipped.
        while (iterator.hasNext()) {
            StorageReference ref = (StorageReference) iterator.next();
            CoverCache.instance.getCoverReferences().put(ref.getName(), ref);
        }

    }

    @Override
    public Object invoke(Object result) {
        this.onCoverListLoaded((ListResult) result);
        return Unit.INSTANCE;
    }
}
