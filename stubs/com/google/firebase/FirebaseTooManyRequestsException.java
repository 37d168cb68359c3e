// Stands in for FirebaseTooManyRequestsException (no stand-in rate-limits, so nothing throws it).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
