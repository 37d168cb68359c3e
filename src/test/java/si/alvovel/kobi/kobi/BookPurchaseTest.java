/*
 * Buys single books from the dashboard's details sheet, with billing and remote config set through
 * their test hooks. A MockWebServer answers the web library's book JSON for two known ids and
 * returns an empty array for every other path; the setup points the app's mailer and library base
 * URLs at it, and the teardown restores them. The first purchase gets an unpaid answer and must
 * leave the shelf unchanged. A purchase registered only afterwards must bring exactly the second
 * book onto the home shelf.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.firestore.AnalyticsTracker;
import app.firestore.OnlineLibrary2;
import si.alvovel.kobi.kobi.activities.DashboardActivity;

/** Buying one book from its details sheet on the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class BookPurchaseTest {
    /**
     * The view id that buyFromDetails looks up in the details sheet and clicks.
     */
    private static final int ACTION_BUTTON = 2131362673;
    private final MockWebServer web = new MockWebServer();
    private String mailerLiteUrl;
    private String libraryUrl;

    @Before
    public void fresh() throws Exception {
        AppRun.resetServices();
        FirebaseRemoteConfig.setForTests("allow_single_book_purchase", "true");
        // The book's text comes from the web library; MailerLite finds no subscriber.
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the JSON paths for ids 42 and 43 get a one-element book array; every other
                // request, including the mailer's, gets "[]".
                String title = request.getPath().equals("/library/en/books/42/json") ? "The Red Kite"
                        : request.getPath().equals("/library/en/books/43/json") ? "A Fox in Boots" : null;
                if (title == null) return new MockResponse().setBody("[]");
                return new MockResponse().setBody("[{\"title\":\"" + title + "\",\"field_author\":\"Mia Stone\","
                        + "\"field_book_text\":\"<p>A kite flew.</p>\",\"field_license\":\"CC\",\"field_credits\":\"\"}]");
            }
        });
        web.start();
        // The original base URLs are saved so undo can put them back after the test.
        mailerLiteUrl = AnalyticsTracker.mailerLiteBaseUrl;
        libraryUrl = OnlineLibrary2.INSTANCE.getBaseUrl();
        AnalyticsTracker.mailerLiteBaseUrl = web.url("/mailerlite/").toString();
        OnlineLibrary2.INSTANCE.setBaseUrl(web.url("/library/").toString());
    }

    @After
    public void undo() throws Exception {
        // Setting the key to null clears the remote config value for the tests that follow.
        FirebaseRemoteConfig.setForTests("allow_single_book_purchase", null);
        AnalyticsTracker.mailerLiteBaseUrl = mailerLiteUrl;
        OnlineLibrary2.INSTANCE.setBaseUrl(libraryUrl);
        web.shutdown();
    }

    @Test
    public void aBoughtBookJoinsTheShelfOnlyOnceItsPurchaseIsConsumed() throws Exception {
        libraryBook("kite", "42", "The Red Kite", "Mia Stone");
        libraryBook("fox", "43", "A Fox in Boots", "Mia Stone");
        // Family.signUp runs before the launch, so the launch finds an existing family.
        Family.signUp("mum@example.org", "secret12", "Ana", 1);
        Activity home = AppRun.next(AppRun.launch());
        home.findViewById(R.id.next_button).performClick();
        DashboardActivity dashboard = (DashboardActivity) AppRun.next(home);
        showTab(dashboard, R.id.navigation_library);

        // The store answers unpaid: the flow is cancelled, the book stays off the shelf and the
        // dashboard takes a finger's touch again.
        buyFromDetails(dashboard, "The Red Kite");
        // A real touch, not performClick, checks that nothing left over from the cancelled flow
        // still blocks input.
        AppRun.touch(dashboard.findViewById(R.id.navigation_home));
        NavigationBarView tabs = dashboard.findViewById(R.id.bottom_navigation);
        assertEquals(R.id.navigation_home, tabs.getSelectedItemId());
        assertFalse(AppRun.visibleTexts(dashboard).contains("The Red Kite"));

        // The next purchase delivers the book of its own tap.
        BillingClient.addPurchaseForTests("kobi.product.book", BillingClient.ProductType.INAPP);
        showTab(dashboard, R.id.navigation_library);
        buyFromDetails(dashboard, "A Fox in Boots");
        showTab(dashboard, R.id.navigation_home);
        assertTrue(AppRun.visibleTexts(dashboard).contains("A Fox in Boots"));
        // The cancelled book must not turn up after the later paid purchase.
        assertFalse(AppRun.visibleTexts(dashboard).contains("The Red Kite"));
    }

    private static void libraryBook(String id, String nid, String title, String author) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> versions = new HashMap<>();
        versions.put("main_books_version", 2);
        versions.put("main_collections_version", 1);
        // The metadata versions are rewritten with the same values on every call, so the order of
        // calls does not matter.
        db.collection("library").document("metadata").set(versions);
        Map<String, Object> book = new HashMap<>();
        book.put("title", title);
        book.put("author", author);
        book.put("language", "en");
        book.put("nid", nid);
        book.put("level", 1);
        book.put("wordCount", 120);
        db.collection("library").document("books").collection("main_books").document(id).set(book);
    }

    static void showTab(DashboardActivity dashboard, int tab) {
        ((NavigationBarView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        AppRun.settle();
    }

    /** Opens the book's details sheet, taps its buy button and solves the prompt. */
    private static void buyFromDetails(DashboardActivity dashboard, String title) {
        assertTrue(tapText(dashboard.getWindow().getDecorView(), title));
        AppRun.settle();
        DialogFragment details = (DialogFragment) ((FragmentActivity) dashboard).getSupportFragmentManager()
                .findFragmentByTag("fragment_dialog_book_details");
        details.requireView().findViewById(ACTION_BUTTON).performClick();
        AppRun.settle();
        // The purchase prompt is answered through PaywallTest's helper before the store's reply is
        // handled.
        PaywallTest.answerPrompt(dashboard);
        // The condition is never true, so this always waits the full 2000 ms for the asynchronous
        // purchase handling to finish.
        AppRun.waitUntil(() -> false, 2000);
    }

    /** Taps the nearest clickable view around the text view that shows the text. */
    private static boolean tapText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View target = view;
            // The climb stops at the root, where the parent is no longer a View, and then reports
            // that nothing was tapped.
            while (target != null && !target.hasOnClickListeners()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            return target != null && target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order, and the search stops after the first successful
                // tap.
                if (tapText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
