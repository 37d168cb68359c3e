// Stands in for a Firebase StorageReference: a path in the in-memory blob store.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = normalize(path);
    }

    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String path) {
        return new StorageReference(storage, this.path + "/" + path);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // The blobs directly under this path.
    public Task<ListResult> listAll() {
        String prefix = path.isEmpty() ? "" : path + "/";
        List<StorageReference> items = new ArrayList<>();
        synchronized (storage) {
            for (String p : storage.blobs.keySet()) {
                // Only blobs are listed, while Firebase's ListResult also gives the folders under
                // the path as prefixes.
                if (p.startsWith(prefix) && p.indexOf('/', prefix.length()) < 0) items.add(new StorageReference(storage, p));
            }
        }
        return Tasks.forResult(new ListResult(items));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.blobs.get(path);
        }
        if (bytes == null) return Tasks.forException(new StorageException("Object does not exist at location: " + path));
        if (bytes.length > maxDownloadSizeBytes) return Tasks.forException(new StorageException("The maximum allowed size was exceeded for: " + path));
        return Tasks.forResult(bytes.clone());
    }
}
