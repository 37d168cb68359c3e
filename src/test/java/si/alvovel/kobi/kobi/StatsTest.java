/*
 * Robolectric tests of the dashboard's stats screen for a child whose reading sessions and
 * finished book sit in the fake Firestore. familyThatReadOnSeveralDays stores the data and sets
 * the family and ana fields, which read and childDocs need, so each test calls it first.
 * openDashboard and openStats then walk the app to the stats fragment. The tests read its title,
 * number tiles, week graph and bubbles, changing the period with the arrow and with swipes. later,
 * which every step after a tap uses, runs the main looper forward so delayed posts and animations
 * finish before the assertions read the views.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.model.Session;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.ui.ContentUtils;
import app.ui.widgets.BuddyView;
import si.alvovel.kobi.kobi.activities.AuthCreateAccountActivity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.FinishedBookModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.ReadingSessionModel;

/**
 * Fixes the screen at 360 by 720 dp, so the stats layouts and the touch points the swipes use do
 * not depend on Robolectric's default size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StatsTest {
    /**
     * The L keeps the arithmetic in long: 30 * DAY is 2,592,000,000 ms, which would overflow an
     * int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Ordered Monday to Sunday like DayOfWeek, whose ordinal is 0 for MONDAY, so WEEK[d.ordinal()]
     * is the graph column of day d.
     */
    private static final int[] WEEK = {R.id.graph_monday, R.id.graph_tuesday, R.id.graph_wednesday, R.id.graph_thursday,
            R.id.graph_friday, R.id.graph_saturday, R.id.graph_sunday};
    /**
     * Index i holds the icon of level i + 1, which is how levelShown turns a position into a
     * level.
     */
    private static final int[] LEVELS = {R.id.graph_day_level1_icon, R.id.graph_day_level2_icon, R.id.graph_day_level3_icon,
            R.id.graph_day_level4_icon};

    /**
     * Null until familyThatReadOnSeveralDays runs; childDocs builds its path from the document ids
     * of both fields.
     */
    private LicenseUserModel family;
    private UserProfile ana;

    /**
     * The sessions below are stamped with Instant.now() and the assertions use LocalDate.now(), so
     * the app's clock must agree with them or its today would be another day.
     */
    @Before
    public void fresh() {
        // On a device the app's clock is the wall clock.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        AppRun.resetServices();
        // SessionState.instance is a static singleton shared by every test in the JVM, so the
        // prompt flag is cleared here; anAnonymousFamilyIsAskedOnceToCreateAnAccount expects the
        // prompt on the first opening.
        SessionState.instance.getSessionFlags().setWasCreateAccountPromptedOnStats(false);
    }


    /** A family whose child Ana read today, eight days ago and a month ago, and finished a book today. */
    private void familyThatReadOnSeveralDays() {
        family = Family.signUp("mum@example.org", "secret12", "", 0);
        ana = Family.addChild(family, "Ana", 1);
        // Today's two sessions give 600 + 300 s = 15 min and 120 + 80 = 200 words. Eight days ago
        // always lies before this week's Monday, because a week reaches back at most six days. All
        // four sessions give 2190 s (36.5 min, shown as 37) and 510 words.
        long now = Instant.now().toEpochMilli();
        read(now, 600, 120);
        read(now, 300, 80);
        read(now - 8 * DAY, 1200, 300);
        read(now - 30 * DAY, 90, 10);
        // One finished book, shown as "+ 1" for today and as "1" for all time.
        childDocs("finished_books").add(new FinishedBookModel());
    }

    /**
     * Wraps a Session with the given length, start and word count in a ReadingSessionModel and
     * stores it among Ana's reading sessions.
     */
    private void read(long start, int seconds, int words) {
        ReadingSessionModel session = new ReadingSessionModel();
        session.initFromSessionObject(new Session(null, "Fox", "fox", seconds, start, words, 1));
        childDocs("reading_sessions").add(session);
    }

    /**
     * Path license users / family / local users / child / collection; fails with a
     * NullPointerException if called before family and ana are set.
     */
    private CollectionReference childDocs(String collection) {
        return FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId())
                .collection("local users").document(ana.getDocumentId()).collection(collection);
    }

    /**
     * The first screen's next button leads to the dashboard; the cast fails with a
     * ClassCastException if the flow lands on any other activity.
     */
    private static DashboardActivity openDashboard() throws Exception {
        Activity home = AppRun.next(AppRun.launch());
        home.findViewById(R.id.next_button).performClick();
        return (DashboardActivity) AppRun.next(home);
    }

    /**
     * The tag tells which stats fragment is expected: "stats_main" from the tab, "stats_weekly"
     * when the dashboard is opened for daily stats.
     */
    private static View openStats(DashboardActivity dash, String tag) {
        dash.findViewById(R.id.navigation_stats).performClick();
        later(1500);
        Fragment stats = dash.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, stats);
        return stats.requireView();
    }

    /**
     * idleFor advances the main looper's clock by the given time, running every task posted with a
     * delay that falls within it.
     */
    private static void later(long millis) {
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppRun.settle();
    }

    /**
     * A 60 ms drag at y = 400 with a midpoint move, so the view sees motion and not a tap; fromX
     * greater than toX swipes left, e.g. 600 to 100 moves 500 px leftward.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 400, 0));
        later(1000);
    }

    /**
     * id names a tile container; its number is in the tile's own titleView.
     */
    private static TextView tile(View stats, int id) {
        return stats.findViewById(id).findViewById(R.id.titleView);
    }

    private static String title(View stats) {
        return ((TextView) stats.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(View day, int id) {
        return day.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int levelShown(View day) {
        // Returns the lowest visible level, so the expected 4 for today also proves that levels 1
        // to 3 are hidden; 0 means no level icon is visible.
        for (int i = 0; i < LEVELS.length; i++) if (shown(day, LEVELS[i])) return i + 1;
        return 0;
    }

    @Test
    public void statsShowTheChildsReadingForTodayTheWeekAndAllTime() throws Exception {
        familyThatReadOnSeveralDays();
        DashboardActivity dash = openDashboard();
        View stats = openStats(dash, "stats_main");

        // Today: 10 + 5 minutes, 200 words, one book finished
        assertEquals(dash.getString(R.string.your) + " " + dash.getString(R.string.today), title(stats));
        // 600 + 300 seconds of today's sessions, in minutes.
        assertEquals("15", tile(stats, R.id.stats_second_view).getText().toString());
        assertEquals("200", tile(stats, R.id.stats_fourth_view).getText().toString());
        assertEquals("+ 1", tile(stats, R.id.stats_first_view).getText().toString());
        assertEquals(1f, stats.findViewById(R.id.stats_first_view).getScaleX(), 0f);
        assertNotNull(((LottieAnimationView) stats.findViewById(R.id.lottie_animation)).getComposition());
        // A signed-up family never sees the create-account prompt.
        assertFalse(AppRun.visibleTexts(dash).contains(dash.getString(R.string.txtCreateAccountPopupMessageCloud)));

        // The week graph: today's reading with the buddy; the reading eight days ago is not in this week
        LocalDate today = LocalDate.now();
        // DayOfWeek.compareTo follows ordinal, so on a Wednesday only Thursday to Sunday expect
        // the neutral icon and Monday and Tuesday show nothing.
        for (DayOfWeek d : DayOfWeek.values()) {
            View day = stats.findViewById(WEEK[d.ordinal()]);
            boolean isToday = d == today.getDayOfWeek();
            assertEquals(d.toString(), isToday ? 4 : 0, levelShown(day));
            assertEquals(d.toString(), isToday, shown(day, R.id.graph_day_active_icon));
            assertEquals(d.toString(), isToday, ((ImageView) day.findViewById(R.id.buddy_image)).getDrawable() != null);
            assertEquals(d.toString(), d.compareTo(today.getDayOfWeek()) > 0, shown(day, R.id.graph_day_neutral_icon));
        }
        // Visibility alone could pass with an empty icon, so today's level and active icons must
        // also have a drawable and pass AppRun.shown.
        View graphToday = stats.findViewById(WEEK[today.getDayOfWeek().ordinal()]);
        for (int id : new int[] {R.id.graph_day_level4_icon, R.id.graph_day_active_icon}) {
            ImageView icon = graphToday.findViewById(id);
            assertTrue(icon.getDrawable() != null && AppRun.shown(icon));
        }

        // The arrow: this week holds only today's reading
        stats.findViewById(R.id.stats_orient_animation).performClick();
        // Waits out the period change the arrow starts before the title is read.
        later(1000);
        assertEquals(dash.getString(R.string.your) + " " + dash.getString(R.string.week), title(stats));
        assertEquals("15", tile(stats, R.id.stats_second_view).getText().toString());
        assertEquals("200", tile(stats, R.id.stats_fourth_view).getText().toString());

        // Swiping left: all time, 10 + 5 + 20 + 2 minutes, four sessions as bubbles, the tile in the buddy's colour
        swipe(stats, 600, 100);
        assertEquals(dash.getString(R.string.all) + " " + dash.getString(R.string.days), title(stats));
        assertEquals("37", tile(stats, R.id.stats_second_view).getText().toString());
        // The four stored sessions; the same count is checked as bubbles below.
        assertEquals("4", tile(stats, R.id.stats_third_view).getText().toString());
        assertEquals("1", tile(stats, R.id.stats_first_view).getText().toString());
        // 120 + 80 + 300 + 10 words from all four sessions.
        assertEquals("510", tile(stats, R.id.stats_fourth_view).getText().toString());
        assertEquals(ThemeUtils.getTitleColor(dash, 1), tile(stats, R.id.stats_fourth_view).getCurrentTextColor());
        int bubbles = 0;
        ViewGroup layout = stats.findViewById(R.id.stats_physics_layout);
        // Only BuddyView children count as bubbles; other children of the physics layout are
        // skipped.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof BuddyView) bubbles++;
        }
        assertEquals(4, bubbles);

        // Swiping right: back to the week, the tile in its own colour again
        swipe(stats, 100, 600);
        assertEquals(dash.getString(R.string.your) + " " + dash.getString(R.string.week), title(stats));
        assertEquals("15", tile(stats, R.id.stats_second_view).getText().toString());
        assertNotEquals(ThemeUtils.getTitleColor(dash, 1), tile(stats, R.id.stats_fourth_view).getCurrentTextColor());
    }

    /**
     * Opened with the show_daily_stats extra, the dashboard shows the weekly fragment first;
     * reaching stats later through the tab gives the main fragment on today.
     */
    @Test
    public void theReadersDailyStatsOpenOnTheWeekAndTheTabLaterOnToday() throws Exception {
        familyThatReadOnSeveralDays();
        // The normal launch first brings the app past its start screen; that dashboard is then
        // finished so only the one built from the intent below is checked.
        openDashboard().finish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("show_daily_stats", true);
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        later(1500);
        Fragment weekly = dash.getSupportFragmentManager().findFragmentByTag("stats_weekly");
        assertNotNull(weekly);
        assertEquals(dash.getString(R.string.your) + " " + dash.getString(R.string.week), title(weekly.requireView()));

        dash.findViewById(R.id.navigation_home).performClick();
        later(500);
        View stats = openStats(dash, "stats_main");
        assertEquals(dash.getString(R.string.your) + " " + dash.getString(R.string.today), title(stats));
    }

    /**
     * Signs out and back in anonymously, and stores the family's id as tempAccountDocId, so the
     * dashboard treats the family as one without an account.
     */
    @Test
    public void anAnonymousFamilyIsAskedOnceToCreateAnAccount() throws Exception {
        familyThatReadOnSeveralDays();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInAnonymously();
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "tempAccountDocId", family.getDocumentId());
        DashboardActivity dash = openDashboard();
        String message = dash.getString(R.string.txtCreateAccountPopupMessageCloud);

        openStats(dash, "stats_main");
        assertTrue(AppRun.visibleTexts(dash).contains(message));
        // The snackbar sits in the window's decor view, outside the stats fragment's view, so its
        // action button is searched from there.
        dash.getWindow().getDecorView().findViewById(R.id.snackbar_action_button).performClick();
        Intent started = shadowOf(dash).getNextStartedActivity();
        assertEquals(AuthCreateAccountActivity.class.getName(), started.getComponent().getClassName());
        // The create-account screen is told it was opened from within the app.
        assertTrue(started.getBooleanExtra("came_from_the_app", false));

        dash.findViewById(R.id.navigation_home).performClick();
        later(500);
        openStats(dash, "stats_main");
        // The flag set by the first prompt stops a second one on the next opening.
        assertFalse(AppRun.visibleTexts(dash).contains(message));
    }
}
