/*
 * Builds the settings screen for the signed-in license user. onCreate inflates the binding and
 * wires each row's click listener, and onResume switches the header between a registered layout
 * and an anonymous layout with create-account and login buttons. Most row handlers launch another
 * activity, a web page or a system intent. The version label also counts rapid taps to flip a
 * stored flag. Picking a language sends it to FirestoreRepository with LanguageChangeAction as the
 * success callback and a local error-toast action as the failure callback. Confirming the logout
 * dialog signs out of Firebase and restarts at the login screen in a new task.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

import app.model.SessionState;

import app.ui.binding.ProfileHeaderBinding;

import app.firestore.AnalyticsTracker;

import app.firestore.AuthManager;

import app.firestore.FirestoreRepository;

import app.firestore.PurchaseStatus;

import app.ui.ContentUtils;

import app.ui.LanguageMenu;

import app.ui.LocaleHelper;

import app.ui.TransitionUtils;

import app.books.TopToast;

import app.dialog.ConfirmCancelFragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

/**
 * The activity is its own listener for the language menu, the confirm/cancel dialog and the header
 * view, so those callbacks arrive as the override methods below.
 */
public final class LicenseUserSettings extends MyActivityWrapper implements LanguageMenu.OnLanguageSelectedListener, ConfirmCancelFragment.ConfirmCancelDelegate, KobiHeaderView.HeaderDelegate{
    public static final Companion Companion = new Companion(null);
    /**
     * Set in onCreate before setupViews runs; every view access below goes through it.
     */
    private ProfileHeaderBinding binding;
    /**
     * Stays null when setupViews returns early for a missing license user, which is why
     * onLanguageClick checks it before showing the menu.
     */
    private LanguageMenu languageOverlay;

    /**
     * Tap state used only by handleVersionTap: the length of the current run of quick taps and the
     * time of the last counted tap in milliseconds.
     */
    private int sudoTapCount = 0;
    private long lastSudoTapTime = 0L;

    private final void setupViews() {
        binding.headerMenu.setDelegate(this);
        // Without a license user the screen closes before the language menu and row listeners
        // exist; only the header delegate has been set. Finishing inside onCreate skips onStart
        // and onResume, so updateAccountSection never runs for this instance.
        if (SessionState.instance.getLicenseUser() == null) {
            finish();
            return;
        }
        languageOverlay = new LanguageMenu(binding.languageOverlayContainer, this, this);
        binding.labelOne.setOnClickListener((view) -> onLanguageClick(this, view));
        updateLanguageLabel();
        updateVersionLabel();
        // The messages row text is two string resources joined by a single space.
        final String messagesText = getString(2131886667) + " " + getString(2131886668);
        binding.labelThree.setText(messagesText);
        binding.extraText.setOnClickListener((view) -> onVersionClick(this, view));
        binding.labelTwo.setOnClickListener((view) -> onSubscriptionClick(this, view));
        binding.closeIcon.setOnClickListener((view) -> onLogoutClick(this, view));
        binding.labelFive.setOnClickListener((view) -> onShareClick(this, view));
        binding.labelFour.setOnClickListener((view) -> onHelpClick(this, view));
        binding.hintText.setOnClickListener((view) -> onAboutClick(this, view));
        binding.labelSix.setOnClickListener((view) -> onTermsClick(this, view));
        binding.labelThree.setOnClickListener((view) -> onMessagesClick(this, view));
    }

    private static final void onLanguageClick(LicenseUserSettings this$0, View it) {
        LanguageMenu languageMenu = this$0.languageOverlay;
        if (languageMenu != null) {
            languageMenu.show(this$0);
        }
    }

    private static final void onVersionClick(LicenseUserSettings this$0, View it) {
        this$0.handleVersionTap();
    }

    private static final void onSubscriptionClick(LicenseUserSettings this$0, View it) {
        this$0.openSubscriptions();
    }

    private static final void onLogoutClick(LicenseUserSettings this$0, View it) {
        this$0.showLogoutDialog();
    }

    private static final void onShareClick(LicenseUserSettings this$0, View it) {
        this$0.shareApp();
    }

    private static final void onHelpClick(LicenseUserSettings this$0, View it) {
        this$0.openHelpPage();
    }

    private static final void onAboutClick(LicenseUserSettings this$0, View it) {
        this$0.openAboutPage();
    }

    private static final void onTermsClick(LicenseUserSettings this$0, View it) {
        this$0.openTermsPage();
    }

    private static final void onMessagesClick(LicenseUserSettings this$0, View it) {
        this$0.openMessaging();
    }

    private final void openCreateAccount() {
        // Does nothing for a registered user; the anonymous branch of updateAccountSection is the
        // only one that shows the button wired to this.
        if (AuthManager.getInstance().isAnonymous()) {
            final Intent intent = (new Intent(this, AuthCreateAccountActivity.class)).putExtra("came_from_the_app", true);
            startActivity(intent);
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
        }
    }

    private final void openLoginScreen() {
        if (AuthManager.getInstance().isAnonymous()) {
            final Intent intent = (new Intent(this, AuthLoginActivity.class)).putExtra("came_from_the_app", true);
            startActivity(intent);
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
        }
    }

    private final void showLogoutDialog() {
        final String message = this.getResources().getString(R.string.btnSelectUserLogout);
        // The id 1 comes back to onConfirmed and onCancelled, and both ignore it.
        final NotificationDialogBase dialog = ConfirmCancelFragment.newInstance(message, 1);

        dialog.show(this.getSupportFragmentManager(), "NOTIFICATION_CONFIRM_CANCEL_TAG");
    }

    private final void openSubscriptions() {
        // If no installed app handles the VIEW intent, the exception is only printed and the
        // screen stays as it is.
        try {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions"));
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private final void openMessaging() {
        Intent intent = new Intent(this, MessagingActivity.class);
        startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
    }

    private final void openAboutPage() {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url_extra", this.getString(2131886683));
        intent.putExtra("title_extra", this.getString(2131886188));
        this.startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    private final void updateLanguageLabel() {
        String language = LocaleHelper.getLanguage(this);
        // Maps the stored language code to a display name: "en" gives English, "nl" Nederlands,
        // "sl" Slovenski, "es" ESPAÑOL, and null or any other code gives empty text. Each test
        // checks hashCode first as a cheap filter; equals decides the match.
        if (language == null || language.hashCode() != 3241 || !language.equals("en"))
            if (language != null && language.hashCode() == 3518 && language.equals("nl")) {
                binding.labelOne.setText("Nederlands");
                return;
            } else if (language != null && language.hashCode() == 3673 && language.equals("sl")) {
                binding.labelOne.setText("Slovenski");
                return;
            } else if (language != null && language.hashCode() == 3246 && language.equals("es")) {
                binding.labelOne.setText("ESPA\u00d1OL");
                return;
            } else {
                binding.labelOne.setText("");
                return;
            }
        // Reached only when the first condition is false, that is when the language equals "en".
        binding.labelOne.setText("English");
    }

    private final void updateVersionLabel() {
        // Read before the package lookup so the "(S) " prefix matches the stored flag each time
        // the label is rebuilt.
        boolean isSudo = ContentUtils.getBooleanPref(this, "sharedPrefs", "isSudo", false);
        try {
            PackageInfo packageInfo =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            // Use AndroidX to get long version code
            long versionCode = androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(packageInfo);
            // For versionName "2.3" and version code 41 this gives the resource text followed by "
            // 2.3 (b41)". With the flag set it becomes "(S) " plus that text.
            String labelText = getResources().getString(2131886779) + " "
                    + versionName + " (b" + versionCode + ")";
            if (isSudo) {
                labelText = "(S) " + labelText;
            }
            binding.extraText.setText(labelText);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup clears the label instead of leaving stale text.
            binding.extraText.setText("");
        }
    }

    // Five quick taps on the version label toggle the "isSudo" preference
    private final void handleVersionTap() {
        final long currentTime = System.currentTimeMillis();
        final long timeDiff = currentTime - lastSudoTapTime;
        // A gap of 400 ms or more after at least one counted tap resets the count and does not
        // count this tap or update the time. Example: taps at 0, 200 and 900 ms give counts 1, 2
        // and then 0, and the next tap starts again at 1. A tap while the count is 0 is always
        // counted.
        if (timeDiff >= 400 && sudoTapCount != 0) {
            sudoTapCount = 0;
        } else {
            lastSudoTapTime = currentTime;
            sudoTapCount++;
            // The fifth counted tap flips the flag, rebuilds the label so the prefix appears or
            // disappears, and restarts the count.
            if (sudoTapCount >= 5) {
                final boolean isSudo = ContentUtils.getBooleanPref(this, "sharedPrefs", "isSudo", false);
                ContentUtils.putBooleanPref(this, "sharedPrefs", "isSudo", !isSudo);
                Log.d("mydebug", "Sudo: " + isSudo);
                updateVersionLabel();
                sudoTapCount = 0;
            }
        }
    }

    private final void openTermsPage() {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url_extra", this.getString(2131886808));
        intent.putExtra("title_extra", this.getString(2131886213));
        this.startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    private final void shareApp() {
        final String subject = this.getResources().getString(R.string.txtSettingsShareSubject);
        String shareText = "https://app.example/happy-reading";
        final Intent intent = (new Intent("android.intent.action.SEND"))
                .putExtra("android.intent.extra.SUBJECT", subject)
                .putExtra("android.intent.extra.TEXT", shareText)
                .setType("text/plain");
        // A null chooser title leaves the heading to the system.
        this.startActivity(Intent.createChooser(intent, (CharSequence)null));
    }

    private final void openHelpPage() {
        final Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url_extra", this.getString(2131886805));
        intent.putExtra("title_extra", this.getString(2131886208));
        this.startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    private final void updateAccountSection() {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = auth.getCurrentUser();
        // Only a non-null, non-anonymous Firebase user counts as registered. A missing user is
        // treated the same as an anonymous one.
        final boolean isRegistered = (currentUser != null) && !currentUser.isAnonymous();

        if (isRegistered) {
            final String titleLeft = getString(R.string.txtLicenseUserSettingsTitleLeft);
            final String titleRight = getString(R.string.txtLicenseUserSettingsTitleRight);
            // The third argument is the negated reading-blocked flag. Both branches pass the same
            // value and differ only in the left title.
            binding.headerMenu.setTitles(titleLeft, titleRight, !PurchaseStatus.instance.isReadingBlocked());
            binding.subtitleText.setVisibility(View.VISIBLE);
            final LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
            // Shows the license user's id, or no text when the session has no license user.
            binding.subtitleText.setText(licenseUser != null ? licenseUser.getUserId() : null);
            binding.iconView.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.GONE);
            binding.primaryButton.setVisibility(View.GONE);
            binding.secondaryButton.setVisibility(View.GONE);
            binding.closeIcon.setVisibility(View.VISIBLE);
            // Restores clickability, which the anonymous branch turns off.
            binding.closeIcon.setClickable(true);
        } else {
            final String titleLeft = getString(R.string.app_name);
            final String titleRight = getString(R.string.txtLicenseUserSettingsTitleRight);
            binding.headerMenu.setTitles(titleLeft, titleRight, !PurchaseStatus.instance.isReadingBlocked());
            binding.subtitleText.setVisibility(View.GONE);
            binding.iconView.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.VISIBLE);
            binding.primaryButton.setVisibility(View.VISIBLE);
            binding.secondaryButton.setVisibility(View.VISIBLE);
            binding.closeIcon.setVisibility(View.INVISIBLE);
            // Hiding the logout icon is not enough on its own. An INVISIBLE view still takes
            // touches, so it is also made unclickable. The registered branch sets it back to
            // VISIBLE and clickable.
            binding.closeIcon.setClickable(false);

            // These listeners are attached only in the anonymous branch and are set again on each
            // resume, replacing the earlier ones. In the registered branch both buttons are GONE.
            binding.primaryButton.setOnClickListener((view) -> onCreateAccountClick(this, view));
            binding.secondaryButton.setOnClickListener((view) -> onLoginClick(this, view));
        }
    }

    private static final void onCreateAccountClick(LicenseUserSettings this$0, View it) {
        this$0.openCreateAccount();
    }

    private static final void onLoginClick(LicenseUserSettings this$0, View it) {
        this$0.openLoginScreen();
    }

    @Override
    public void onRightIconClicked() {
        // These header callbacks only forward to the delegate's default behaviour.
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onRightIconClicked(this);
    }

    @Override
    public void onTitleClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onTitleClicked(this);
    }

    @Override
    public void onLanguageSelected(String language) {
        final String currentLang = LocaleHelper.getLanguage(this);

        // A null, empty or unchanged language returns at once, so there is no repository call and
        // no activity restart.
        if (language == null || Intrinsics.areEqual(language, "") || Intrinsics.areEqual(language, currentLang)) {
            return;
        }

        // Falls back to an empty string when the session has no license user or that user has no
        // document id. The update is still sent.
        String documentId = "";
        final LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
        if (licenseUser != null) {
            final String userDocumentId = licenseUser.getDocumentId();
            if (userDocumentId != null) {
                documentId = userDocumentId;
            }
        }

        // Failure callback: shows a long error toast built from the network-error string, the
        // toast container and the header view. The current language and locale are left as they
        // were.
        final class ShowNetworkErrorAction extends Lambda implements Function0 {
            public final void showNetworkError() {
                final String message = LicenseUserSettings.this.getString(R.string.txtNetworkError);
                final TopToast toast = new TopToast(LicenseUserSettings.this, null, binding.toastContainer, message, binding.headerMenu, "");
                toast.setType(TopToast.Type2.ERROR);
                toast.setDuration(TopToast.Duration.LONG);
                toast.show();
            }

            @Override
            public Object invoke() {
                showNetworkError();
                return Unit.INSTANCE;
            }

            ShowNetworkErrorAction() {
                super(0);
            }
        }

        // The new language is passed both as the update value and to LanguageChangeAction, which
        // applies it to the session, locale and analytics and restarts this activity.
        FirestoreRepository.Companion.updateAppLanguage(
                documentId,
                language,
                new LanguageChangeAction(language, this),
                new ShowNetworkErrorAction()
        );
    }

    @Override
    public void onConfirmed(int id) {

        // The dialog id is not checked, so any confirmation from this screen's dialog logs out.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final LicenseUserModel currentUser = SessionState.instance.getLicenseUser();
        // The license user's id is saved as the last login email, read before signOut. An empty
        // string is saved when the user or id is missing.
        final String lastEmail = (currentUser != null && currentUser.getUserId() != null)
                ? currentUser.getUserId() : "";

        ContentUtils.putStringPref(this, "sharedPrefs", "lastEmailUsedForLogin", lastEmail);
        // The stored user-id preference is removed so it is not kept across the logout.
        ContentUtils.removePref(this, "sharedPrefs", "mailerLiteUserId");

        auth.signOut();

        final Intent intent = new Intent(this, AuthLoginActivity.class);
        // CLEAR_TASK combined with NEW_TASK drops every activity in the current task, so Back
        // cannot return to signed-in screens after logout.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXIT", true);
        startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_UP);
        // Also finishes this activity after the transition is set.
        finish();
    }

    @Override
    public void onCancelled(int id) {
    }

    @Override
    public void onLeftIconClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onLeftIconClicked(this);
        // The default handler runs first, then the screen closes with a slide-right transition.
        this.finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_RIGHT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before setupViews, which reads it immediately.
        ProfileHeaderBinding bind = ProfileHeaderBinding.inflate(this.getLayoutInflater());
        this.binding = bind;
        this.setContentView(this.binding.getRoot());
        this.setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so a login or account creation finished in a launched
        // activity changes the header here without recreating the activity.
        updateAccountSection();
    }

    @Override
    public void onButtonClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onButtonClicked(this);
        // Logs a "user_flow" event named "premium" with the value 23 before opening the billing
        // screen.
        AnalyticsTracker.tracker.logIntEvent(this, "user_flow", "premium", 23);
        Intent intent = new Intent(getApplicationContext(), BillingActivityNew.class);
        startActivity(intent);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }

    /**
     * Holds no members. The marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
