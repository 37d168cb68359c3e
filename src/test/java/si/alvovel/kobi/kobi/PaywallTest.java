/*
 * Robolectric tests that drive the app from launch to the paywall and check what buying a plan,
 * redeeming a promo code or restoring a purchase writes to the family's licence document, the
 * analytics user properties and the MailerLite mock server. fresh turns the billing lock on,
 * writes the promo code lists and points the tracker at a local server with two queued replies.
 * Each test signs up a family or goes through onboarding, then navigates with the static helpers
 * below. undo restores the shared static state and recomputes an unpaid status, because later
 * tests in the same process share these singletons.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.billing.PurchaseManager;
import app.firestore.AnalyticsTracker;
import app.firestore.PurchaseStatus;
import app.model.SessionState;
import app.ui.ContentUtils;
import si.alvovel.kobi.kobi.activities.AuthCreateAccountActivity;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.LicenseUserDashboardActivity;
import si.alvovel.kobi.kobi.activities.SplashNewActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

/** The paywall, promo codes, restored purchases and the status they give. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PaywallTest {
    /**
     * Receives the tracker's MailerLite calls; it is started in fresh, shut down in undo, and its
     * recorded requests are what assertMailerLiteUpdated checks.
     */
    private final MockWebServer mailerLite = new MockWebServer();
    /**
     * Holds the tracker's real base URL so undo can put the static field back for later tests.
     */
    private String mailerLiteUrl;

    @Before
    public void fresh() throws Exception {
        AppRun.resetServices();
        FirebaseAnalytics.userProperties.clear();
        // With the lock on, launching as an unpaid family is expected to start BillingActivityNew,
        // which paywallFromSplash relies on; undo sets the flag back to null.
        FirebaseRemoteConfig.setForTests("onboarding_billing_lock_enabled", "true");
        // WINTER is in both lists, and the error test expects it to be rejected, so an expired
        // entry must win over a valid one.
        promoCodes(Arrays.asList("SPRING", "WINTER"), Arrays.asList("WINTER"));
        // MailerLite finds the subscriber by e-mail, then updates it.
        mailerLite.enqueue(new MockResponse().setBody("[{\"id\":42}]"));
        // Replies are served in order: the search gets a list whose first id is 42, which is why
        // the update is expected at /subscribers/42.
        mailerLite.enqueue(new MockResponse().setBody("{}"));
        mailerLite.start();
        mailerLiteUrl = AnalyticsTracker.mailerLiteBaseUrl;
        // The URL is read after start, so it carries the server's bound port.
        AnalyticsTracker.mailerLiteBaseUrl = mailerLite.url("/").toString();
    }

    @After
    public void undo() throws Exception {
        FirebaseRemoteConfig.setForTests("onboarding_billing_lock_enabled", null);
        AnalyticsTracker.mailerLiteBaseUrl = mailerLiteUrl;
        mailerLite.shutdown();
        // The tests that follow in this process start unpaid.
        PurchaseManager.INSTANCE.getPurchases().clear();
        SessionState.instance.setLicenseUser(null);
        // This runs last so the shared status is recomputed from the purchases and licence user
        // just cleared.
        PurchaseStatus.instance.updateUserStatus(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPlanBoughtOnThePaywallUpdatesTheFamilyAndCloses() throws Exception {
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "Ana", 1);
        // A stored trial timestamp lets the test check that a purchase clears it to an empty
        // string.
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "trial_timestamp", "1700000000000");
        BillingActivityNew paywall = paywallFromSplash();

        // The three plans come in this order, so index 1 is the yearly plan that tapPlan and
        // getChildAt use.
        assertEquals(Arrays.asList("Kobi Subscription Monthly", "Kobi Subscription Yearly", "Kobi Product Full Access"), planNames(paywall));
        assertTrue(AppRun.visibleTexts(paywall).contains(paywall.getString(R.string.txtBillingTitle)));
        View yearly = paywall.binding.list.getChildAt(1);
        assertEquals("  €59.99 / year.", ((TextView) yearly.findViewById(R.id.purchasePrice)).getText().toString());
        // 59.99 / 12 is 4.99916, so the expected 4.99 means the monthly figure is cut to two
        // decimals, not rounded to 5.00.
        assertTrue(((TextView) yearly.findViewById(R.id.purchaseMonthlyPrice)).getText().toString().endsWith(" (€4.99/month.)"));
        // The highlighted plan's card, with its stroke.
        assertTrue(AppRun.shown(yearly.findViewById(R.id.cardBackground)));
        // Opened from the splash, neither the close icon nor back leaves it.
        assertNotEquals(View.VISIBLE, paywall.binding.icon.getVisibility());
        // Back is pressed to show it does not finish the paywall when it was opened from the
        // splash screen.
        paywall.onBackPressed();
        assertFalse(paywall.isFinishing());

        // The purchase is registered before the tap so the billing flow finds it. The
        // cancelled-purchase test adds none, so its flow ends without a purchase.
        BillingClient.addPurchaseForTests("kobi_subscription_yearly", BillingClient.ProductType.SUBS);
        tapPlan(paywall, 1);
        // The grown-up prompt stands between the tap and the billing flow and must be solved for
        // the purchase to go ahead.
        answerPrompt(paywall);

        assertTrue(AppRun.next(paywall) instanceof SplashNewActivity);
        // The licence document's billing_status takes the product id of the bought plan.
        assertEquals("kobi_subscription_yearly", licenceDoc(licence).getString("billing_status"));
        assertEquals("", ContentUtils.getStringPref(paywall, "sharedPrefs", "trial_timestamp"));
        assertMailerLiteUpdated("mum@example.org");
    }

    @Test
    public void aCancelledPurchaseLeavesTheUserOnThePaywall() throws Exception {
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "Ana", 1);
        BillingActivityNew paywall = paywallFromSplash();

        tapPlan(paywall, 1);
        answerPrompt(paywall);
        // Pending callbacks are run so the assertions below see the final state, not a moment
        // before a late navigation.
        AppRun.settle();

        assertFalse(paywall.isFinishing());
        assertNull(shadowOf(paywall).peekNextStartedActivity());
        assertEquals(3, planNames(paywall).size());
        // An unpaid family keeps the status "FREE".
        assertEquals("FREE", licenceDoc(licence).getString("billing_status"));
    }

    @Test
    public void aValidPromoCodeUnlocksTheFamily() throws Exception {
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "Ana", 1);
        BillingActivityNew paywall = paywallFromSplash();
        View dialog = openRedeemDialog(paywall);

        enterCode(dialog, "SPRING");

        assertTrue(AppRun.next(paywall) instanceof LicenseUserDashboardActivity);
        assertEquals("SPRING", licenceDoc(licence).getString("promo_code"));
        assertEquals("CODE", licenceDoc(licence).getString("billing_status"));
        assertEquals("code_redeemed", FirebaseAnalytics.userProperties.get("code_redeemed"));
        assertTrue(PurchaseStatus.instance.isReadingBlocked());
        assertMailerLiteUpdated("mum@example.org");
    }

    @Test
    public void anUnknownExpiredOrEmptyCodeShowsItsError() throws Exception {
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "Ana", 1);
        BillingActivityNew paywall = paywallFromSplash();
        View dialog = openRedeemDialog(paywall);
        TextView field = dialog.findViewById(R.id.code_field);

        // AUTUMN is in neither list, WINTER is expired and the empty string is blank. Each must
        // put the same error into the field and disable submit.
        for (String code : Arrays.asList("AUTUMN", "WINTER", "")) {
            // A tap on the field clears the previous error.
            field.performClick();
            assertEquals("", field.getText().toString());
            field.setText(code);
            // Enter is used instead of the submit button, which is disabled after the first error.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            AppRun.settle();
            // The code is the failure message, so a failing case names which input went wrong.
            assertEquals(code, "Code not valid or active", field.getText().toString());
            assertFalse(dialog.findViewById(R.id.submit_button).isEnabled());
        }
        assertNull(shadowOf(paywall).peekNextStartedActivity());
        assertEquals("", licenceDoc(licence).getString("promo_code"));
        // Rejected codes never reach MailerLite, so both queued replies stay unused.
        assertEquals(0, mailerLite.getRequestCount());
    }

    @Test
    public void withNobodySignedInTheCodeIsKeptForTheNewAccount() throws Exception {
        SplashNewActivity splash = (SplashNewActivity) AppRun.launch();
        // With nobody signed in, onboarding runs option 1, then a buddy, then a name, before the
        // paywall.
        splash.binding.optionButton1.performClick();
        Activity buddy = AppRun.next(splash);
        RecyclerView buddies = buddy.findViewById(R.id.list);
        ((ViewGroup) buddies.getChildAt(0)).getChildAt(0).performClick();
        Activity name = AppRun.next(buddy);
        ((TextView) name.findViewById(R.id.select_name_input_text)).setText("Ana");
        name.findViewById(R.id.confirm_button).performClick();
        // The code is entered on the paywall reached through onboarding, before any account
        // exists.
        BillingActivityNew paywall = (BillingActivityNew) AppRun.next(name);

        enterCode(openRedeemDialog(paywall), "SPRING");

        assertTrue(AppRun.next(paywall) instanceof AuthCreateAccountActivity);
        // The code waits in prefs under temp_promo_code for the account about to be created.
        assertEquals("SPRING", ContentUtils.getStringPref(paywall, "sharedPrefs", "temp_promo_code"));
    }

    @Test
    public void aRestoredPurchaseLetsTheFamilyPastTheLockAndSetsItsStatus() throws Exception {
        LicenseUserModel licence = Family.signUp("mum@example.org", "secret12", "Ana", 1);
        // The purchase exists before launch, so launch alone must restore it and skip the paywall.
        BillingClient.addPurchaseForTests("kobi_subscription_yearly", BillingClient.ProductType.SUBS);

        assertTrue(AppRun.next(AppRun.launch()) instanceof LicenseUserDashboardActivity);
        assertEquals("kobi_subscription_yearly", licenceDoc(licence).getString("billing_status"));
        // The analytics "status" property carries the same product id as the licence document.
        assertEquals("kobi_subscription_yearly", FirebaseAnalytics.userProperties.get("status"));
        assertTrue(PurchaseStatus.instance.isReadingBlocked());
    }

    @Test
    public void aPurchaseNoLongerOwnedLocksTheFamilyAgain() throws Exception {
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        BillingClient.addPurchaseForTests("kobi_subscription_monthly", BillingClient.ProductType.SUBS);
        assertTrue(AppRun.next(AppRun.launch()) instanceof LicenseUserDashboardActivity);

        // Dropping the purchases makes the next launch land on the paywall again.
        BillingClient.resetForTests();

        assertTrue(AppRun.next(AppRun.launch()) instanceof BillingActivityNew);
    }

    private void assertMailerLiteUpdated(String email) throws InterruptedException {
        // MailerLite calls arrive asynchronously, so this polls for up to 10000 ms for both.
        // takeRequest then returns them in arrival order: search first, update second.
        assertTrue(AppRun.waitUntil(() -> mailerLite.getRequestCount() >= 2, 10000));
        RecordedRequest search = mailerLite.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/subscribers/search?query=" + email, search.getPath());
        RecordedRequest update = mailerLite.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("PUT", update.getMethod());
        assertEquals("/subscribers/42", update.getPath());
    }

    /**
     * Writes global_vars/promo_codes. A code found in both lists, such as WINTER, is expected to
     * be rejected.
     */
    static void promoCodes(List<String> valid, List<String> expired) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("valid_codes", valid);
        doc.put("expired_codes", expired);
        FirebaseFirestore.getInstance().collection("global_vars").document("promo_codes").set(doc);
    }

    static DocumentSnapshot licenceDoc(LicenseUserModel licence) {
        // getResult is read without waiting, so the get task must already be complete here.
        return FirebaseFirestore.getInstance().collection("license users").document(licence.getDocumentId()).get().getResult();
    }

    static BillingActivityNew paywallFromSplash() throws Exception {
        // The cast throws if launch started anything other than the paywall.
        return (BillingActivityNew) AppRun.next(AppRun.launch());
    }

    static List<String> planNames(BillingActivityNew paywall) {
        List<String> names = new ArrayList<>();
        RecyclerView list = paywall.binding.list;
        // Only laid-out rows are counted; the w360dp-h800dp qualifiers give enough height for all
        // three plans.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.purchaseName)).getText().toString());
        }
        return names;
    }

    static void tapPlan(BillingActivityNew paywall, int position) {
        // The plan's name view is touched through AppRun.touch rather than clicked directly.
        AppRun.touch(paywall.binding.list.getChildAt(position).findViewById(R.id.purchaseName));
    }

    static View openRedeemDialog(BillingActivityNew paywall) {
        paywall.binding.caption.performClick();
        // Settling first lets the fragment transaction run; requireView throws if the dialog has
        // no view.
        AppRun.settle();
        return ((DialogFragment) paywall.getSupportFragmentManager().findFragmentByTag("NOTIFICATION_REDEEM_CODE_TAG")).requireView();
    }

    static void enterCode(View dialog, String code) {
        ((TextView) dialog.findViewById(R.id.code_field)).setText(code);
        dialog.findViewById(R.id.submit_button).performClick();
        // Settling lets the code check finish before the caller looks for a new activity or an
        // error.
        AppRun.settle();
    }

    /** Solves the grown-up prompt's sum by tapping the answer that equals it. */
    static void answerPrompt(Activity activity) {
        // The last visible text ending in " = ?" is kept. If none is shown, question stays null
        // and replace throws. For "3 + 4 = ?" the terms are "3" and "4", and the button labelled
        // "7" is tapped.
        String question = null;
        for (String text : AppRun.visibleTexts(activity)) {
            if (text.endsWith(" = ?")) question = text;
        }
        String[] terms = question.replace(" = ?", "").split(" \\+ ");
        String sum = String.valueOf(Integer.parseInt(terms[0]) + Integer.parseInt(terms[1]));
        assertTrue(tap(activity.getWindow().getDecorView(), sum));
    }

    /**
     * Searches the view tree depth first and clicks the first Button whose text matches. It
     * returns false when none is found, which fails the caller's assertTrue.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
