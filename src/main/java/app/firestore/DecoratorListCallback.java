/*
 * Receives the story_decorators listing and adds each file's storage reference, keyed by file
 * name, to the same cover map that CoverListCallback fills.
 */
package app.firestore;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import android.util.Log;

import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.Iterator;

import kotlin.Unit;

final class DecoratorListCallback extends Lambda implements Function1 {
    public static final DecoratorListCallback instance = new DecoratorListCallback();

    DecoratorListCallback() {
        super(1);
    }

    public final void onDecoratorListLoaded(ListResult result) {
        Log.d("onlinelib_new", "Retrieved decorators references, count: " + result.getItems().size());
        Iterator iterator = result.getItems().iterator();

        while (iterator.hasNext()) {
            StorageReference ref = (StorageReference) iterator.next();
            // put replaces any reference already stored under the same name, including a cover's,
            // so the listing that arrives last wins.
            CoverCache.instance.getCoverReferences().put(ref.getName(), ref);
        }

    }

    @Override
    public Object invoke(Object result) {
        this.onDecoratorListLoaded((ListResult) result);
        return Unit.INSTANCE;
    }
}
