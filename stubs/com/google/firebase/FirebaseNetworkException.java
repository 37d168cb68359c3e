// Stands in for FirebaseNetworkException (the stand-ins never reach a network, so nothing throws it).
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
