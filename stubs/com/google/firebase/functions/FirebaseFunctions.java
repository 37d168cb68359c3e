// Stands in for Firebase Cloud Functions: no functions server can be reached.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private final String region;

    private FirebaseFunctions(String region) {
        this.region = region;
    }

    public static FirebaseFunctions getInstance(String region) {
        return new FirebaseFunctions(region);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(region + "/" + name);
    }
}
