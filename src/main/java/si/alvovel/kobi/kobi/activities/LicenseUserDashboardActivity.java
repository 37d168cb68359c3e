/*
 * Shows a screen for the session's license user: it greets the selected local user by name and
 * buddy avatar, and offers to switch users, open settings or continue. onCreate sets up the
 * layout, then calls handleMissingUser or setupViews. setupViews restores the last selected user
 * from shared preferences, wires the buttons and draws the view, and onResume redraws it on each
 * return. Continuing runs through selectUser. Unless the profile is already modified, selectUser
 * loads local users through FirestoreRepository and syncs user data before onUserLoaded saves the
 * selection and opens DashboardActivity. All user state comes from the SessionState singleton.
 */
package si.alvovel.kobi.kobi.activities;

import si.alvovel.kobi.kobi.R;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.firestore.AnalyticsTracker;
import app.firestore.FirestoreRepository;
import app.firestore.OnlineLibrary;
import app.firestore.OnlineLibrary2;
import app.firestore.PurchaseStatus;
import app.firestore.UserDataSync;

import app.model.MailerLiteUser;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;

import app.ui.CollectionDownloader;
import app.ui.ContentUtils;
import app.ui.LocaleHelper;
import app.ui.StyledTypefaceSpan;
import app.ui.TransitionUtils;

import app.ui.binding.SpeechBubbleBinding;

import app.ui.widgets.BillingPromptController;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collection;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

public final class LicenseUserDashboardActivity extends MyActivityWrapper {
   /**
    * Set to true when selectUser starts a load, and reset to false when onUserLoaded finishes a
    * modified user or onResume redraws the screen.
    */
   private boolean dataLoaded;
   /**
    * Progress overlay over the root layout, created in onCreate. It is shown while a user loads
    * and hidden with no delay when the load ends either way.
    */
   private CollectionDownloader progressHelper;
   /**
    * Created in setupViews, so it stays null until then. showSettingsOverlay checks for that.
    */
   private BillingPromptController userSwitcher;
   private SpeechBubbleBinding binding;
   /**
    * Language recorded in onCreate. onResume compares it with the current one to decide whether to
    * recreate the activity.
    */
   private String languageAtCreate;
   public static final LicenseUserDashboardActivity.Companion companion = new LicenseUserDashboardActivity.Companion(null);

   // Accessors used by the callback classes.
   public static final CollectionDownloader getProgressHelper(LicenseUserDashboardActivity activity) {
      return activity.progressHelper;
   }

   /**
    * Called by SelectUserAction once user data sync has finished.
    */
   public static final void forwardUserSelection(LicenseUserDashboardActivity activity, UserProfile loadedUser) {
      activity.onUserLoaded(loadedUser);
   }

   /**
    * Called by the SettingsAction callback that setupViews passes to the overlay.
    */
   public static final void forwardOpenSettings(LicenseUserDashboardActivity activity) {
      activity.openSettings();
   }

   /**
    * Builds the greeting from the selected user. Without one it returns an empty span. The
    * greeting word and the rest use different fonts.
    */
   private final SpannableString buildHelloText() {
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      UserProfile selectedUser = licenseUser != null ? licenseUser.getSelectedUser() : null;
      if (selectedUser == null) {
         return new SpannableString("");
      } else {
         String hello = this.getString(2131886553);
         Intrinsics.checkNotNullExpressionValue(hello, "getString(R.string.txtLibraryHello)");
         String name = selectedUser.getName();
         Typeface helloTypeface = ResourcesCompat.getFont(this, 2131296281);
         Typeface nameTypeface = ResourcesCompat.getFont(this, 2131296270);
         // Example: greeting "Hi" and name "Ana" give "Hi Ana!" (length 7). The first span covers
         // [0,2) and the second covers [2,7), so the space, the name and the exclamation mark
         // share the name font.
         SpannableString helloText = new SpannableString(hello + ' ' + name + '!');
         helloText.setSpan(new StyledTypefaceSpan("", helloTypeface), 0, hello.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
         helloText.setSpan(new StyledTypefaceSpan("", nameTypeface), hello.length(), helloText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
         return helloText;
      }
   }

   /**
    * Requires binding to be set. Builds the settings overlay, then either hands off to
    * handleMissingUser or restores the selection, wires the three click targets and draws the
    * current state.
    */
   private final void setupViews() {
      SpeechBubbleBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      ConstraintLayout root = currentBinding.getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.rootView");
      final class SettingsAction extends Lambda implements Function0 {
         SettingsAction() {
            super(0);
         }

         public final void handle() {
            LicenseUserDashboardActivity.forwardOpenSettings(LicenseUserDashboardActivity.this);
         }

         @Override
         public Object invoke() {
            this.handle();
            return Unit.INSTANCE;
         }
      }
      SettingsAction settingsAction = new SettingsAction();
      // The settings action opens LicenseUserSettings; the second callback does nothing.
      this.userSwitcher = new BillingPromptController(this, root, settingsAction, NoOpAction.INSTANCE);
      SessionState sessionState = SessionState.instance;
      if (sessionState.getLicenseUser() == null) {
         this.handleMissingUser();
      } else {
         // When the session has no selected user yet, the one saved by onUserLoaded under
         // "lastLocalUserSelected" is looked up by document ID. A failed lookup stores null, and
         // refreshUserView then falls back to the first local user.
         if (sessionState.getSelectedUser() == null) {
            String lastSelectedUserID = ContentUtils.getStringPref(this, "sharedPrefs", "lastLocalUserSelected");
            LicenseUserModel licenseUser = sessionState.getLicenseUser();
            if (licenseUser != null) {
               LicenseUserModel sameLicenseUser = sessionState.getLicenseUser();
               UserProfile lastSelectedUser = null;
               if (sameLicenseUser != null) {
                  // Throws if the stored ID came back null.
                  Intrinsics.checkNotNullExpressionValue(lastSelectedUserID, "lastSelectedUserID");
                  lastSelectedUser = sameLicenseUser.findLocalUserByDocumentID(lastSelectedUserID);
               }

               licenseUser.setSelectedUser(lastSelectedUser);
            }
         }

         LicenseUserDashboardActivity activity = this;
         // Each listener goes through a static forwarder to reach the private handler.
         currentBinding.closeIcon.setOnClickListener(view -> forwardShowSettings(activity, view));
         currentBinding.button1.setOnClickListener(view -> forwardOpenSelection(activity, view));
         currentBinding.button2.setOnClickListener(view -> forwardLoadSelected(activity, view));
         this.refreshUserView();
      }
   }

   private static final void forwardShowSettings(LicenseUserDashboardActivity activity, View view) {
      activity.showSettingsOverlay();
   }

   private static final void forwardOpenSelection(LicenseUserDashboardActivity activity, View view) {
      activity.openSelectionScreen();
   }

   private static final void forwardLoadSelected(LicenseUserDashboardActivity activity, View view) {
      activity.loadSelectedUser();
   }

   /**
    * Disables the continue button and the icon first, so repeated taps can't start overlapping
    * loads. They are enabled again here when there is no selected user, by onUserLoaded after a
    * modified profile, or by onResume.
    */
   private final void loadSelectedUser() {
      SpeechBubbleBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      currentBinding.button2.setEnabled(false);
      currentBinding.icon.setEnabled(false);
      // Logs the value 1 for continuing; showSettingsOverlay logs 0 for the same event name.
      AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "user_selection_screen", 1);
      LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
      UserProfile selectedUser = licenseUser != null ? licenseUser.getSelectedUser() : null;
      if (selectedUser != null) {
         this.selectUser(selectedUser);
      } else {
         currentBinding.button2.setEnabled(true);
         currentBinding.icon.setEnabled(true);
      }
   }

   /**
    * With no selected user the buddy selection screen opens; otherwise the child selection screen
    * opens.
    */
   private final void openSelectionScreen() {
      if (SessionState.instance.getSelectedUser() == null) {
         this.startActivity(new Intent(this, BuddySelectionActivity.class));
         TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
      } else {
         this.startActivity(new Intent(this, ChildSelectionActivity.class));
         TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
      }
   }

   /**
    * Finishes a load. The selection is saved only for a modified profile, and it is the session's
    * selected user whose document ID is written, which setupViews reads back on a later launch.
    * Any other profile is logged as an error, and only the overlay is hidden.
    */
   private final void onUserLoaded(UserProfile loadedUser) {
      if (loadedUser.isModified()) {
         LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
         UserProfile selectedUser = licenseUser != null ? licenseUser.getSelectedUser() : null;
         String selectedUserId = selectedUser != null ? selectedUser.getDocumentId() : null;
         ContentUtils.putStringPref(this, "sharedPrefs", "lastLocalUserSelected", selectedUserId);
         AnalyticsTracker.tracker.subscribeUser(this, new MailerLiteUser(this));
         // Remote config decides which book library is refreshed before the dashboard opens.
         if (RemoteConfigService.INSTANCE.shouldUseLegacyBookDb()) {
            OnlineLibrary2.INSTANCE.refreshUserBooks();
         } else {
            OnlineLibrary.INSTANCE.updateBookCategories();
         }

         // This activity is not finished, so returning from the dashboard triggers onResume here,
         // which redraws the view.
         this.startActivity(new Intent(this, DashboardActivity.class));
         SpeechBubbleBinding currentBinding = this.binding;
         if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
         }

         currentBinding.button2.setEnabled(true);
         currentBinding.icon.setEnabled(true);
         this.dataLoaded = false;
         CollectionDownloader progress = this.progressHelper;
         if (progress != null) {
            progress.hideDelayed(0L);
         }

         TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_UP);
      } else {
         Log.e("myfirestore", "Error loading user on LicenseUserDashboard. Data loaded var is false");
         CollectionDownloader progress = this.progressHelper;
         if (progress != null) {
            progress.hideDelayed(0L);
         }
      }
   }

   private final void openSettings() {
      this.startActivity(new Intent(this, LicenseUserSettings.class));
      TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
   }

   private final void showSettingsOverlay() {
      AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "user_selection_screen", 0);
      // Null until setupViews has run; in that case a tap does nothing.
      BillingPromptController overlay = this.userSwitcher;
      if (overlay != null) {
         overlay.show("settings");
      }
   }

   /**
    * Maps the buddy index to an animation resource through ThemeUtils and plays it on the bubble
    * layout's animation view.
    */
   private final void playAnimation(int buddyIndex) {
      int resource = ThemeUtils.getBuddyAnimation(buddyIndex);
      SpeechBubbleBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      currentBinding.animation.setAnimation(resource);
      currentBinding.animation.playAnimation();
   }

   /**
    * Starts a load for the given user and shows the overlay first. A profile that is already
    * modified skips the fetch and goes straight to onUserLoaded. Otherwise the chain is:
    * loadLocalUsers, then LocalUserLoadedAction, then syncUserData, then SelectUserAction, and
    * finally onUserLoaded.
    */
   private final void selectUser(UserProfile selectedUser) {
      this.dataLoaded = true;
      CollectionDownloader progress = this.progressHelper;
      if (progress != null) {
         progress.showImmediately();
      }

      if (selectedUser.isModified()) {
         this.onUserLoaded(selectedUser);
      } else {
         LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
         String documentId;
         // Without a license user or its document ID, an empty ID is passed to the repository.
         if (licenseUser == null || (documentId = licenseUser.getDocumentId()) == null) {
            documentId = "";
         }

         FirestoreRepository.Companion repository = FirestoreRepository.Companion;
         // The asynchronous load and sync get the application context rather than this activity.
         Context appContext = this.getApplicationContext();
         Intrinsics.checkNotNullExpressionValue(appContext, "applicationContext");
         // Success callback. It syncs the loaded user's data, then hands the profile to
         // onUserLoaded through SelectUserAction.
         final class LocalUserLoadedAction extends Lambda implements Function1 {
            LocalUserLoadedAction() {
               super(1);
            }

            public final void handle(UserProfile loadedUser) {
               Intrinsics.checkNotNullParameter(loadedUser, "it");
               UserDataSync userDataSync = UserDataSync.INSTANCE;
               Context applicationContext = LicenseUserDashboardActivity.this.getApplicationContext();
               Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
               userDataSync.syncUserData(applicationContext, new SelectUserAction(LicenseUserDashboardActivity.this, loadedUser));
            }

            @Override
            public Object invoke(Object loadedUser) {
               this.handle((UserProfile)loadedUser);
               return Unit.INSTANCE;
            }
         }
         // Failure callback. It only logs and hides the overlay.
         final class LocalUserErrorAction extends Lambda implements Function0 {
            LocalUserErrorAction() {
               super(0);
            }

            public final void handle() {
               Log.d("myfirestore", "Error loading local user on LicenseUserDashboard");
               CollectionDownloader progress = LicenseUserDashboardActivity.getProgressHelper(LicenseUserDashboardActivity.this);
               if (progress != null) {
                  progress.hideDelayed(0L);
               }
            }

            @Override
            public Object invoke() {
               this.handle();
               return Unit.INSTANCE;
            }
         }
         repository.loadLocalUsers(appContext, selectedUser, documentId, new LocalUserLoadedAction(), new LocalUserErrorAction());
      }
   }

   /**
    * Redraws the screen from SessionState. It may also change the selection, so it runs before any
    * code that reads the selected user.
    */
   private final void refreshUserView() {
      SessionState sessionState = SessionState.instance;
      LicenseUserModel licenseUser = sessionState.getLicenseUser();
      Collection localUsers;
      if (licenseUser == null || (localUsers = licenseUser.getLocalUsers()) == null) {
         // An empty list stands in for missing local users, so the fallback below is skipped.
         localUsers = new ArrayList<>();
      }

      // Fall back to the first local user when none is selected yet
      LicenseUserModel currentLicenseUser = sessionState.getLicenseUser();
      if ((currentLicenseUser != null ? currentLicenseUser.getSelectedUser() : null) == null && !localUsers.isEmpty()) {
         LicenseUserModel targetLicenseUser = sessionState.getLicenseUser();
         if (targetLicenseUser != null) {
            LicenseUserModel sourceLicenseUser = sessionState.getLicenseUser();
            ArrayList<UserProfile> users;
            UserProfile firstUser;
            if (sourceLicenseUser != null && (users = sourceLicenseUser.getLocalUsers()) != null) {
               // The list is non-empty here, because the check above used the same license user's
               // local users.
               firstUser = users.get(0);
            } else {
               firstUser = null;
            }

            targetLicenseUser.setSelectedUser(firstUser);
         }
      }

      SpeechBubbleBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      if (sessionState.getSelectedUser() != null) {
         // INVISIBLE (below) keeps the layout space reserved.
         currentBinding.bubble.setVisibility(View.VISIBLE);
         currentBinding.icon.setVisibility(View.VISIBLE);
         currentBinding.button2.setVisibility(View.VISIBLE);
         // Copies the greeting before it goes to the bubble view.
         SpannableString helloText = new SpannableString(this.buildHelloText());
         LicenseUserModel selectedLicenseUser = sessionState.getLicenseUser();
         UserProfile selectedUser;
         int buddyIndex;
         if (selectedLicenseUser != null && (selectedUser = selectedLicenseUser.getSelectedUser()) != null) {
            buddyIndex = selectedUser.getBuddyIndex();
         } else {
            // Index 0 is used when no selected user can be read.
            buddyIndex = 0;
         }

         currentBinding.bubble.setBubbleText(helloText, false);
         String question = this.getString(2131886158);
         LicenseUserModel nameLicenseUser = sessionState.getLicenseUser();
         UserProfile namedUser;
         String name;
         if (nameLicenseUser != null && (namedUser = nameLicenseUser.getSelectedUser()) != null) {
            name = namedUser.getName();
         } else {
            name = null;
         }

         // Example: question "Play with" and name "Ana" give "Play with Ana?". The same string
         // goes on button1.
         String questionText = question + " " + name + "?";
         currentBinding.button1.setText(questionText);
         currentBinding.icon.setImageDrawable(ThemeUtils.getAvatarDrawable(this, buddyIndex, ThemeUtils.AvatarStyle.FULL));
      } else {
         currentBinding.bubble.setVisibility(View.INVISIBLE);
         currentBinding.icon.setVisibility(View.INVISIBLE);
         currentBinding.button2.setVisibility(View.INVISIBLE);
         // Without a selected user only button1 stays usable, with different text. Its click then
         // opens the buddy selection screen.
         currentBinding.button1.setText(this.getString(2131886138));
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Order matters: the binding must be assigned before the progress helper and setupViews use
      // it.
      SpeechBubbleBinding inflated = SpeechBubbleBinding.inflate(this.getLayoutInflater());
      Intrinsics.checkNotNullExpressionValue(inflated, "inflate(layoutInflater)");
      this.binding = inflated;
      SpeechBubbleBinding currentBinding = this.binding;
      if (currentBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         currentBinding = null;
      }

      this.setContentView(currentBinding.getRoot());
      AnalyticsTracker.tracker.logStringEvent(this, "user_flow", "license_user_dash_view", "license_user_dash_view");
      // Recorded before any other setup, so onResume can detect a language change made on another
      // screen.
      this.languageAtCreate = LocaleHelper.getLanguage(this);
      ConstraintLayout root = currentBinding.getRoot();
      this.progressHelper = new CollectionDownloader(this, root, null);
      // Records that the first launch has happened.
      ContentUtils.putBooleanPref(this, "sharedPrefs", "firstLaunch", false);
      if (SessionState.instance.getLicenseUser() == null) {
         this.handleMissingUser();
      } else {
         this.setupViews();
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      Intrinsics.checkNotNullParameter(intent, "intent");
      super.onNewIntent(intent);
      // Replaces the stored intent so onResume reads the extras of the newest launch, not the one
      // that created the activity.
      this.setIntent(intent);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Purchase status is refreshed on every return, before any of the branches below.
      PurchaseStatus.instance.updateUserStatus(this);
      // Recreate when the value from LocaleHelper changed since onCreate
      if (!Intrinsics.areEqual(this.languageAtCreate, LocaleHelper.getLanguage(this))) {
         // recreate rebuilds the activity, and its onCreate records the new language. The other
         // branches wait for that pass.
         this.recreate();
      } else if (this.getIntent().getBooleanExtra("new account created", false)) {
         // The extra is removed first so the buddy selection screen opens only once per intent,
         // not on every later resume.
         this.getIntent().removeExtra("new account created");
         this.startActivity(new Intent(this, BuddySelectionActivity.class));
         TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
      } else {
         // Resets the load state and re-enables the buttons that loadSelectedUser may have
         // disabled, then redraws, so the selected user read below already includes the first-user
         // fallback.
         this.dataLoaded = false;
         SpeechBubbleBinding currentBinding = this.binding;
         if (currentBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            currentBinding = null;
         }

         currentBinding.button2.setEnabled(true);
         currentBinding.icon.setEnabled(true);
         this.refreshUserView();
         boolean openChild = this.getIntent().getBooleanExtra("open selected child", false);
         SessionState sessionState = SessionState.instance;
         LicenseUserModel licenseUser = sessionState.getLicenseUser();
         UserProfile selectedUser = licenseUser != null ? licenseUser.getSelectedUser() : null;
         if (openChild && selectedUser != null) {
            // The extra is cleared so returning here does not select and open the child again.
            this.getIntent().removeExtra("open selected child");
            this.selectUser(selectedUser);
         } else {
            int buddyIndex = 0;
            LicenseUserModel currentLicenseUser = sessionState.getLicenseUser();
            if (currentLicenseUser != null) {
               UserProfile currentUser = currentLicenseUser.getSelectedUser();
               if (currentUser != null) {
                  buddyIndex = currentUser.getBuddyIndex();
               }
            }

            // When no user is being opened, the screen plays the selected user's buddy animation,
            // or buddy 0 if none.
            this.playAnimation(buddyIndex);
         }
      }
   }

   /**
    * Holds no state or behaviour; the constructor with the marker argument only delegates to the
    * private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
