// Stands in for FirebaseFirestoreSettings; the in-memory store has nothing to set, so options are accepted and dropped.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        /**
         * The flag is dropped here, while Firestore's builder keeps it in the settings it builds.
         */
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
