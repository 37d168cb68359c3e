// Stands in for Firebase Dynamic Links: the link is the data Uri of the intent that opened the app.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent.getData();
        // Any data Uri counts as a link here; Firebase resolves only Dynamic Links and gives null
        // data for other intents.
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }
}
