/*
 * Robolectric tests of the first-run path, from the splash through buddy and name to account
 * creation, and of log-in and password reset, each started from the launcher. The first-run
 * screens pass their choices on in two ways: intent extras, and the "sharedPrefs" preferences
 * (firstRunBuddyIndex, firstRunName, temp_promo_code, tempAccountDocId). Sign-up reads them back
 * to make the licence and its first child in Firestore. A local web server receives the
 * mailing-list subscribe request, and its base URL is swapped into AnalyticsTracker before each
 * test. The helpers nameScreen, createAccountScreen and logInScreen chain AppRun.launch and
 * AppRun.next to reach a screen. tap and type settle the app after each input, so the assertions
 * that follow see its effects.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.dialog.VideoPlayerDialog;
import app.firestore.AnalyticsTracker;
import app.firestore.AudioPlayer;
import app.model.SessionState;
import si.alvovel.kobi.kobi.activities.AuthCreateAccountActivity;
import si.alvovel.kobi.kobi.activities.AuthLoginActivity;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.BuddySelectionActivity;
import si.alvovel.kobi.kobi.activities.LicenseUserDashboardActivity;
import si.alvovel.kobi.kobi.activities.SelectNameActivity;
import si.alvovel.kobi.kobi.activities.SplashNewActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

/** Onboarding, sign-up, log-in and password reset, each driven from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Receives the mailing-list requests that sign-up makes; a new instance is started and stopped
     * for each test.
     */
    private MockWebServer mailerLite;

    @Before
    public void freshInstall() throws Exception {
        AppRun.resetServices();
        mailerLite = new MockWebServer();
        mailerLite.start();
        // The base ends in "/api/v2/", so a group subscribe request arrives at
        // "/api/v2/groups/<id>/subscribers", as the sign-up test checks.
        AnalyticsTracker.mailerLiteBaseUrl = mailerLite.url("/api/v2/").toString();
    }

    @After
    public void stopServer() throws Exception {
        // Clearing the Remote Config override here keeps the billing lock turned on in one test
        // from reaching later ones.
        FirebaseRemoteConfig.setForTests("onboarding_billing_lock_enabled", null);
        mailerLite.shutdown();
    }

    // The splash plays the intro video; "I have an account" leads to the log-in screen.
    @Test
    public void newUserSeesTheIntroVideoAndAnAccountHolderGoesToLogIn() throws Exception {
        SplashNewActivity splash = (SplashNewActivity) AppRun.launch();
        VideoView video = splash.binding.videoView;
        // By default the splash plays the English intro video from the raw resources, addressed by
        // an android.resource URI.
        assertEquals("android.resource://" + splash.getPackageName() + "/" + R.raw.intro_video_en,
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // Once the video is ready the answers fade to their colours; their words stay readable.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        passTime(3000);
        Button answer = splash.binding.optionButton1;
        // The answer text must keep a contrast ratio above 4.5 against its button's tint.
        assertTrue(ColorUtils.calculateContrast(answer.getCurrentTextColor(), answer.getBackgroundTintList().getDefaultColor()) > 4.5);

        tap(splash.binding.loginButton);

        assertTrue(AppRun.next(splash) instanceof AuthLoginActivity);
    }

    // In a language that has no answers of its own, the splash offers its start button.
    @Test
    public void aLanguageWithoutAnswersGetsTheStartButton() throws Exception {
        // Choosing German through the locale helper's preference before launch gives the splash a
        // language without answers of its own.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Locale.Helper.Selected.Language", "de").apply();
        SplashNewActivity splash = (SplashNewActivity) AppRun.launch();
        Button start = splash.binding.optionButton1;
        assertEquals(splash.getString(R.string.btnSplashStart), start.getText().toString());

        tap(start);

        assertTrue(AppRun.next(splash) instanceof BuddySelectionActivity);
    }

    // The buddy carousel speaks its hint; a tapped buddy is kept and introduced by name.
    @Test
    public void aTappedBuddyIsKeptAndIntroducedOnTheNameScreen() throws Exception {
        // Clearing the shared player means getPlayer turns non-null only once the buddy screen
        // starts its hint.
        AudioPlayer.companion.setPlayer(null);
        int hint = R.raw.kobi_buddy_in_english;
        // Registers a 1000 ms clip with no preparation delay for the hint's resource URI, so the
        // shadow media player accepts that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + hint),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        SplashNewActivity splash = (SplashNewActivity) AppRun.launch();
        tap(splash.binding.optionButton1);
        Activity buddies = AppRun.next(splash);
        assertTrue(AppRun.waitUntil(() -> AudioPlayer.getPlayer() != null, 5000));
        assertEquals(hint, shadowOf(AudioPlayer.getPlayer()).getSourceResId());

        RecyclerView carousel = buddies.findViewById(R.id.list);
        // The middle child of the laid-out carousel is the buddy shown at the centre, and its
        // first child is the picture.
        ViewGroup cell = (ViewGroup) carousel.getChildAt(carousel.getChildCount() / 2);
        ImageView picture = (ImageView) cell.getChildAt(0);
        // The drawable's source resource is kept and later turned into the buddy's name through
        // buddyNameOf.
        int pictured = shadowOf(picture.getDrawable()).getCreatedFromResId();
        tap(picture);

        // Started as Android would, but read before the intro animations replace the title.
        ShadowChoreographer.setPaused(true);
        // The intent is taken off the queue while the choreographer is paused, and then the screen
        // is built from it by hand.
        Intent next = shadowOf(buddies).getNextStartedActivity();
        assertEquals(SelectNameActivity.class.getName(), next.getComponent().getClassName());
        // Building the name screen from the captured intent gives its title before the intro
        // animations replace it.
        Activity name = Robolectric.buildActivity(SelectNameActivity.class, next).setup().get();
        assertEquals("I am " + buddyNameOf(pictured), ((TextView) name.findViewById(R.id.title_text)).getText().toString());
        // The chosen index travels in the intent and is also stored as firstRunBuddyIndex; the -1
        // defaults catch a missing value in either place.
        int index = next.getIntExtra("buddy_index", -1);
        assertEquals(index, prefs().getInt("firstRunBuddyIndex", -1));
        assertTrue(next.getBooleanExtra("first_run", false));
        ImageView shown = name.findViewById(R.id.select_name_image_two);
        assertEquals(pictured, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    // A first-run name is kept and the account screen opens.
    @Test
    public void aNamedChildIsKeptUntilTheAccountIsMade() throws Exception {
        Activity name = nameScreen();
        type(name, R.id.select_name_input_text, "Ana");
        tap(name.findViewById(R.id.confirm_button));

        Activity next = AppRun.next(name);
        assertTrue(next instanceof AuthCreateAccountActivity);
        assertTrue(next.getIntent().getBooleanExtra("first_run", false));
        // firstRunName keeps the name in preferences until sign-up makes the first child from it.
        assertEquals("Ana", prefs().getString("firstRunName", ""));
    }

    // The name's rule: 1 to 12 characters; an empty, blank or too long name does not go on.
    @Test
    public void theNameMustHaveOneToTwelveCharacters() throws Exception {
        Activity name = nameScreen();
        View next = name.findViewById(R.id.confirm_button);
        // An empty name and the 13-character name, one over the limit, both leave the button
        // unclickable.
        type(name, R.id.select_name_input_text, "");
        assertFalse(next.isClickable());
        type(name, R.id.select_name_input_text, "Maximilianusz");
        assertFalse(next.isClickable());

        // Three spaces are inside the length range, so the button becomes clickable. Yet neither
        // the tap nor Done on the keyboard may start a screen or store a name.
        type(name, R.id.select_name_input_text, "   ");
        tap(next);
        ((EditText) name.findViewById(R.id.select_name_input_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(AppRun.next(name));
        assertEquals("", prefs().getString("firstRunName", ""));
    }

    // Sign-up: e-mail, password and terms make the account, the licence, the first child, apply a
    // stored promo code, add the family to the MailerLite group and open the licence dashboard.
    @Test
    public void signingUpMakesTheFamilyAndOpensTheDashboard() throws Exception {
        // The shared default reading time, 25 here, is copied onto the new licence as
        // standard_reading_mins.
        FirebaseFirestore.getInstance().collection("global_vars").document("vars")
                .set(Collections.singletonMap("new_user_reading_mins_android", 25L));
        // One queued empty JSON reply answers the subscribe request.
        mailerLite.enqueue(new MockResponse().setBody("{}"));
        Activity create = createAccountScreen("Ana");
        // A promo code stored in preferences before sign-up is copied onto the licence as
        // promo_code.
        prefs().edit().putString("temp_promo_code", "KOBI2024").apply();
        // The buddy index saved during first run must reappear on the first child.
        int buddy = prefs().getInt("firstRunBuddyIndex", -1);

        fillForm(create, "ana@example.com", "secret1");
        tap(create.findViewById(R.id.confirm_button));
        Activity dashboard = AppRun.next(create);

        assertTrue(dashboard instanceof LicenseUserDashboardActivity);
        assertEquals("ana@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        DocumentSnapshot licence = licenceOf("ana@example.com");
        assertEquals(25L, (long) licence.getLong("standard_reading_mins"));
        assertEquals("KOBI2024", licence.getString("promo_code"));
        List<DocumentSnapshot> children = childrenOf(licence);
        assertEquals(1, children.size());
        assertEquals("Ana", children.get(0).getString("local user name"));
        assertEquals(buddy, (long) children.get(0).getLong("buddy_index"));
        // firstLaunch is read with a true default, so false means sign-up actually wrote it.
        assertFalse(prefs().getBoolean("firstLaunch", true));
        // takeRequest waits up to 5 seconds and gives null if nothing arrived, which then fails at
        // getPath.
        RecordedRequest added = mailerLite.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/api/v2/groups/" + AnalyticsTracker.MailerLiteGroup.APP.getAppId() + "/subscribers", added.getPath());
        assertTrue(added.getBody().readUtf8().contains("ana@example.com"));
    }

    // Sign-up's "Skip": an anonymous account gets the family; later, from the settings, the e-mail is
    // linked to that same licence.
    @Test
    public void skippingSignsInAnonymouslyAndTheEmailIsLinkedLater() throws Exception {
        mailerLite.enqueue(new MockResponse().setBody("{}"));
        Activity create = createAccountScreen("Ana");
        // The action button is the Skip: it signs in anonymously, and the licence is then found by
        // the anonymous uid.
        tap(create.findViewById(R.id.create_account_action_button));
        Activity dashboard = AppRun.next(create);

        assertTrue(dashboard instanceof LicenseUserDashboardActivity);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(user.isAnonymous());
        DocumentSnapshot licence = licenceOf(user.getUid());
        // tempAccountDocId records the anonymous licence so that a later link can reach the same
        // document.
        assertEquals(licence.getId(), prefs().getString("tempAccountDocId", ""));
        assertEquals("Ana", childrenOf(licence).get(0).getString("local user name"));

        Activity settings = openSettings(dashboard);
        // From the settings of an anonymous family, the confirm button opens account creation to
        // link an e-mail.
        tap(settings.findViewById(R.id.confirm_button));
        Activity link = AppRun.next(settings);
        assertTrue(link instanceof AuthCreateAccountActivity);
        fillForm(link, "ana@example.com", "secret1");
        tap(link.findViewById(R.id.confirm_button));

        assertTrue(AppRun.waitUntil(link::isFinishing, 5000));
        // Linking keeps the same user but ends its anonymity. The e-mail then finds the same
        // licence, and the stored id is cleared.
        assertEquals(user, FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(user.isAnonymous());
        assertEquals(licence.getId(), licenceOf("ana@example.com").getId());
        assertEquals("", prefs().getString("tempAccountDocId", ""));
    }

    // Sign-up's "Skip", when the anonymous licence this device stored is gone: the screen says so
    // and can be used again.
    @Test
    public void skippingWithAStoredLicenceThatIsGoneSaysSo() throws Exception {
        Activity create = createAccountScreen("Ana");
        // The stored id names no existing document, so Skip's attempt to load that licence fails.
        prefs().edit().putString("tempAccountDocId", "gone").apply();

        tap(create.findViewById(R.id.create_account_action_button));

        assertShows(create, R.string.txtNetworkError);
        passTime(500);
        // Half a second after the error, the loading overlay must be hidden, and Skip is usable
        // again.
        assertOverlayHidden(create.getWindow().getDecorView());
        assertTrue(create.findViewById(R.id.create_account_action_button).isClickable());
        assertNull(AppRun.next(create));
    }

    // Sign-up's wrong input: a malformed e-mail keeps the form at its first step; a short password
    // and an e-mail already in use show their messages, and the loading overlay hides again.
    @Test
    public void signUpSaysWhatIsWrong() throws Exception {
        // An account made beforehand with this e-mail makes the later sign-up fail as already in
        // use; signing out leaves no current user.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity create = createAccountScreen("Ana");

        // Without a domain suffix the e-mail is refused, so the password field stays hidden and
        // confirm stays off.
        type(create, R.id.text_field, "ana@example");
        assertFalse(create.findViewById(R.id.text_field2).isShown());
        assertFalse(create.findViewById(R.id.confirm_button).isClickable());

        fillForm(create, "bob@example.com", "secret1");
        type(create, R.id.text_field2, "abc");
        ((EditText) create.findViewById(R.id.text_field2)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the keyboard submits like the button, and a three-letter password gives the
        // weak-password message.
        AppRun.settle();
        assertShows(create, R.string.errorWeakPassword);
        // Advances the clock 4000 ms before the next attempt, so the earlier message and overlay
        // have run their course.
        passTime(4000);

        fillForm(create, "ana@example.com", "secret1");
        tap(create.findViewById(R.id.confirm_button));
        assertShows(create, R.string.errorEmailInUse);
        passTime(500);
        assertOverlayHidden(((AuthCreateAccountActivity) create).getWindow().getDecorView());
        assertNull(AppRun.next(create));
    }

    // The "why an account" video: offline the account screen says there is no connection; online
    // (in Slovene, where the video exists) the video dialog plays the stream the extractor gives.
    @Test
    public void theWhyAnAccountVideoNeedsTheNetwork() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Locale.Helper.Selected.Language", "sl").apply();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports no active default network, so the account screen shows
        // the network error about 1500 ms after opening.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        Activity create = createAccountScreen("Ana");
        passTime(1500);
        assertShows(create, R.string.txtNetworkError);
        passTime(4000);

        shadowOf(connectivity).setDefaultNetworkActive(true);
        // With the network back, the first TextView in the row must be the video's title, shown on
        // screen.
        TextView whyTitle = BookshelfTest.find(create.findViewById(R.id.create_account_linear_row), TextView.class);
        assertEquals(create.getString(R.string.txtCreateAccountVideoTitle), whyTitle.getText().toString());
        assertTrue(AppRun.shown(whyTitle));
        tap(create.findViewById(R.id.create_account_linear_row));
        // The row opens the video dialog fragment, found by its tag.
        Fragment video = ((FragmentActivity) create).getSupportFragmentManager().findFragmentByTag("vimeo");
        assertTrue(video instanceof VideoPlayerDialog);
        VideoView player = video.getView().findViewById(R.id.video_view);
        // The dialog's player is given the stream's URL as its path.
        assertEquals("https://vimeo.com/703708504", shadowOf(player).getVideoPath());
    }

    // Log-in loads the licence by e-mail with its children, updates the last login, clears
    // last week's reading counter and opens the licence dashboard.
    @Test
    public void loggingInLoadsTheFamilyAndOpensTheDashboard() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 0);
        FirebaseAuth.getInstance().signOut();
        // Fifteen days back: 15 × 24 × 3600 × 1000 = 1,296,000,000 ms. That is more than two
        // weeks, so the last log-in falls in an earlier week.
        Timestamp weeksAgo = new Timestamp(new Date(System.currentTimeMillis() - 15L * 24 * 3600 * 1000));
        Map<String, Object> lastWeek = new HashMap<>();
        lastWeek.put("last_login", weeksAgo);
        // A nonzero reading counter that log-in is expected to reset to 0.
        lastWeek.put("reading_time", 1200);
        FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId()).update(lastWeek);

        Activity login = logInScreen();
        // Mixed case and a trailing space check that the e-mail is matched after trimming and
        // lower-casing, as the stored lastEmailUsedForLogin shows.
        type(login, R.id.text_field, "Ana@Example.com ");
        type(login, R.id.text_field2, "secret1");
        tap(login.findViewById(R.id.login_button));
        Activity dashboard = AppRun.next(login);

        assertTrue(dashboard instanceof LicenseUserDashboardActivity);
        LicenseUserModel loaded = SessionState.instance.getLicenseUser();
        assertEquals(family.getDocumentId(), loaded.getDocumentId());
        assertEquals("Ana", loaded.getLocalUsers().get(0).getName());
        // The counter is reset after the dashboard opens, so it is polled for up to 5000 ms.
        assertTrue(AppRun.waitUntil(() -> licenceOf("ana@example.com").getLong("reading_time") == 0, 5000));
        // last_login must have moved past the fifteen-day-old value.
        assertTrue(((Timestamp) licenceOf("ana@example.com").get("last_login")).compareTo(weeksAgo) > 0);
        assertEquals("ana@example.com", prefs().getString("lastEmailUsedForLogin", ""));
    }

    // Log-in's errors: a wrong password, an unknown and a malformed e-mail each show their message,
    // and the loading overlay hides again.
    @Test
    public void logInSaysWhatIsWrong() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 0);
        FirebaseAuth.getInstance().signOut();
        Activity login = logInScreen();

        type(login, R.id.text_field, "ana@example.com");
        type(login, R.id.text_field2, "wrong12");
        tap(login.findViewById(R.id.login_button));
        // A known e-mail with a wrong password gives wrong_password, and the overlay is hidden 500
        // ms later.
        assertShows(login, R.string.wrong_password);
        passTime(500);
        assertOverlayHidden(login.getWindow().getDecorView());
        passTime(4000);

        // The password field keeps its last value, so only the e-mail changes between attempts.
        type(login, R.id.text_field, "bob@example.com");
        tap(login.findViewById(R.id.login_button));
        assertShows(login, R.string.no_account_found);
        passTime(4000);

        type(login, R.id.text_field, "ana@example");
        tap(login.findViewById(R.id.login_button));
        // A malformed e-mail gives invalid_email, and after all three failures no user is signed
        // in and no screen was started.
        assertShows(login, R.string.invalid_email);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AppRun.next(login));
    }

    // Password reset: a valid e-mail shows the button; the reset mail goes out in the app language and the
    // log-in screen reopens saying so.
    @Test
    public void resettingThePasswordSendsTheMailAndReturnsToLogIn() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 0);
        FirebaseAuth.getInstance().signOut();
        Activity login = logInScreen();
        tap(login.findViewById(R.id.login_row));
        Activity reset = AppRun.next(login);
        View send = reset.findViewById(R.id.reset_password_button);
        // The send button stays hidden until a valid e-mail is typed.
        assertFalse(send.isShown());

        type(reset, R.id.text_field, "ana@example.com");
        tap(send);

        // The fake auth records each reset request, so exactly one request for this e-mail proves
        // a single mail went out.
        assertEquals(List.of("ana@example.com"), FirebaseAuth.sentPasswordResetEmails);
        // The reset mail uses the app language, set on the auth instance as "en".
        assertEquals("en", FirebaseAuth.getInstance().getLanguageCode());
        Activity back = AppRun.next(reset);
        assertTrue(back instanceof AuthLoginActivity);
        assertShows(back, R.string.password_reset_text);
    }

    // Password reset's error: an e-mail without an account shows its message and no mail is sent.
    @Test
    public void resettingForAnUnknownEmailSaysSo() throws Exception {
        Activity login = logInScreen();
        tap(login.findViewById(R.id.login_row));
        Activity reset = AppRun.next(login);

        type(reset, R.id.text_field, "bob@example.com");
        tap(reset.findViewById(R.id.reset_password_button));

        assertShows(reset, R.string.email_not_registered);
        // An unknown e-mail must record no reset request at all.
        assertTrue(FirebaseAuth.sentPasswordResetEmails.isEmpty());
        assertNull(AppRun.next(reset));
    }

    // Under Remote Config's onboarding billing lock, an unpaid new user pays before making an
    // account, and an unpaid family that logs in sees the paywall instead of the dashboard.
    @Test
    public void theBillingLockSendsUnpaidUsersToThePaywall() throws Exception {
        // The string "true" turns the onboarding billing lock on; stopServer sets it back to null.
        FirebaseRemoteConfig.setForTests("onboarding_billing_lock_enabled", "true");
        Activity name = nameScreen();
        type(name, R.id.select_name_input_text, "Ana");
        tap(name.findViewById(R.id.confirm_button));
        // With the lock on, an unpaid new user is sent to billing right after the name screen,
        // before any account is made.
        assertTrue(AppRun.next(name) instanceof BillingActivityNew);

        Family.signUp("bob@example.com", "secret1", "Bob", 1);
        FirebaseAuth.getInstance().signOut();
        Activity login = logInScreen();
        // Under the lock, login_label is not shown on the log-in screen.
        assertFalse(login.findViewById(R.id.login_label).isShown());
        type(login, R.id.text_field, "bob@example.com");
        type(login, R.id.text_field2, "secret1");
        tap(login.findViewById(R.id.login_button));
        assertTrue(AppRun.next(login) instanceof BillingActivityNew);
    }

    // ---- helpers ----

    private static Activity nameScreen() throws Exception {
        SplashNewActivity splash = (SplashNewActivity) AppRun.launch();
        tap(splash.binding.optionButton1);
        Activity buddies = AppRun.next(splash);
        RecyclerView carousel = buddies.findViewById(R.id.list);
        // Taps the picture inside the carousel's first cell; which buddy is picked does not matter
        // here.
        tap(((ViewGroup) carousel.getChildAt(0)).getChildAt(0));
        Activity name = AppRun.next(buddies);
        // 4000 ms lets the name screen's intro animations finish before typing.
        passTime(4000);
        return name;
    }

    private static Activity logInScreen() throws Exception {
        SplashNewActivity splash = (SplashNewActivity) AppRun.launch();
        tap(splash.binding.loginButton);
        return AppRun.next(splash);
    }

    private static Activity createAccountScreen(String childName) throws Exception {
        Activity name = nameScreen();
        type(name, R.id.select_name_input_text, childName);
        tap(name.findViewById(R.id.confirm_button));
        return AppRun.next(name);
    }

    /** E-mail, password and the terms ticked, as the account form asks for them (the agreement beside the box). */
    private static void fillForm(Activity create, String email, String password) {
        type(create, R.id.text_field, email);
        type(create, R.id.text_field2, password);
        TextView agreement = create.findViewById(R.id.create_account_text);
        assertEquals(create.getString(R.string.createAccountAgreement), agreement.getText().toString());
        // The agreement text must share a parent with the checkbox, so that it sits beside the box
        // it describes.
        assertTrue(AppRun.shown(agreement) && agreement.getParent() == create.findViewById(R.id.create_account_check_box).getParent());
        ((CheckBox) create.findViewById(R.id.create_account_check_box)).setChecked(true);
        // Settling after ticking the box lets the form update its confirm button before the caller
        // taps it.
        AppRun.settle();
    }

    /** Opens the settings from the licence dashboard, answering the grown-up sum right. */
    private static Activity openSettings(Activity dashboard) {
        // The dashboard's close image opens a sum prompt, tagged "settings", that a grown-up must
        // answer.
        tap(dashboard.findViewById(R.id.image_close));
        ViewGroup prompt = dashboard.getWindow().getDecorView().findViewWithTag("settings");
        List<TextView> texts = new ArrayList<>();
        collect(prompt, texts);
        // The first TextView holds the question. For example "3 + 4 = ?" loses " = ?", splits on "
        // + " into "3" and "4", and gives the answer "7".
        String[] sum = texts.get(0).getText().toString().replace(" = ?", "").split(" \\+ ");
        String answer = String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]));
        for (TextView view : texts) {
            // Only buttons count as answers, and the loop stops at the first one whose text equals
            // the sum.
            if (view instanceof Button && view.getText().toString().equals(answer)) {
                tap(view);
                break;
            }
        }
        return AppRun.next(dashboard);
    }

    /**
     * Depth-first and parent before children, so texts.get(0) in openSettings relies on the
     * question being the first TextView reached.
     */
    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Package-visible so other test classes use it. It polls up to 5000 ms for a shown view whose
     * text equals the resolved string, and that string is the failure message.
     */
    static void assertShows(Activity activity, int text) {
        String expected = activity.getString(text);
        View root = activity.getWindow().getDecorView();
        assertTrue(expected, AppRun.waitUntil(() -> {
            TextView view = BookshelfTest.withText(root, expected);
            return view != null && AppRun.shown(view);
        }, 5000));
    }

    /** The loading overlay (a Lottie view in its own layer) is transparent and lets taps through. */
    private static void assertOverlayHidden(View root) {
        View overlay = root.findViewById(R.id.download_dialog);
        // The overlay's parent is the layer checked: its alpha must be exactly 0 and it must not
        // take clicks.
        View layer = (View) overlay.getParent();
        assertEquals(0f, layer.getAlpha(), 0f);
        assertFalse(layer.isClickable());
    }

    /** The buddy's name for its picture (buddy_robot: buddy_name_robot). */
    private static String buddyNameOf(int picture) {
        Context context = RuntimeEnvironment.getApplication();
        // If no string of that name exists, getIdentifier gives 0 and getString throws
        // Resources.NotFoundException.
        String entry = context.getResources().getResourceEntryName(picture).replace("buddy_", "buddy_name_");
        return context.getString(context.getResources().getIdentifier(entry, "string", context.getPackageName()));
    }

    private static DocumentSnapshot licenceOf(String userId) {
        // The "license user id" field holds the e-mail for e-mail accounts and the uid for
        // anonymous ones, so the tests look licences up by either one.
        List<DocumentSnapshot> found = FirebaseFirestore.getInstance().collection("license users")
                .whereEqualTo("license user id", userId).get().getResult().getDocuments();
        // Gives null when no licence matches, and only the first match when there are several.
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<DocumentSnapshot> childrenOf(DocumentSnapshot licence) {
        // The children live in the "local users" subcollection of the licence document.
        return FirebaseFirestore.getInstance().collection("license users").document(licence.getId())
                .collection("local users").get().getResult().getDocuments();
    }

    private static SharedPreferences prefs() {
        // The same "sharedPrefs" file the app uses for its first-run and account keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
    }

    /** A user's tap: only on a shown, clickable view. */
    private static void tap(View view) {
        // Fails, naming the view, if the view is hidden or not clickable, so a test cannot tap
        // what a user could not.
        assertTrue("not tappable: " + view, view.isShown() && view.isClickable());
        view.performClick();
        AppRun.settle();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // Settling after setText lets text watchers and any validation they start take effect
        // before the next check.
        AppRun.settle();
    }

    private static void passTime(long millis) {
        // Advances the main looper's clock by the given time, running every task that falls due,
        // such as delayed animations and message timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
