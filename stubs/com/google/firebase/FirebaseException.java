// Stands in for FirebaseException, the base of the Firebase SDK's exceptions.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        // Any message is taken here; Firebase's FirebaseException rejects an empty one.
        super(message);
    }
}
