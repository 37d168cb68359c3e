// Stands in for Firebase Analytics: events and user properties are kept in memory, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    // What was logged, for tests to read (and clear).
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    public static final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept here; Firebase Analytics drops events whose names are too long or
        // reserved.
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    // A null value clears the property.
    public void setUserProperty(String name, String value) {
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
    }
}
