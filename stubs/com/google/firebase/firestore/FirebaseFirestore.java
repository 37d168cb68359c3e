// Stands in for Cloud Firestore: one in-memory document store per process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    // Document path ("license users/{id}/local users/{u}") -> fields in stored form.
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final HashMap<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started;

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    // Empties the store and allows settings again; registered snapshot listeners stay.
    public static void resetForTests() {
        synchronized (INSTANCE) {
            INSTANCE.docs.clear();
            INSTANCE.started = false;
        }
    }

    public synchronized FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (started) throw new IllegalStateException("Firestore is already in use; its settings can no longer be changed");
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        synchronized (this) {
            started = true;
        }
        return new CollectionReference(this, path);
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = docs.get(path);
        return new DocumentSnapshot(path, data == null ? null : Mapper.copy(data));
    }

    // set replaces the document; update changes the given fields and fails (false) on a missing document.
    synchronized boolean write(String path, Map<String, Object> fields, boolean update) {
        Map<String, Object> doc = update ? docs.get(path) : new HashMap<>();
        if (doc == null) return false;
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            // Keys are taken whole, even for update; Firestore's update reads a dotted key such as
            // "a.b" as a path into a nested map.
            doc.put(e.getKey(), v instanceof FieldValue ? ((FieldValue) v).applyTo(doc.get(e.getKey())) : v);
        }
        docs.put(path, doc);
        notifyListeners(path);
        return true;
    }

    synchronized void delete(String path) {
        docs.remove(path);
        notifyListeners(path);
    }

    // Documents directly in the collection whose fields equal every filter ({field, value}), by id.
    synchronized QuerySnapshot query(String collection, List<Object[]> filters) {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (e.getKey().indexOf('/', prefix.length()) >= 0) continue;
            boolean match = true;
            for (Object[] f : filters) {
                match &= e.getValue().containsKey((String) f[0]) && Mapper.same(e.getValue().get(f[0]), Mapper.store(f[1]));
            }
            if (match) found.add(new QueryDocumentSnapshot(e.getKey(), Mapper.copy(e.getValue())));
        }
        return new QuerySnapshot(found);
    }

    // Like Firestore, the listener hears the current state first and then every change, on the main thread.
    synchronized void listen(String path, EventListener<DocumentSnapshot> listener) {
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        post(listener, snapshot(path));
    }

    private void notifyListeners(String path) {
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list == null) return;
        for (EventListener<DocumentSnapshot> listener : list) post(listener, snapshot(path));
    }

    private static void post(EventListener<DocumentSnapshot> listener, DocumentSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }
}
