// Stands in for a Firestore DocumentSnapshot: a copy of one document's fields at read time.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public <T> T toObject(Class<T> type) {
        return data == null ? null : Mapper.toObject(data, type);
    }

    public Object get(String field) {
        // Only top-level names here; Firestore also reads nested fields through dotted paths such
        // as "a.b".
        return data == null ? null : data.get(field);
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number n = (Number) get(field);
        return n == null ? null : n.longValue();
    }
}
