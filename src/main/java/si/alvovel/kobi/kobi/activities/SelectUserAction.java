/*
 * Deferred callback that holds a dashboard and a loaded user profile. The dashboard hands it to
 * user data sync, and invoking it calls onUserLoaded with that profile through the activity's
 * static forwarder.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.model.UserProfile;

final class SelectUserAction extends Lambda implements Function0 {
   final LicenseUserDashboardActivity activity;
   final UserProfile loadedUser;

   SelectUserAction(LicenseUserDashboardActivity activity, UserProfile loadedUser) {
      super(0);
      this.activity = activity;
      this.loadedUser = loadedUser;
   }

   public final void handle() {
      LicenseUserDashboardActivity.forwardUserSelection(this.activity, this.loadedUser);
   }

   @Override
   public Object invoke() {
      this.handle();
      return Unit.INSTANCE;
   }
}
