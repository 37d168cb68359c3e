/*
 * Opens deep links the way Android delivers them and checks where DeepLinkManagerActivity sends
 * each one. The open helper resolves a VIEW intent through the package manager, builds the
 * resolved activity with Robolectric and lets AppRun settle. Each test then reads the started
 * intent from that activity's shadow. Product and test links lead to BillingActivityNew and leave
 * the named product as the only entry in PurchaseManager's list. Referral links, gift links and
 * product links without an ID lead to the splash.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.PurchaseManager;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.DeepLinkManagerActivity;
import si.alvovel.kobi.kobi.activities.SplashNewActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void freshInstall() {
        AppRun.resetServices();
        // Cleared so that the from_referral property checked in the referral test can only come
        // from that test's own link.
        FirebaseAnalytics.userProperties.clear();
    }

    @After
    public void productsFromRemoteConfig() {
        // A deep link reaches billing before the splash has loaded the Remote Config defaults.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        PurchaseManager.INSTANCE.loadProductIdsFromRemoteConfig();
    }

    @Test
    public void aProductOrTestLinkOffersThatProductOnThePaywall() {
        Activity links = open("https://kobi.example/dl/sku/kobi.subscription.test");

        Intent paywall = shadowOf(links).getNextStartedActivity();
        assertEquals(BillingActivityNew.class.getName(), paywall.getComponent().getClassName());
        assertTrue(paywall.getBooleanExtra("fromDeepLink", false));
        assertTrue(links.isFinishing());
        // The product list fills after the paywall has been started, so the test polls for exactly
        // one entry instead of reading the list at once.
        assertTrue(AppRun.waitUntil(() -> PurchaseManager.INSTANCE.getProducts().size() == 1, 5000));
        ProductDetails offered = PurchaseManager.INSTANCE.getProducts().get(0);
        assertEquals("kobi.subscription.test", offered.getProductId());

        open("https://kobi.example/dl/test/kobi.product.story");
        // The second link's product must replace the first one. The wait needs a single entry with
        // the new ID, so the subscription left over from the first link can't satisfy it.
        assertTrue(AppRun.waitUntil(() -> PurchaseManager.INSTANCE.getProducts().size() == 1
                && "kobi.product.story".equals(PurchaseManager.INSTANCE.getProducts().get(0).getProductId()), 5000));
        assertEquals(ProductType.INAPP, PurchaseManager.INSTANCE.getProducts().get(0).getProductType());
    }

    @Test
    public void referralAndUnknownLinksOpenTheSplash() {
        Activity referral = open("https://kobi.example/dl/referral");
        assertEquals(SplashNewActivity.class.getName(), shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
        assertEquals("from_referral", FirebaseAnalytics.userProperties.get("from_referral"));

        // The gift link and a product link with no product ID both fall back to the splash. The
        // link is the assertion message, so a failure names it.
        for (String link : new String[] {"https://kobi.example/dl/gift", "https://kobi.example/dl/sku"}) {
            Activity other = open(link);
            assertEquals(link, SplashNewActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
            assertTrue(other.isFinishing());
        }
    }

    /** Opens the link as Android would: the VIEW intent goes to the activity the manifest names for it. */
    private static Activity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // If no manifest filter matches, resolveActivity returns null and the test fails on
        // target. Otherwise the assertion pins the handler to DeepLinkManagerActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkManagerActivity.class.getName(), target.activityInfo.name);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity activity = Robolectric.buildActivity(DeepLinkManagerActivity.class, view).setup().get();
        AppRun.settle();
        return activity;
    }
}
