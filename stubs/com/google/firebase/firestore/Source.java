// Stands in for Firestore's Source (where a read comes from; the in-memory store has one place).
package com.google.firebase.firestore;

public enum Source {
    /**
     * DEFAULT is the only value here, while Firestore's Source also has SERVER and CACHE.
     */
    DEFAULT
}
