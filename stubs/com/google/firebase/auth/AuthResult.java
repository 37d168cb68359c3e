// Stands in for Firebase AuthResult: the user a sign-in, sign-up or link produced.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
