/*
 * Backs a developer debug screen. onCreate inflates EditorPanelBinding, then populateDebugScreen
 * fills its fields from the session's license user, GlobalVars, PurchaseStatus, the first stored
 * purchase, shared preferences and remote config, and attaches the button listeners. Each listener
 * calls one small static handler, which calls one private action. Most actions read or flip a
 * shared-preferences flag and then update a label or show a toast. The reading-time actions write
 * minutes back into the license user and GlobalVars and then close the screen. A main-looper
 * Handler, created in populateDebugScreen and cleared in onDestroy, re-posts a clock runnable
 * every second, and PromoResetCallback reaches the binding through getBinding after a Firestore
 * promo-code update succeeds.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.model.GlobalVars;
import app.model.SessionState;
import app.model.UserProfile;

import app.ui.binding.EditorPanelBinding;

import app.firestore.AnalyticsTracker;
import app.firestore.PurchaseStatus;

import app.billing.PurchaseManager;

import app.ui.AppUtils;
import app.ui.ContentUtils;
import app.ui.TransitionUtils;
import app.ui.UiUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

public final class DebugActivity extends MyActivityWrapper {
   /**
    * Set once in onCreate before anything reads it. Each access below re-checks it and throws an
    * uninitialized-property exception if it is still null, so the null assignment that follows
    * that call is never used.
    */
   private EditorPanelBinding binding;
   /**
    * Null until populateDebugScreen creates it. clockRunnable only re-posts itself while this is
    * set, and onDestroy uses it to cancel pending ticks.
    */
   private Handler mainHandler;
   // Refreshes the on-screen clock every second
   private Runnable clockRunnable = new Runnable() {
      @Override
      public void run() {
         // The try/finally makes sure the next tick is scheduled even if looking up or updating
         // userTextView throws.
         try {
            String now = DateFormat.getDateTimeInstance().format(new Date());
            ((TextView)DebugActivity.this.findViewById(R.id.userTextView)).setText((CharSequence)now);
         } finally {
            // Read through getMainHandler on every tick, so the loop only keeps going once
            // populateDebugScreen has created the handler.
            Handler handler = DebugActivity.this.getMainHandler();
            if (handler != null) {
               handler.postDelayed(this, 1000L);
            }

         }

      }
   };

   /**
    * Rounds the stored reading time, which is in seconds, down to whole minutes and adds one. It
    * puts that in the standard-minutes field, zeroes the bonus and promo fields, then saves and
    * closes through saveReadingTime. For example, 150 s gives 150 / 60 = 2, plus 1 = 3 standard
    * minutes, with 0 bonus and 0 promo.
    */
   private final void increaseReadingTime() {
      int readingTime = 0;
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input2.setText((CharSequence)"0");
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input3.setText((CharSequence)"0");
      // With no license user the reading time stays 0, so the standard field becomes 1.
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      if (licenseUser != null) {
         readingTime = licenseUser.getReadingTime();
      }

      // Integer division drops the leftover seconds before the minute is added, so 60 s and 119 s
      // both give 1 + 1 = 2.
      int minutes = readingTime / 60 + 1;
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input4.setText((CharSequence)String.valueOf(minutes));
      this.saveReadingTime();
   }

   /**
    * Works like increaseReadingTime but subtracts one minute. For example, 150 s gives 2 - 1 = 1
    * standard minute, and bonus and promo are set to 0 before saveReadingTime stores all three and
    * closes the screen.
    */
   private final void decreaseReadingTime() {
      int readingTime = 0;
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input2.setText((CharSequence)"0");
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input3.setText((CharSequence)"0");
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      if (licenseUser != null) {
         readingTime = licenseUser.getReadingTime();
      }

      int minutes = readingTime / 60 - 1;
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input4.setText((CharSequence)String.valueOf(minutes));
      this.saveReadingTime();
   }

   /**
    * Any non-empty text is sent as-is as the "tester_name" user property and saved under the same
    * key in "sharedPrefs", then confirmed with a toast. An empty field does nothing and shows no
    * toast.
    */
   private final void saveTesterName() {
      EditorPanelBinding views = this.binding;
      if (views == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      String testerName = views.input5.getText().toString();
      if (testerName.length() > 0) {
         AnalyticsTracker.tracker.setUserProperty2(this, "tester_name", testerName);
         ContentUtils.putStringPref(this, "sharedPrefs", "tester_name", testerName);
         Toast.makeText(this, "User property for tester name set to: " + testerName, Toast.LENGTH_SHORT).show();
      }

   }

   /**
    * Order matters at the start: the handler must exist before clockRunnable.run(), so that its
    * finally block can post the next tick. After that, each view is filled from the current state
    * and the button listeners are attached.
    */
   private final void populateDebugScreen() {
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.clockRunnable.run();
      // If there is no license user, the screen shows 0 standard and 0 bonus minutes and a
      // computed reading time of 0 min 0 s.
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      int standardMins;
      if (licenseUser != null) {
         standardMins = licenseUser.getStandardReadingMins();
      } else {
         standardMins = 0;
      }

      int bonusMins;
      if (licenseUser != null) {
         bonusMins = licenseUser.getBonusReadingMins();
      } else {
         bonusMins = 0;
      }

      // Promo minutes come from GlobalVars, not from the license user, so they appear even when no
      // license user is set.
      int promoMins = GlobalVars.getInstance().getPromoMinutes();
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input4.setText((CharSequence)String.valueOf(standardMins));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input2.setText((CharSequence)String.valueOf(bonusMins));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.input3.setText((CharSequence)String.valueOf(promoMins));
      // The total label is the plain sum of the three sources. For example, 30 standard + 10 bonus
      // + 5 promo shows " = 45".
      String totalText = " = " + (standardMins + bonusMins + promoMins);
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.label11.setText((CharSequence)totalText);
      int readingTime;
      if (licenseUser != null) {
         readingTime = licenseUser.getReadingTime();
      } else {
         readingTime = 0;
      }

      // Reading time is held in seconds. For example, 135 gives 135 / 60 = 2 and 135 % 60 = 15,
      // shown as "2min : 15s" after the raw seconds.
      int minutes = readingTime / 60;
      int seconds = readingTime % 60;
      String readingTimeText = "Reading time: " + String.valueOf(licenseUser != null ? Integer.valueOf(licenseUser.getReadingTime()) : null)
              + "s (" + minutes + "min : " + seconds + "s)";
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.label8.setText((CharSequence)readingTimeText);
      String billingText = "Billing provider: GOOGLE";
      ((TextView)this.findViewById(R.id.userTextView1)).setText((CharSequence)billingText);
      StringBuilder statusText = (new StringBuilder()).append("User status: ");
      PurchaseStatus status = PurchaseStatus.instance;
      ((TextView)this.findViewById(R.id.debugStatusTextView)).setText((CharSequence)statusText.append(status.getStatus()).toString());
      Button codeButton = (Button)this.findViewById(R.id.button14);
      // The remove-code button appears, with its listener, only when PurchaseStatus reports
      // exactly "CODE". Otherwise it is GONE and takes no layout space.
      boolean hasCode = Intrinsics.areEqual(status.getStatus(), "CODE");
      if (hasCode) {
         codeButton.setVisibility(View.VISIBLE);
         codeButton.setOnClickListener(view -> onRemovePromoCodeClick(this, view));
      } else {
         codeButton.setVisibility(View.GONE);
      }

      ArrayList purchases = PurchaseManager.INSTANCE.getPurchases();
      CharSequence text;
      // Only the first purchase and its first SKU are shown, and both lists must be non-empty.
      // Otherwise both labels read N/A.
      if (purchases.size() > 0 && ((Purchase)purchases.get(0)).getSkus().size() > 0) {
         current = this.binding;
         views = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            views = null;
         }

         views.label7.setText((CharSequence)("Purchase SKU: " + ((Purchase)purchases.get(0)).getSkus().get(0)));
         current = this.binding;
         views = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            views = null;
         }

         String datePrefix = "Purchase date: ";
         // getPurchaseTime returns milliseconds since the epoch, which is what the Date
         // constructor expects.
         text = (CharSequence)(datePrefix + new Date(((Purchase)purchases.get(0)).getPurchaseTime()));
         views.label6.setText(text);
      } else {
         current = this.binding;
         views = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            views = null;
         }

         views.label7.setText((CharSequence)"Purchase SKU: N/A");
         current = this.binding;
         views = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            views = null;
         }

         views.label6.setText((CharSequence)"Purchase date: N/A");
      }

      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // INVISIBLE, so the button keeps its place in the layout.
      views.button2.setVisibility(View.INVISIBLE);
      // Restores a previously saved tester name into its input, but only when one is stored and
      // non-empty.
      CharSequence testerName = ContentUtils.getStringPref(this, "sharedPrefs", "tester_name");
      Intrinsics.checkNotNullExpressionValue(testerName, "testerName");
      if (testerName.length() > 0) {
         current = this.binding;
         views = current;
         if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            views = null;
         }

         views.input5.setText(testerName);
      }

      // A missing preference reads as false, so the button shows "Feedback sent = false".
      boolean feedbackSent = ContentUtils.getBooleanPref(this, "sharedPrefs", "already_gave_feedback", Boolean.FALSE);
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button1.setText((CharSequence)("Feedback sent = " + feedbackSent));
      // -1 is shown when a version key has never been written, which keeps it distinct from the 1
      // that resetLibraryVersion writes.
      int booksVersion = ContentUtils.getIntPref(this, "sharedPrefs", "online_lib_version_books", -1);
      int collectionsVersion = ContentUtils.getIntPref(this, "sharedPrefs", "online_lib_version_collections", -1);
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.label4.setText((CharSequence)("Library version books: " + booksVersion + ", collections: " + collectionsVersion));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // Remote config decides which library label is shown, and the value is read again each time
      // the screen opens.
      if (RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
         text = (CharSequence)"Library type: LEGACY";
      } else {
         text = (CharSequence)"Library type: NEW";
      }

      views.label3.setText(text);
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // Each listener is a lambda that forwards to one static handler taking the activity, and
      // that handler calls a single private action.
      views.button1.setOnClickListener(view -> onToggleFeedbackClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button19.setOnClickListener(view -> onResetFirstTimeReaderClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button20.setOnClickListener(view -> onResetUpdateFlagClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // The top icon closes the screen without saving the edited minute fields. Only button9 saves
      // them.
      views.icon.setOnClickListener(view -> onCloseClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button9.setOnClickListener(view -> onSaveReadingTimeClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button12.setOnClickListener(view -> onFetchFcmTokenClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // The minus and plus buttons overwrite all three minute fields and save at once, which also
      // closes the screen.
      views.button11.setOnClickListener(view -> onDecreaseReadingTimeClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button10.setOnClickListener(view -> onIncreaseReadingTimeClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button15.setOnClickListener(view -> onResetAccountFlagsClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button16.setOnClickListener(view -> onResetKidFlagsClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button3.setOnClickListener(view -> onOpenDebugReaderClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button4.setOnClickListener(view -> onToggleStoryShakerClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button5.setOnClickListener(view -> onRateBookNotificationClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button6.setOnClickListener(view -> onMailerLiteTestClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button7.setOnClickListener(view -> onUnusedClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button17.setOnClickListener(view -> onSaveTesterNameClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // Tapping the background of the content area hides the keyboard.
      views.contentLayout.setOnClickListener(view -> onContentClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button8.setOnClickListener(view -> onResetLibraryVersionClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button13.setOnClickListener(view -> onPlaceholderClick(this, view));
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button18.setOnClickListener(view -> onApplyUnfinishedBooksLimitClick(this, view));
   }

   /**
    * The static handlers below are called only from the click lambdas set up in
    * populateDebugScreen.
    */
   private static final void onRemovePromoCodeClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.removePromoCode();
   }

   private static final void onFetchFcmTokenClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.fetchFcmToken();
   }

   private static final void onDecreaseReadingTimeClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.decreaseReadingTime();
   }

   private static final void onIncreaseReadingTimeClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.increaseReadingTime();
   }

   private static final void onResetAccountFlagsClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.resetAccountFlags();
   }

   /**
    * Runs after populateDebugScreen in onCreate and sets fixed captions for button3 to button7. A
    * click on button4 later replaces its caption through toggleStoryShaker.
    */
   private final void setupButtonLabels() {
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button3.setText((CharSequence)"Custom button 1");
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button4.setText((CharSequence)"Toggle story shaker");
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button5.setText((CharSequence)"Rate book notification");
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button6.setText((CharSequence)"Test Mailer Lite Request Body");
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button7.setText((CharSequence)"Unused");
   }

   private static final void onMailerLiteTestClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.sendMailerLiteTestRequest();
   }

   private static final void onUnusedClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.unusedAction();
   }

   private static final void onSaveTesterNameClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.saveTesterName();
   }

   private static final void onContentClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.dismissKeyboard();
   }

   private static final void onResetLibraryVersionClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.resetLibraryVersion();
   }

   private static final void onPlaceholderClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.placeholderAction();
   }

   private static final void onToggleFeedbackClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.toggleFeedbackFlag();
   }

   private static final void onResetFirstTimeReaderClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.resetFirstTimeReaderFlag();
   }

   private static final void onApplyUnfinishedBooksLimitClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.applyUnfinishedBooksLimit();
   }

   private static final void onResetKidFlagsClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.resetKidFlags();
   }

   private static final void onResetUpdateFlagClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.resetUpdateFlag();
   }

   private static final void onCloseClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.closeWithSlideDown();
   }

   private static final void onSaveReadingTimeClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.saveReadingTime();
   }

   private static final void onOpenDebugReaderClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.openDebugBookReader();
   }

   private static final void onToggleStoryShakerClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.toggleStoryShaker();
   }

   private static final void onRateBookNotificationClick(DebugActivity activity, View view) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      activity.sendRateBookNotification();
   }

   /**
    * Stores an override for the unfinished-books limit. Empty or non-numeric input stores nothing
    * and shows the parse error.
    */
   private final void applyUnfinishedBooksLimit() {
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      int limit;
      try {
         limit = Integer.parseInt(views.input1.getText().toString());
      } catch (NumberFormatException e) {
         Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
         return;
      }
      // Stored under "unfinishedBooksAllowedOverride". Integer.parseInt accepts a leading sign, so
      // inputs such as "+5" parse and are stored as well.
      ContentUtils.putIntPref(this, "sharedPrefs", "unfinishedBooksAllowedOverride", limit);
      Toast.makeText(this, "New unfinished books limit: " + limit, Toast.LENGTH_SHORT).show();
   }

   /**
    * A static accessor that lets PromoResetCallback reach the private binding. It returns null if
    * onCreate has not run yet.
    */
   public static final EditorPanelBinding getBinding(DebugActivity activity) {
      return activity.binding;
   }

   /**
    * The transition override is applied right after finish(), so the screen leaves with a
    * slide-down animation.
    */
   private final void closeWithSlideDown() {
      this.finish();
      TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_DOWN);
   }

   private final void openDebugBookReader() {
      // Opens the book reader with the boolean extra "debugFlag" set to true.
      Intent intent = new Intent(this, BookReaderActivity.class);
      intent.putExtra("debugFlag", true);
      this.startActivity(intent);
   }

   private final void dismissKeyboard() {
      UiUtils.hideKeyboard(this);
   }

   /**
    * Flips the "force_Story_box" preference, where a missing value counts as false, and shows the
    * new value on button4. For example, a stored false becomes true and the caption reads "Story
    * shaker = true".
    */
   private final void toggleStoryShaker() {
      boolean forced = ContentUtils.getBooleanPref(this, "sharedPrefs", "force_Story_box", Boolean.FALSE);
      ContentUtils.putBooleanPref(this, "sharedPrefs", "force_Story_box", forced ^ true);
      String label = "Story shaker = " + (forced ^ true);
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button4.setText((CharSequence)label);
   }

   private final void sendRateBookNotification() {}

   private final void sendMailerLiteTestRequest() {}

   private final void unusedAction() {}

   /**
    * The token arrives asynchronously. onFcmTokenResult only logs the token or the failure under
    * the "mydebug" tag and changes no UI.
    */
   private final void fetchFcmToken() {
      Log.d("mydebug", "Retrieving token . . .");
      FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenResult(task));
   }

   private static final void onFcmTokenResult(Task task) {
      Intrinsics.checkNotNullParameter(task, "task");
      // On failure the exception is logged as a warning and no result is read from the task.
      if (!task.isSuccessful()) {
         Log.w("mydebug", "Fetching FCM registration token failed", task.getException());
      } else {
         String token = (String)task.getResult();
         Log.d("mydebug", "Firebase Cloud messaging token: " + token);
      }

   }

   private final void placeholderAction() {}

   /**
    * Clears the "promo_code" field of the current user's document in the "license users"
    * collection. Nothing happens when there is no license user. On success, PromoResetCallback
    * updates the local model and the screen, and the failure listener logs the exception under
    * "myfirestore".
    */
   private final void removePromoCode() {
      FirebaseFirestore firestore = FirebaseFirestore.getInstance();
      Intrinsics.checkNotNullExpressionValue(firestore, "getInstance()");
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      if (licenseUser != null) {
         HashMap fields = new HashMap();
         fields.put("promo_code", "");
         Task updateTask = firestore.collection("license users").document(licenseUser.getDocumentId()).update((Map)fields);
         Function1 callback = new PromoResetCallback(licenseUser, this);
         Task successTask = updateTask.addOnSuccessListener(result -> onPromoCodeRemoved(callback, result));
         successTask.addOnFailureListener(e -> onPromoCodeRemoveFailed(e));
      }

   }

   /**
    * Adapts the success listener to the Function1 callback and passes the update result through
    * unchanged.
    */
   private static final void onPromoCodeRemoved(Function1 callback, Object result) {
      Intrinsics.checkNotNullParameter(callback, "$tmp0");
      callback.invoke(result);
   }

   private static final void onPromoCodeRemoveFailed(Exception e) {
      String message = "Error while trying to remove user CODE with exception: " + e;
      Log.e("myfirestore", message);
   }

   /**
    * One flag is written as false, while the other two are removed so they read as unset
    * afterwards.
    */
   private final void resetAccountFlags() {
      ContentUtils.putBooleanPref(this, "sharedPrefs", "wasTTSHingPopupShown", Boolean.FALSE);
      ContentUtils.removePref(this, "sharedPrefs", "sharePopupShown");
      ContentUtils.removePref(this, "sharedPrefs", "bookmarkEverPlaced");
      Toast.makeText(this, "All account flags reset.", Toast.LENGTH_SHORT).show();
   }

   /**
    * Works like toggleStoryShaker but on "already_gave_feedback". The result is shown on button1
    * in the same "Feedback sent = " form that populateDebugScreen uses.
    */
   private final void toggleFeedbackFlag() {
      boolean feedbackSent = ContentUtils.getBooleanPref(this, "sharedPrefs", "already_gave_feedback", Boolean.FALSE);
      ContentUtils.putBooleanPref(this, "sharedPrefs", "already_gave_feedback", feedbackSent ^ true);
      String label = "Feedback sent = " + (feedbackSent ^ true);
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.button1.setText((CharSequence)label);
   }

   /**
    * Writes true rather than removing the key.
    */
   private final void resetFirstTimeReaderFlag() {
      ContentUtils.putBooleanPref(this, "sharedPrefs", "firstTimeInReader", Boolean.TRUE);
      Toast.makeText(this, "Reset the flag: First time in reader", Toast.LENGTH_SHORT).show();
   }

   /**
    * Kid flags live in a separate preferences file for each selected profile, named
    * "userAppFlags-" plus the profile's document id. If there is no license user, no selected
    * profile or no id, nothing is removed and no toast appears.
    */
   private final void resetKidFlags() {
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      if (licenseUser != null) {
         UserProfile selectedUser = licenseUser.getSelectedUser();
         if (selectedUser != null) {
            String userId = selectedUser.getDocumentId();
            if (userId != null) {
               ContentUtils.removePref(this, "userAppFlags-" + userId, "formattingChanged");
               Toast.makeText(this, "All kid flags reset.", Toast.LENGTH_SHORT).show();
            }
         }
      }

   }

   /**
    * Writes 1 to both version keys and updates label4 directly, in the same text format that
    * populateDebugScreen builds, so the screen matches without reloading.
    */
   private final void resetLibraryVersion() {
      ContentUtils.putIntPref(this, "sharedPrefs", "online_lib_version_books", 1);
      ContentUtils.putIntPref(this, "sharedPrefs", "online_lib_version_collections", 1);
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      views.label4.setText((CharSequence)"Library version books: 1, collections: 1");
   }

   /**
    * Stores an empty string as "current_version" rather than removing the key.
    */
   private final void resetUpdateFlag() {
      ContentUtils.putStringPref(this, "sharedPrefs", "current_version", "");
      Toast.makeText(this, "Update notification flag reset", Toast.LENGTH_SHORT).show();
   }

   /**
    * Reads the three minute fields as integers: standard from input4, bonus from input2 and promo
    * from input3. It writes standard and bonus to the session's license user and promo to
    * GlobalVars, then closes the screen. The try block covers the writes and the close, and a
    * NullPointerException there is shown as a long toast and leaves the screen open.
    */
   private final void saveReadingTime() {
      EditorPanelBinding current = this.binding;
      EditorPanelBinding views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      // For example, fields holding 3, 0 and 0 store 3 standard minutes, 0 bonus minutes and 0
      // promo minutes.
      int standardMins = Integer.parseInt(views.input4.getText().toString());
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      int bonusMins = Integer.parseInt(views.input2.getText().toString());
      current = this.binding;
      views = current;
      if (current == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         views = null;
      }

      int promoMins = Integer.parseInt(views.input3.getText().toString());

      try {
         SessionState session = SessionState.instance;
         LicenseUserModel licenseUser = session.getLicenseUser();
         // With no license user, the standard and bonus values are skipped, but promo minutes are
         // still stored and the screen still closes.
         if (licenseUser != null) {
            licenseUser.setStandardReadingMins(standardMins);
         }

         LicenseUserModel sameLicenseUser = session.getLicenseUser();
         if (sameLicenseUser != null) {
            sameLicenseUser.setBonusReadingMins(bonusMins);
         }

         // Promo minutes go into GlobalVars, the same place populateDebugScreen reads them from.
         GlobalVars.getInstance().setPromoMinutes(promoMins);
         this.closeWithSlideDown();
      } catch (NullPointerException e) {
         Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Public so the clock runnable can read the handler on every tick. It is null before
    * populateDebugScreen runs.
    */
   public final Handler getMainHandler() {
      return this.mainHandler;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The binding must be assigned before setContentView and before populateDebugScreen, which
      // reads it almost everywhere.
      super.onCreate(savedInstanceState);
      EditorPanelBinding inflated = EditorPanelBinding.inflate(this.getLayoutInflater());
      Intrinsics.checkNotNullExpressionValue(inflated, "inflate(layoutInflater)");
      this.binding = inflated;
      if (inflated == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         inflated = null;
      }

      this.setContentView(inflated.getRoot());
      AppUtils.Companion.hideSystemBars(this.getWindow());
      // Keeps the keyboard closed when the screen opens.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
      // Fills the fields and listeners first, then overrides the captions of button3 to button7.
      this.populateDebugScreen();
      this.setupButtonLabels();
   }

   @Override
   protected void onDestroy() {
      // Cancels any pending clock tick, so the runnable stops re-posting itself and stops updating
      // the views of a destroyed screen.
      super.onDestroy();
      Handler handler = this.mainHandler;
      if (handler != null) {
         handler.removeCallbacks(this.clockRunnable);
      }

   }
}
