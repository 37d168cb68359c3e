// Stands in for Firebase Storage: blobs kept in memory by path.
package com.google.firebase.storage;

import java.util.TreeMap;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    final TreeMap<String, byte[]> blobs = new TreeMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    // Stores a blob at the path (null removes it), for tests and tools.
    public static void putForTests(String path, byte[] bytes) {
        synchronized (INSTANCE) {
            if (bytes == null) INSTANCE.blobs.remove(StorageReference.normalize(path));
            else INSTANCE.blobs.put(StorageReference.normalize(path), bytes.clone());
        }
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
