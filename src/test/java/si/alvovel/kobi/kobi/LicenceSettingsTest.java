/*
 * Robolectric tests of the licence holder's settings screen and the screens it leads to: the store
 * and share intents, the help, about and terms web pages, the language picker's Firestore write,
 * log-out, the report-mail switch, and the account offer shown to an anonymous family. Each test
 * signs a family up with Family.signUp, reaches the settings through LicenceHomeTest.settings, and
 * drives views by id. Started screens come from Robolectric's shadow queue, and each read removes
 * one intent. A click that starts a screen must therefore be read before the next click, or later
 * assertions compare against the wrong intent. Stored state is checked by reading the family's
 * document in "license users" and polling until the asynchronous write shows.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.alvovel.kobi.kobi.LicenceHomeTest.idleFor;
import static si.alvovel.kobi.kobi.LicenceHomeTest.startedBy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.SessionState;
import app.ui.ContentUtils;
import app.ui.LocaleHelper;

import java.util.Collections;
import java.util.Map;
import si.alvovel.kobi.kobi.activities.AuthCreateAccountActivity;
import si.alvovel.kobi.kobi.activities.AuthLoginActivity;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.LicenseUserSettings;
import si.alvovel.kobi.kobi.activities.MessagingActivity;
import si.alvovel.kobi.kobi.activities.WebViewActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

@RunWith(RobolectricTestRunner.class)
public class LicenceSettingsTest {

    /**
     * Runs before each test, so every test signs its family up from a fresh start rather than
     * reusing one made by an earlier test.
     */
    @Before
    public void freshInstall() {
        AppRun.resetServices();
    }

    @Test
    public void settingsLeadToTheStorePagesAndTheAppsOtherScreens() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity settings = LicenceHomeTest.settings();
        // The activity's string is the failure message, so a failing check names the screen that
        // was actually reached.
        assertTrue(String.valueOf(settings), settings instanceof LicenseUserSettings);
        assertEquals("ana@example.com", text(settings, R.id.settings_subtitle_text));
        // A family with an e-mail account has no create-account button; in the anonymous-family
        // test at the end, this same button is the way in.
        assertEquals(View.GONE, settings.findViewById(R.id.confirm_button).getVisibility());
        assertEquals("English", text(settings, R.id.settings_label_one));
        // Fails if an unset value was joined into the extra text as the word "null".
        assertFalse(text(settings, R.id.settings_extra_text).contains("null"));

        settings.findViewById(R.id.settings_label_two).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // its own click started.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());

        settings.findViewById(R.id.settings_label_five).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent, which is read back from EXTRA_INTENT to check
        // that it is a send.
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        settings.findViewById(R.id.settings_label_four).performClick();
        // assertPage consumes one queued intent per call, so help, about and terms must be clicked
        // and checked in this interleaved order.
        assertPage(settings, R.string.txtHelpUrl, R.string.txtHelpTitle);
        settings.findViewById(R.id.settings_hint_text).performClick();
        assertPage(settings, R.string.txtAboutUrl, R.string.txtAboutTitle);
        settings.findViewById(R.id.settings_label_six).performClick();
        assertPage(settings, R.string.txtTermsUrl, R.string.txtTermsTitle);

        settings.findViewById(R.id.settings_label_three).performClick();
        assertEquals(MessagingActivity.class.getName(), startedBy(settings));
        // The billing button sits inside the included header layout, so it is looked up through
        // the header view, not the activity.
        settings.findViewById(R.id.settings_header).findViewById(R.id.kobi_header_button).performClick();
        assertEquals(BillingActivityNew.class.getName(), startedBy(settings));
    }

    @Test
    public void aNewLanguageIsStoredForTheFamilyAndAFailedWriteIsReported() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity settings = LicenceHomeTest.settings();

        // The picker opens with an animation, so 1500 ms of idling lets it finish before the Dutch
        // button is tapped; the next 1000 ms lets the choice be applied.
        settings.findViewById(R.id.settings_label_one).performClick();
        idleFor(1500);
        settings.findViewById(R.id.button_dutch).performClick();
        idleFor(1000);
        // The Firestore write is asynchronous, so the stored language is polled for up to 5000 ms
        // instead of being read once.
        assertTrue(AppRun.waitUntil(() -> "nl".equals(storedLanguage(family)), 5000));
        assertEquals("nl", LocaleHelper.getLanguage(settings));
        // A successful change restarts the settings: a new settings screen is started and this one
        // finishes.
        assertEquals(LicenseUserSettings.class.getName(), startedBy(settings));
        assertTrue(settings.isFinishing());

        Activity reopened = LicenceHomeTest.settings();
        // Deleting the family's document makes the next language write fail, which drives the
        // error path below.
        FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId()).delete();
        reopened.findViewById(R.id.settings_label_one).performClick();
        idleFor(1500);
        reopened.findViewById(R.id.button_spanish).performClick();
        idleFor(1000);
        AppRun.settle();
        // On failure the network error shows, the locale stays at the earlier "nl" and the screen
        // stays open instead of restarting.
        OnboardingTest.assertShows(reopened, R.string.txtNetworkError);
        assertEquals("nl", LocaleHelper.getLanguage(reopened));
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void logOutSignsTheFamilyOutAfterAConfirm() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity settings = LicenceHomeTest.settings();

        // The close icon is the log-out control. It only opens a confirm dialog, which settle lets
        // attach before it is found by its fragment tag.
        settings.findViewById(R.id.settings_close_icon).performClick();
        AppRun.settle();
        DialogFragment confirm = (DialogFragment) ((AppCompatActivity) settings).getSupportFragmentManager().findFragmentByTag("NOTIFICATION_CONFIRM_CANCEL_TAG");
        // requireView throws if the dialog has no view yet; the settle call above is what gives it
        // one.
        confirm.requireView().findViewById(R.id.notification_confirmcancel_confirm).performClick();

        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthLoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested with a bit mask because other flags may be set alongside CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theReportSwitchStoresWhetherTheFamilyWantsReportEmails() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity settings = LicenceHomeTest.settings();
        settings.findViewById(R.id.settings_label_three).performClick();
        Activity messaging = AppRun.next(settings);
        assertTrue(text(messaging, R.id.kobi_header_text).startsWith(messaging.getString(R.string.txtMessages)));
        SwitchCompat toggle = messaging.findViewById(R.id.messaging_toggle);
        // Checked means report mails are wanted, so one tap should store report_unsubscribed as
        // true.
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertTrue(AppRun.waitUntil(() -> Boolean.TRUE.equals(licenceField(family, "report_unsubscribed")), 5000));
        // Waiting for the switch to be clickable again keeps the next change from starting while
        // the first one is still in flight.
        assertTrue(AppRun.waitUntil(toggle::isClickable, 5000));
        assertTrue(SessionState.instance.getLicenseUser().getReportUnsubscribed());

        // Tapping the title text flips the same setting back, so the stored value and the session
        // copy both return to false.
        messaging.findViewById(R.id.messaging_title_text).performClick();
        assertTrue(AppRun.waitUntil(() -> Boolean.FALSE.equals(licenceField(family, "report_unsubscribed")), 5000));
        assertFalse(SessionState.instance.getLicenseUser().getReportUnsubscribed());
    }

    @Test
    public void theHelpPageStaysOnItsSiteAndHandsMailLinksToAMailApp() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity settings = LicenceHomeTest.settings();
        settings.findViewById(R.id.settings_label_four).performClick();
        Activity page = AppRun.next(settings);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(page.getString(R.string.txtHelpUrl), shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.txtHelpTitle), text(page, R.id.title_text));

        // The client decides per URL: false keeps the page inside the web view, true means the app
        // handled it itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://www.example.com/help/books")));
        // A link off the help site is intercepted, and the null check that follows shows it starts
        // no screen.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/help")));
        assertNull(shadowOf(page).getNextStartedActivity());
        // A mailto link becomes a send intent inside a chooser. The address goes to EXTRA_EMAIL,
        // and "%20" in the subject is decoded to a space.
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:help@example.com?subject=Hello%20Kobi")));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello Kobi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        page.findViewById(R.id.back_button).performClick();
        assertTrue(page.isFinishing());
        // Started with an empty intent, which has no url extra, the web screen finishes at once.
        Activity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void aFamilyWithoutAnAccountIsOfferedToCreateOneOrToLogIn() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        assertTrue(AppRun.waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null, 5000));
        // The anonymous session, together with tempAccountDocId pointing at the family's document,
        // makes the settings treat the family as having no e-mail account.
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "tempAccountDocId", family.getDocumentId());
        Activity settings = LicenceHomeTest.settings();
        // Without an e-mail there is no subtitle to show, and log-out is not clickable.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_subtitle_text).getVisibility());
        assertFalse(settings.findViewById(R.id.settings_close_icon).isClickable());

        settings.findViewById(R.id.confirm_button).performClick();
        Intent create = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthCreateAccountActivity.class.getName(), create.getComponent().getClassName());
        // Both auth screens are started with came_from_the_app set to true; the false default
        // catches an extra that is missing.
        assertTrue(create.getBooleanExtra("came_from_the_app", false));
        settings.findViewById(R.id.settings_secondary_button).performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("came_from_the_app", false));
    }

    // --- helpers

    private static String text(Activity activity, int id) {
        // The cast requires the id to name a TextView or a subclass of it; any other view fails
        // with a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent and checks that it opens WebViewActivity, with the resolved
     * string resources as url_extra and title_extra.
     */
    private static void assertPage(Activity settings, int url, int title) {
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(settings.getString(url), page.getStringExtra("url_extra"));
        assertEquals(settings.getString(title), page.getStringExtra("title_extra"));
    }

    private static String storedLanguage(LicenseUserModel family) {
        return (String) licenceField(family, "language");
    }

    private static Object licenceField(LicenseUserModel family, String field) {
        // A new get is started on every call, so each poll in waitUntil sees the current document
        // rather than a cached first read.
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId()).get();
        AppRun.waitUntil(read::isComplete, 5000);
        // getResult runs even if the 5000 ms wait ran out. A read that never finished or that
        // failed therefore surfaces as an exception, not a null.
        return read.getResult().get(field);
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a gesture and no headers; only the URL changes from one call to
        // the next.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
