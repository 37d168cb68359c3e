// Stands in for FirebaseFirestoreException (e.g. an update of a missing document).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Carries only a message, while Firestore's exception also takes and reports an error code.
     */
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
