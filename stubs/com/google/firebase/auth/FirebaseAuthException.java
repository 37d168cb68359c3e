// Stands in for FirebaseAuthException, the base of the Auth stand-in's failures.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    /**
     * Only a message here; Firebase's FirebaseAuthException also takes an error code, read through
     * getErrorCode.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}
