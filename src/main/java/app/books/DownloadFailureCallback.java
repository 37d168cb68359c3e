/*
 * Acts as the failure callback for the legacy collection download. When invoked as a Kotlin
 * no-argument function, it logs the collection's id and tells the owning CollectionFragment to
 * return to the library screen.
 */
package app.books;

import android.util.Log;

import app.model.BookCollection;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DownloadFailureCallback extends Lambda implements Function0 {
    final BookCollection collection;
    final CollectionFragment fragment;
    
    DownloadFailureCallback(BookCollection collection, CollectionFragment fragment) {
        super(0);
        this.collection = collection;
        this.fragment = fragment;
    }
    
    public final void onFailure() {
        Log.e("onlinelib_new", "Collection download failed. Nid: " + (this.collection.totalBooks));
        this.fragment.exitOnFailure();
    }
    
    @Override
    public Object invoke() {
        this.onFailure();
        return Unit.INSTANCE;
    }
}
