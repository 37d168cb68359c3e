// Stands in for a Firestore DocumentReference in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(db.snapshot(path));
    }

    public Task<DocumentSnapshot> get(Source source) {
        // The source is ignored; Firestore can be told to read only its cache, and there a
        // document it never cached makes the task fail.
        return get();
    }

    public Task<Void> set(Object data) {
        db.write(path, Mapper.copy(data), false);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> update(Map<String, Object> data) {
        if (db.write(path, Mapper.copy(data), true)) return Tasks.forResult(null);
        return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
    }

    public Task<Void> delete() {
        db.delete(path);
        return Tasks.forResult(null);
    }

    /**
     * This returns nothing here, so a listener can never be removed; Firestore returns a
     * ListenerRegistration for that.
     */
    public void addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        db.listen(path, listener);
    }
}
