/*
 * Callback handed to searchSubscriber: given the subscriber id found by email, it updates that
 * MailerLite subscriber through Tracker's bridge method.
 */
package app.firestore;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import app.model.MailerLiteUser;

import android.content.Context;

final class UserIdResultHandler extends Lambda implements Function1 {

    final Context context;
    final MailerLiteUser userData;

    UserIdResultHandler(Context context, MailerLiteUser mailerLiteUser) {
        super(1);

        this.context = context;
        this.userData = mailerLiteUser;
    }

    @Override
    public Object invoke(Object obj) {
        // The generic Function1 entry point casts its argument to String and returns Unit, as
        // Kotlin callers expect.
        invoke((String) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");

        // An empty id leads to no request.
        if (!Intrinsics.areEqual(it, ""))
            AnalyticsTracker.Tracker.callUpdateSubscriber(
                    AnalyticsTracker.tracker,
                    this.context,
                    this.userData,
                    it);
    }
}
