/*
 * Decides where an incoming launch should go. onCreate shows a progress overlay and asks Firebase
 * Dynamic Links to resolve any link in the launch intent. A link whose path names a product opens
 * the billing screen for that product. A missing link, a failed lookup or an unrecognised path
 * opens the splash screen instead. Every outcome that the shown code handles ends by starting the
 * next screen and finishing this activity, so it never stays in the back stack.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

import app.billing.PurchaseManager;

import app.firestore.AnalyticsTracker;

import app.ui.CollectionDownloader;

import app.ui.TransitionUtils;

import app.ui.binding.RootOnlyBinding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.List;

import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public final class DeepLinkManagerActivity extends MyActivityWrapper {
   /**
    * Set in onCreate before anything reads it.
    */
   private RootOnlyBinding binding;
   private CollectionDownloader progressHelper;

   /**
    * Static bridge that lets the nested result handler reach the private openSplashScreen.
    */
   public static final void redirectToSplash(DeepLinkManagerActivity activity) {
      activity.openSplashScreen();
   }

   /**
    * Static bridge that lets the nested result handler reach the private parseDeepLink.
    */
   public static final void forwardDeepLink(DeepLinkManagerActivity activity, Uri deepLink) {
      activity.parseDeepLink(deepLink);
   }

   /**
    * The lookup is asynchronous: this method returns at once, and navigation happens later in one
    * of the task listeners.
    */
   private final void fetchDynamicLink() {
      Task dynamicLink = FirebaseDynamicLinks.getInstance().getDynamicLink(this.getIntent());
      // Adapts the task result to a Kotlin Function1. No result, or a result without a link, falls
      // back to the splash screen; otherwise the link goes to parseDeepLink.
      final class DynamicLinkResultHandler extends Lambda implements Function1 {
         DynamicLinkResultHandler() {
            super(1);
         }

         public final void handle(PendingDynamicLinkData pendingDynamicLinkData) {
            if (pendingDynamicLinkData == null) {
               DeepLinkManagerActivity.redirectToSplash(DeepLinkManagerActivity.this);
            } else {
               Uri link = pendingDynamicLinkData.getLink();
               if (link != null) {
                  DeepLinkManagerActivity.forwardDeepLink(DeepLinkManagerActivity.this, link);
               } else {
                  DeepLinkManagerActivity.redirectToSplash(DeepLinkManagerActivity.this);
               }
            }
         }

         @Override
         public Object invoke(Object result) {
            this.handle((PendingDynamicLinkData)result);
            return Unit.INSTANCE;
         }
      }
      final Function1 handler = new DynamicLinkResultHandler();
      final DeepLinkManagerActivity activity = this;

      // A Task completes either successfully or with failure, so only one of these two listeners
      // runs for the lookup.
      dynamicLink.addOnSuccessListener(result -> dispatchSuccess(handler, result))
            .addOnFailureListener(exception -> onLinkFailure(activity, exception));
   }

   private static final void dispatchSuccess(Function1 handler, Object result) {
      // Throws if the handler is null. A null result is passed through and handled as no link.
      Intrinsics.checkNotNullParameter(handler, "$tmp0");
      handler.invoke(result);
   }

   private static final void onLinkFailure(DeepLinkManagerActivity activity, Exception exception) {
      Intrinsics.checkNotNullParameter(exception, "it");
      // A failed lookup is only logged as a warning and then treated like a launch without a link.
      Log.w("deeplink", "getDynamicLink:onFailure", exception);
      activity.openSplashScreen();
   }

   /**
    * Requires binding, so it must run after onCreate assigns it. Showing the overlay immediately
    * keeps the screen covered while the link resolves.
    */
   private final void setupProgressHelper() {
      RootOnlyBinding currentBinding = this.binding;
      if (currentBinding == null) {
         // This call throws, so the null assignment below never runs.
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      ConstraintLayout root = currentBinding.rootLayout;
      this.progressHelper = new CollectionDownloader(this, root, null);
      this.progressHelper.showImmediately();
   }

   /**
    * Restricts the purchase manager to the single product named in the link and initializes it
    * before the billing screen opens, so that screen sees only that product. The fromDeepLink
    * extra marks where the launch came from.
    */
   private final void openBillingProduct(String product) {
      PurchaseManager purchaseManager = PurchaseManager.INSTANCE;
      purchaseManager.overrideAvailableProducts(product);
      purchaseManager.initialize(this, null);
      Intent intent = new Intent(this, BillingActivityNew.class);
      intent.putExtra("fromDeepLink", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      this.startActivity(intent);
      this.finish();
      TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
   }

   /**
    * Shared fallback for all unmatched paths and for every failure.
    */
   private final void openSplashScreen() {
      this.startActivity(new Intent(this, SplashNewActivity.class));
      this.finish();
      TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
   }

   // Expected paths: /dl/sku/<product>, /dl/test/<product>, /dl/referral
   private final void parseDeepLink(Uri deepLink) {
      // Example: /dl/sku/abc gives segments [dl, sku, abc] and opens billing for abc. /dl/sku
      // gives only two segments, so the sku case breaks out and the method ends on the splash
      // screen.
      List<String> pathSegments = deepLink.getPathSegments();
      if (pathSegments.size() < 2) {
         this.openSplashScreen();
      } else if (!Intrinsics.areEqual(pathSegments.get(0), "dl")) {
         this.openSplashScreen();
      } else {
         String action = pathSegments.get(1);
         if (action != null) {
            switch (action) {
            case "referral":
               // A referral link only records a user property, then continues to the splash screen
               // like any other launch.
               AnalyticsTracker.tracker.setUserProperty2(this, "from_referral", "from_referral");
               this.openSplashScreen();
               return;
            case "sku":
               if (pathSegments.size() > 2) {
                  String product = pathSegments.get(2);
                  Intrinsics.checkNotNullExpressionValue(product, "product");
                  this.openBillingProduct(product);
                  return;
               }
               break;
            case "test":
               // Apart from this debug log, test links are handled exactly like sku links.
               Log.d("mydebug", "Test dl");
               if (pathSegments.size() > 2) {
                  String product = pathSegments.get(2);
                  Intrinsics.checkNotNullExpressionValue(product, "product");
                  this.openBillingProduct(product);
                  return;
               }
               break;
            default:
               break;
            }
         }

         // Reached for an unknown action, a null action, or a sku or test link without a product
         // segment.
         this.openSplashScreen();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      RootOnlyBinding inflated = RootOnlyBinding.inflate(this.getLayoutInflater());
      Intrinsics.checkNotNullExpressionValue(inflated, "inflate(layoutInflater)");
      this.binding = inflated;
      RootOnlyBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      // Order matters: the layout must be set before setupProgressHelper reads the binding. The
      // link lookup starts last, once the overlay is visible.
      this.setContentView(currentBinding.getRoot());
      this.setupProgressHelper();
      this.fetchDynamicLink();
   }
}
