/*
 * Robolectric tests of the AI story creator on the library tab, run against fake Firebase
 * services. setUp seeds three story elements, one per category, each with an English prompt and a
 * PNG in Storage, before any dashboard loads them. libraryHome signs up a family, selects the
 * child Ana, optionally gives her unfinished generated books and opens the library tab.
 * createStory then drives Start, three picks and Create. The assertions read the generated_books
 * collection, the number_of_books_generated preference, the analytics events and the creator's
 * views.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static si.alvovel.kobi.kobi.BookPurchaseTest.showTab;
import static si.alvovel.kobi.kobi.LicenceHomeTest.idleFor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.shadows.ShadowChoreographer;

import app.firestore.AnalyticsTracker;
import app.model.SessionState;
import app.model.UserProfile;
import app.ui.ContentUtils;
import app.ui.UiUtils;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.BookReaderActivity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.BookModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.custom_views.StoryCreatorView;
import types.BookType;

/** The AI story creator on the library home. */
@RunWith(RobolectricTestRunner.class)
public class StoryCreatorTest {
    /**
     * FirebaseAnalytics.events is a static list, so it is cleared here to make each test's event
     * counts its own.
     */
    @Before
    public void setUp() {
        AppRun.resetServices();
        FirebaseAnalytics.events.clear();
        // Each element gets a different colour, so the three pictures differ.
        element("fox", "character", "a brave fox", Color.RED);
        element("key", "object", "a magic key", Color.BLUE);
        element("wood", "scene", "a dark wood", Color.GREEN);
    }

    /**
     * Clears the book_creator_config override that
     * createIsRefusedWhileTheChildHasTheAllowedUnfinishedStories sets, so it does not reach later
     * tests.
     */
    @After
    public void tearDown() {
        FirebaseRemoteConfig.setForTests("book_creator_config", null);
    }

    @Test
    public void aStoryMadeOfThreePicksIsSharedToTheChildAndOpensInTheReader() throws Exception {
        MockWebServer mailerLite = new MockWebServer();
        // Every request is answered with an empty JSON object, so each call AnalyticsTracker makes
        // to this server gets a reply.
        mailerLite.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        AnalyticsTracker.mailerLiteBaseUrl = mailerLite.url("/").toString();
        // With user id 77 the subscriber update is expected at /subscribers/77.
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "mailerLiteUserId", "77");
        DashboardActivity dashboard = libraryHome();
        StoryCreatorView creator = creator(dashboard);

        createStory(creator);

        TextView title = creator.findViewById(R.id.bookTitle);
        assertEquals("a brave fox", title.getText().toString());
        // get(0) fails the test if no story was saved.
        DocumentSnapshot saved = FirebaseFirestore.getInstance().collection("library").document("books")
                .collection("generated_books").get().getResult().getDocuments().get(0);
        assertEquals("a brave fox", saved.getString("title"));
        // The expected ending is built from the three prompts seeded in setUp; the whole prompt is
        // the failure message.
        assertTrue(saved.getString("generationPrompt"),
                saved.getString("generationPrompt").endsWith("about: a brave fox, a magic key, and a dark wood."));
        assertEquals(1, ContentUtils.getIntPref(dashboard, "sharedPrefs", "number_of_books_generated", 0));
        assertTrue(SessionState.instance.getUserBooks().stream().anyMatch(b -> b.getTitle().equals("a brave fox")
                && b.getBookSource() == BookType.GENERATED));
        assertEquals(1, events("story_created"));
        RecordedRequest subscriber;
        // Each takeRequest waits up to 5 s and other requests are skipped; if none reaches
        // /subscribers/77 in time, the loop ends on null and the next line fails.
        do subscriber = mailerLite.takeRequest(5, TimeUnit.SECONDS);
        while (subscriber != null && !subscriber.getPath().equals("/subscribers/77"));
        assertEquals("PUT", subscriber.getMethod());
        mailerLite.shutdown();

        creator.findViewById(R.id.openBookButton).performClick();
        Activity reader = AppRun.next(dashboard);
        assertTrue(reader instanceof BookReaderActivity);
        // All visible texts are joined with spaces, so the key's prompt is found even across
        // views; the list is the failure message.
        assertTrue(AppRun.visibleTexts(reader).toString(), String.join(" ", AppRun.visibleTexts(reader)).contains("a magic key"));
    }

    @Test
    public void aFailingCallShowsOneErrorAndTheNextTryMakesTheStory() {
        DashboardActivity dashboard = libraryHome();
        StoryCreatorView creator = creator(dashboard);
        // Makes the function call fail until reset below.
        FirebaseFunctions.setUnavailableForTests(true);

        createStory(creator);

        OnboardingTest.assertShows(dashboard, R.string.txtStoryCreatorErrorGeneral);
        assertEquals(1, events("shaker_notification_shown"));
        // The creator is back on its first stage, so the retry below can start from Start again.
        assertEquals(View.VISIBLE, creator.findViewById(R.id.stage1).getVisibility());
        assertEquals(0, events("story_created"));

        FirebaseFunctions.setUnavailableForTests(false);
        createStory(creator);
        assertEquals("a brave fox", ((TextView) creator.findViewById(R.id.bookTitle)).getText().toString());
    }

    @Test
    public void aFamilyWithoutPremiumGoesToThePaywallOnceItHasItsFreeStories() {
        DashboardActivity dashboard = libraryHome();
        // One story is already counted, so a family without premium has no free story left and
        // Start leads to BillingActivityNew.
        ContentUtils.putIntPref(dashboard, "sharedPrefs", "number_of_books_generated", 1);

        creator(dashboard).findViewById(R.id.startCreatorButton).performClick();

        assertTrue(AppRun.next(dashboard) instanceof BillingActivityNew);
    }

    @Test
    public void createIsRefusedWhileTheChildHasTheAllowedUnfinishedStories() {
        // Five free stories leave room, so only the limit of one unfinished story, already held by
        // "An old story", can refuse Create.
        FirebaseRemoteConfig.setForTests("book_creator_config", "{\"enabled\": true, \"allowed_free_count\": 5, "
                + "\"allowed_unfinished_count\": 1, \"openai_model\": \"gpt-3.5-turbo\"}");
        DashboardActivity dashboard = libraryHome("An old story");
        StoryCreatorView creator = creator(dashboard);

        createStory(creator);

        OnboardingTest.assertShows(dashboard, R.string.txtStoryCreatorErrorFinishedBooks);
        assertEquals(0, FirebaseFirestore.getInstance().collection("library").document("books")
                .collection("generated_books").get().getResult().getDocuments().size());
    }

    // Create fades out as the story is made; a second tap on it then makes no second story.
    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void aSecondTapOnCreateMakesNoSecondStory() {
        DashboardActivity dashboard = libraryHome();
        StoryCreatorView creator = creator(dashboard);
        pickThree(creator);
        // After 1100 ms Create has appeared after the third pick.
        idleFor(1100);
        View create = creator.findViewById(R.id.createButton);
        assertTrue(AppRun.shown(create));

        // The second tap comes while Create fades out: no frame is drawn between the two taps.
        ShadowChoreographer.setPaused(true);
        AppRun.press(create);
        idleFor(50);
        AppRun.press(create);
        ShadowChoreographer.setPaused(false);
        AppRun.settle();
        idleFor(300);

        // Exactly one saved story and one counted, so the second tap made nothing.
        assertEquals(1, FirebaseFirestore.getInstance().collection("library").document("books")
                .collection("generated_books").get().getResult().getDocuments().size());
        assertEquals(1, ContentUtils.getIntPref(dashboard, "sharedPrefs", "number_of_books_generated", 0));
    }

    /** Start, a pick of each of the three elements in the row, and Create once they are confirmed. */
    private static void createStory(StoryCreatorView creator) {
        pickThree(creator);
        // 800 ms lets the three picks be confirmed and Create appear before the tap.
        idleFor(800);
        creator.findViewById(R.id.createButton).performClick();
        AppRun.settle();
        idleFor(300);
    }

    /** Start, and a pick of each of the three elements in the row. */
    private static void pickThree(StoryCreatorView creator) {
        creator.findViewById(R.id.startCreatorButton).performClick();
        // 400 ms lets the row of elements load after Start.
        idleFor(400);
        RecyclerView row = creator.findViewById(R.id.decoratorsList);
        for (int left = 3; left > 0; left--) {
            int count = left;
            // count copies left because the lambda needs an effectively final value. Each pick
            // removes the element from the row, so the adapter holds 3, then 2, then 1, and the
            // first child is tapped each time; the wait fails after 5 s.
            assertTrue(AppRun.waitUntil(() -> row.getAdapter().getItemCount() == count && row.getChildCount() > 0, 5000));
            row.getChildAt(0).findViewById(R.id.decorator_image).performClick();
        }
        // The third selection slot holds a picture only once all three picks are made.
        assertNotNull(((ImageView) creator.findViewById(R.id.decoratorSelection3)).getDrawable());
    }

    /** The library tab of a family without premium whose child Ana has the given unfinished AI stories. */
    private static DashboardActivity libraryHome(String... unfinishedStories) {
        LicenseUserModel family = Family.signUp("mum@example.org", "secret12", "", 0);
        UserProfile ana = Family.addChild(family, "Ana", 1);
        // Marks Ana as the last selected child, so the dashboard opens on her.
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "lastLocalUserSelected", ana.getDocumentId());
        for (String title : unfinishedStories) {
            BookModel story = new BookModel();
            story.setTitle(title);
            // The stories are stored with the GENERATED type in Ana's books collection, with no
            // finished-book record.
            story.setTypeIndex(UiUtils.importTypeToInt(BookType.GENERATED));
            FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId())
                    .collection("local users").document(ana.getDocumentId()).collection("books").add(story);
        }
        try {
            Activity home = AppRun.next(AppRun.launch());
            home.findViewById(R.id.next_button).performClick();
            DashboardActivity dashboard = (DashboardActivity) AppRun.next(home);
            showTab(dashboard, R.id.navigation_library);
            return dashboard;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static StoryCreatorView creator(DashboardActivity dashboard) {
        // Fails with a NullPointerException if the library fragment is not attached under
        // "library_main".
        StoryCreatorView creator = dashboard.getSupportFragmentManager().findFragmentByTag("library_main")
                .requireView().findViewById(R.id.library_story_creator_view);
        assertEquals(View.VISIBLE, creator.getVisibility());
        return creator;
    }

    /** A story element with its English prompt, and its picture in Storage. */
    private static void element(String id, String category, String prompt, int colour) {
        Map<String, Object> element = new HashMap<>();
        element.put("category", category);
        // The image field names the file uploaded below under story_decorators/.
        element.put("image", id + ".png");
        element.put("enabled", true);
        DocumentReference doc = FirebaseFirestore.getInstance().collection("features").document("kobi_ai")
                .collection("story_elements").document(id);
        doc.set(element);
        Map<String, Object> english = new HashMap<>();
        english.put("language", "en");
        english.put("prompt", prompt);
        english.put("enabled", true);
        // Only an English translation exists, with the prompt the story's generationPrompt is
        // expected to quote.
        doc.collection("translations").document("en").set(english);
        // An 8 by 8 bitmap filled with the colour, stored as a lossless PNG.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        FirebaseStorage.putForTests("story_decorators/" + id + ".png", png.toByteArray());
    }

    private static long events(String name) {
        List<android.util.Pair<String, android.os.Bundle>> logged = FirebaseAnalytics.events;
        // Counts under the list's own lock, so a logging call on another thread that also locks
        // the list cannot change it mid-count.
        synchronized (logged) {
            return logged.stream().filter(e -> e.first.equals(name)).count();
        }
    }
}
