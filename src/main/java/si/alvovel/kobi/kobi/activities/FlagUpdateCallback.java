/*
 * Runs after the Firestore write of the report flag succeeds. It copies the written unsubscribed
 * value into the session's license user, so the in-memory copy matches the stored document, and
 * makes the messaging screen's toggle clickable and focusable again after updateReportFlag had
 * locked it.
 */
package si.alvovel.kobi.kobi.activities;

import app.model.SessionState;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

final class FlagUpdateCallback extends Lambda<Unit> implements Function1<Object, Unit> {
    /**
     * The value that was just written, where true means the user opted out of reports.
     */
    final boolean unsubscribed;
    final MessagingActivity activity;

    public final void onFlagsUpdated(Void it) {
        Log.d("myfirestore", "Messaging Activity: Flags successfully updated.");
        LicenseUserModel updatedUser = SessionState.instance.getLicenseUser();
        if (updatedUser != null) {
            updatedUser.setReportUnsubscribed(unsubscribed);
        }
        MessagingActivity.getBinding(activity).toggle.setClickable(true);
        MessagingActivity.getBinding(activity).toggle.setFocusable(true);
    }

    @Override
    public Unit invoke(Object result) {
        onFlagsUpdated((Void) result);
        return Unit.INSTANCE;
    }

    FlagUpdateCallback(boolean unsubscribed, MessagingActivity activity) {
        super(1);
        this.unsubscribed = unsubscribed;
        this.activity = activity;
    }
}
