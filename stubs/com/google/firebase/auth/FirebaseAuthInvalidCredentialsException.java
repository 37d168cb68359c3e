// Stands in for FirebaseAuthInvalidCredentialsException (malformed e-mail, wrong password).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
