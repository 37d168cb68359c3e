/*
 * Runs after the Firestore update that clears the promo code has succeeded. It clears the code on
 * the local license user, shows a toast, hides the remove-code button, asks PurchaseStatus to
 * recompute the user's status and displays it, then subscribes the user through AnalyticsTracker.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.model.MailerLiteUser;

import app.ui.binding.EditorPanelBinding;

import app.firestore.AnalyticsTracker;
import app.firestore.PurchaseStatus;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import si.alvovel.kobi.kobi.R;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

final class PromoResetCallback extends Lambda implements Function1 {
   final LicenseUserModel licenseUser;
   final DebugActivity activity;

   public final void onPromoReset(Void unused) {
      this.licenseUser.setPromoCode("");
      Toast.makeText(this.activity, "Promo code reset to null", Toast.LENGTH_SHORT).show();
      EditorPanelBinding views = DebugActivity.getBinding(this.activity);
      if (views == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // The remove-code button is the one DebugActivity shows by its id, not the binding's button14.
      this.activity.findViewById(R.id.button14).setVisibility(View.GONE);
      PurchaseStatus status = PurchaseStatus.instance;
      // The status is recomputed before it is read, so the label reflects the cleared code.
      status.updateUserStatus(this.activity);
      String statusText = "User status: " + status.getStatus();
      views = DebugActivity.getBinding(this.activity);
      if (views == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      ((TextView)this.activity.findViewById(R.id.debugStatusTextView)).setText((CharSequence)statusText);
      AnalyticsTracker.Tracker tracker = AnalyticsTracker.tracker;
      DebugActivity debugActivity = this.activity;
      tracker.subscribeUser(debugActivity, new MailerLiteUser(debugActivity));
   }

   @Override
   public Object invoke(Object result) {
      this.onPromoReset((Void)result);
      return Unit.INSTANCE;
   }

   PromoResetCallback(LicenseUserModel licenseUser, DebugActivity activity) {
      // Arity 1 matches the single argument that invoke receives.
      super(1);
      this.licenseUser = licenseUser;
      this.activity = activity;
   }
}
