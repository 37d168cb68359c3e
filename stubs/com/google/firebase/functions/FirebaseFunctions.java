// Stands in for Firebase Cloud Functions: no functions server can be reached; see
// HttpsCallableReference for what is answered.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private final String region;

    private FirebaseFunctions(String region) {
        this.region = region;
    }

    public static FirebaseFunctions getInstance(String region) {
        // Makes a new instance on every call, while Firebase returns one instance per app and
        // region.
        return new FirebaseFunctions(region);
    }

    /** For tests: makes every callable fail (true) or answer again (false). */
    public static void setUnavailableForTests(boolean unavailable) {
        HttpsCallableReference.unavailable = unavailable;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(region + "/" + name);
    }
}
