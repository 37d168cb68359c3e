// Stands in for FirebaseApp: there is nothing to configure.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        // The context is ignored and the one app always comes back; Firebase reads the app's
        // options from its resources and returns null when they are missing.
        return INSTANCE;
    }
}
