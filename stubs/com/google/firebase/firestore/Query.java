// Stands in for a Firestore Query over one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class Query {
    final FirebaseFirestore db;
    final String path;
    private final List<Object[]> filters;

    Query(FirebaseFirestore db, String path, List<Object[]> filters) {
        this.db = db;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, value});
        return new Query(db, path, more);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(db.query(path, filters));
    }

    public Task<QuerySnapshot> get(Source source) {
        // The source is ignored, while Firestore reads only from the server or only from the cache
        // when told to.
        return get();
    }
}
