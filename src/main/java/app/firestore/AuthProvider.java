/*
 * Enumerates the two external sign-in providers the app can distinguish.
 */
package app.firestore;

public enum AuthProvider {
    GOOGLE,
    AZURE,
}
