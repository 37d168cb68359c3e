// Stands in for FirebaseAuthWeakPasswordException (password shorter than 6 characters).
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    /**
     * Firebase's version also tells why the password was refused, through getReason; this one
     * carries no reason.
     */
    public FirebaseAuthWeakPasswordException(String message) {
        super(message);
    }
}
