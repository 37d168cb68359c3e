/*
 * Drives the licence holder's home screen and the screens behind it through Robolectric. The cases
 * cover the greeting and routing, the sum that gates the settings, the child list and its order,
 * the premium lock on adding a reader, renaming a child, changing a child's buddy and archiving a
 * child, and the tester screen unlocked by taps in the settings. Each test signs up a family
 * through Family and then walks the app with the helpers at the bottom. Those helpers chain:
 * home() launches and takes the next activity, openSettings solves the sum prompt, and tester and
 * childDetails go further from there. Checks read started intents, session state and the documents
 * stored in Firestore, and each Firestore read waits up to five seconds for its task.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.ui.ContentUtils;
import si.alvovel.kobi.kobi.activities.BillingActivityNew;
import si.alvovel.kobi.kobi.activities.BuddySelectionActivity;
import si.alvovel.kobi.kobi.activities.ChildSelectionActivity;
import si.alvovel.kobi.kobi.activities.DashboardActivity;
import si.alvovel.kobi.kobi.activities.DebugActivity;
import si.alvovel.kobi.kobi.activities.LicenseUserDashboardActivity;
import si.alvovel.kobi.kobi.activities.LicenseUserSettings;
import si.alvovel.kobi.kobi.activities.SplashNewActivity;
import si.alvovel.kobi.kobi.activities.UserDetailsActivity;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LocalUserModel;

@RunWith(RobolectricTestRunner.class)
public class LicenceHomeTest {

    @Before
    public void freshInstall() {
        AppRun.resetServices();
        // A later case reads "activity_level" from this static map, so it is emptied to keep
        // values from one test out of the next.
        FirebaseAnalytics.userProperties.clear();
    }

    @Test
    public void homeGreetsTheChildAndOffersTheChildChoiceAndTheDashboard() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity home = home();
        assertTrue(String.valueOf(home), home instanceof LicenseUserDashboardActivity);
        List<String> texts = AppRun.visibleTexts(home);
        // The greeting is the localised hello string, a space, the child's name and "!".
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.txtLibraryHello) + " Ana!"));

        // ok_button leads to the child choice and next_button to the dashboard; each tap is
        // checked through the intent it starts.
        home.findViewById(R.id.ok_button).performClick();
        assertEquals(ChildSelectionActivity.class.getName(), startedBy(home));

        home.findViewById(R.id.next_button).performClick();
        assertEquals(DashboardActivity.class.getName(), startedBy(home));
        // With a named child, the ok button asks whether the reader is that child.
        assertEquals(home.getString(R.string.txtAreYou) + " Ana?", ((TextView) home.findViewById(R.id.ok_button)).getText().toString());
    }

    @Test
    public void settingsOpenOnlyAfterTheRightSum() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity home = home();

        // The prompt is a view tagged "settings" inside the window's decor, not a new activity, so
        // it is looked up there.
        home.findViewById(R.id.image_close).performClick();
        ViewGroup prompt = home.getWindow().getDecorView().findViewWithTag("settings");
        assertNotNull(prompt);
        List<Button> answers = buttonsIn(prompt);
        int sum = sumAsked(prompt);
        Button wrong = null;
        Button right = null;
        // When several answers are wrong, the last one seen becomes the wrong button; only one is
        // needed.
        for (Button b : answers) {
            if (Integer.parseInt(b.getText().toString()) == sum) right = b; else wrong = b;
        }
        wrong.performClick();
        AppRun.settle();
        // settle lets posted work run first, so a late start after the wrong answer would still be
        // caught.
        assertNull(shadowOf(home).peekNextStartedActivity());
        // The sum is read again and the right button found again, since a wrong answer may change
        // the question and its buttons inside the same prompt.
        for (Button b : buttonsIn(prompt)) {
            if (Integer.parseInt(b.getText().toString()) == sumAsked(prompt)) right = b;
        }
        right.performClick();
        assertEquals(LicenseUserSettings.class.getName(), startedBy(home));
        // Once the right answer is given the prompt is removed, as well as the settings being
        // started.
        assertNull(home.getWindow().getDecorView().findViewWithTag("settings"));
    }

    @Test
    public void aFamilyWithoutChildrenIsAskedToChooseAReaderAndALostFamilyStartsAgain() throws Exception {
        // An empty name and 0 sign up a family with no child, so the home screen offers only the
        // choice of a reader and hides next.
        Family.signUp("ana@example.com", "secret1", "", 0);
        Activity home = home();
        assertEquals(home.getString(R.string.btnChooseReader), ((TextView) home.findViewById(R.id.ok_button)).getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.next_button).getVisibility());
        home.findViewById(R.id.ok_button).performClick();
        assertEquals(BuddySelectionActivity.class.getName(), startedBy(home));

        // With no licence user in the session, a new home screen starts the splash and finishes
        // itself.
        SessionState.instance.setLicenseUser(null);
        Activity lost = Robolectric.buildActivity(LicenseUserDashboardActivity.class).setup().get();
        assertEquals(SplashNewActivity.class.getName(), startedBy(lost));
        assertTrue(lost.isFinishing());
    }

    @Test
    public void childListShowsTheActiveChildrenByNameAndATapLoadsTheChosenOne() throws Exception {
        LicenseUserModel family = Family.signUp("zoe@example.com", "secret1", "", 0);
        UserProfile zoe = Family.addChild(family, "Zoe", 1);
        UserProfile bo = Family.addChild(family, "Bo", 2);
        UserProfile cy = Family.addChild(family, "Cy", 3);
        // Archives the third child directly in the stored document, so the list must leave it out
        // without any action in the app.
        FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId())
                .collection("local users").document(cy.getDocumentId()).update("archived", true);
        // Marks the first child as the last one selected, so the list order is not taken from the
        // last selection.
        ContentUtils.putStringPref(RuntimeEnvironment.getApplication(), "sharedPrefs", "lastLocalUserSelected", zoe.getDocumentId());
        Activity home = home();
        home.findViewById(R.id.ok_button).performClick();
        Activity choice = AppRun.next(home);
        assertTrue(String.valueOf(choice), choice instanceof ChildSelectionActivity);

        RecyclerView list = choice.findViewById(R.id.recycler);
        List<String> texts = AppRun.visibleTexts(choice);
        // Names are listed in name order: Bo comes before Zoe even though Zoe was added first and
        // was last selected.
        assertTrue(texts.toString(), texts.indexOf("Bo") >= 0 && texts.indexOf("Bo") < texts.indexOf("Zoe"));
        assertFalse(texts.contains("Cy"));
        // By the order checked above, position 0 holds Bo.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootView).performClick();

        Activity chosen = AppRun.next(choice);
        assertTrue(String.valueOf(chosen), chosen instanceof LicenseUserDashboardActivity);
        // The tap returns to the licence home, which then forwards straight to the dashboard.
        assertEquals(DashboardActivity.class.getName(), startedBy(chosen));
        UserProfile selected = SessionState.instance.getSelectedUser();
        assertEquals(bo.getDocumentId(), selected.getDocumentId());
        assertTrue(selected.isModified());
        assertEquals(bo.getDocumentId(), ContentUtils.getStringPref(chosen, "sharedPrefs", "lastLocalUserSelected"));
        // Analytics records an activity level of "0" for a child that has not read yet.
        assertEquals("0", FirebaseAnalytics.userProperties.get("activity_level"));
    }

    @Test
    public void addingAReaderIsLockedForAFamilyWithoutPremium() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity home = home();
        home.findViewById(R.id.ok_button).performClick();
        Activity choice = AppRun.next(home);

        // On the child choice, icon_left adds a reader; a family without premium gets the lock
        // panel instead.
        choice.findViewById(R.id.icon_left).performClick();
        AppRun.settle();
        for (int text : new int[] {R.string.txtPurchaseLockMessage, R.string.btnUnlockAllBooks, R.string.btnCreateAccountSkip}) {
            TextView shown = BookshelfTest.withText(choice.getWindow().getDecorView(), choice.getString(text));
            assertTrue(choice.getString(text), shown != null && AppRun.shown(shown));
        }
        // Skip's word stands out from the panel it is written on.
        TextView skip = choice.findViewById(R.id.dismiss_button);
        int panel = ((ColorDrawable) choice.findViewById(R.id.dialog_container).getBackground()).getColor();
        // calculateContrast returns a ratio from 1 to 21, and 4.5 is the WCAG AA minimum for
        // normal text.
        assertTrue(ColorUtils.calculateContrast(skip.getCurrentTextColor(), panel) > 4.5);
        AppRun.touch(choice.findViewById(R.id.snackbar_action_button));
        Intent paywall = shadowOf(choice).getNextStartedActivity();
        assertEquals(BillingActivityNew.class.getName(), paywall.getComponent().getClassName());

        // Raising the session family's standard reading minutes to 9999 is enough to lift the
        // lock, so the same tap now starts the buddy choice.
        SessionState.instance.getLicenseUser().setStandardReadingMins(9999);
        choice.findViewById(R.id.icon_left).performClick();
        assertEquals(BuddySelectionActivity.class.getName(), startedBy(choice));
    }

    @Test
    public void aChildIsRenamedFromTheDashboard() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity details = childDetails();
        assertTrue(String.valueOf(details), details instanceof UserDetailsActivity);
        TextView name = details.findViewById(R.id.user_details_input_field);
        assertEquals("Ana", name.getText().toString());

        name.setText("Anabel");
        // The header icon saves the child; the screen finishes once the save is done, polled for
        // up to five seconds.
        details.findViewById(R.id.header_view).findViewById(R.id.kobi_header_icon).performClick();
        assertTrue(AppRun.waitUntil(details::isFinishing, 5000));
        // The name is read back from Firestore rather than from the session, so the check proves
        // it was stored.
        assertEquals("Anabel", storedChild(family, SessionState.instance.getSelectedUser().getDocumentId()).getName());
    }

    @Test
    public void anEmptyOrTooLongNameIsRefused() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity details = childDetails();
        String id = SessionState.instance.getSelectedUser().getDocumentId();
        TextView name = details.findViewById(R.id.user_details_input_field);
        View save = details.findViewById(R.id.header_view).findViewById(R.id.kobi_header_icon);

        // A name of spaces alone is refused as missing, so the input is trimmed before the check.
        name.setText("  ");
        save.performClick();
        AppRun.settle();
        assertTrue(AppRun.visibleTexts(details).contains(details.getString(R.string.tfeFieldRequired)));
        // Runs three seconds of delayed main-thread work, so the first refusal does not linger
        // into the next check.
        idleFor(3000);
        // "Anastasia Marija" has 16 characters and is refused, while "Anastasia Mari" has 14 and
        // is accepted, so the length limit lies at 14 or 15.
        name.setText("Anastasia Marija");
        save.performClick();
        AppRun.settle();
        assertTrue(AppRun.visibleTexts(details).contains(details.getString(R.string.tfeUserSettingsUsernameTooLong)));
        name.setText("Anastasia Mari");
        save.performClick();
        assertTrue(AppRun.waitUntil(details::isFinishing, 5000));
        assertEquals("Anastasia Mari", storedChild(family, id).getName());
    }

    @Test
    public void aChildGetsANewBuddyOrIsArchivedAfterAConfirm() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity details = childDetails();
        String id = SessionState.instance.getSelectedUser().getDocumentId();

        // The action button opens the buddy dialog, which is found by its fragment tag
        // "changeBuddy".
        details.findViewById(R.id.user_details_action_button).performClick();
        AppRun.settle();
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) details).getSupportFragmentManager().findFragmentByTag("changeBuddy");
        RecyclerView carousel = dialog.requireView().findViewById(R.id.buddy_dialog_list);
        List<ThemeUtils> themes = ThemeUtils.loadThemes(details);
        View other = null;
        int buddy = -1;
        // Adapter positions can run past the theme count, so the modulo maps each one back to a
        // theme; with four themes, position 6 maps to themes.get(2). The first item laid out whose
        // theme id is not 1 is picked.
        for (int i = 0; i < carousel.getChildCount() && other == null; i++) {
            View item = carousel.getChildAt(i);
            int theme = themes.get(carousel.getChildAdapterPosition(item) % themes.size()).id;
            // The child was signed up with 1 as its last argument, so any other theme id means a
            // different buddy.
            if (theme != 1) {
                other = item;
                buddy = theme;
            }
        }
        other.findViewById(R.id.buddyImage).performClick();
        // Copied into a local that is never reassigned, so the lambda below can use it.
        int chosen = buddy;
        assertTrue(AppRun.waitUntil(() -> storedBuddy(family, id) == chosen, 5000));
        // A buddy change saves the child but leaves the details screen open.
        assertFalse(details.isFinishing());

        // close_image archives the child only after the confirm dialog is accepted.
        details.findViewById(R.id.close_image).performClick();
        AppRun.settle();
        DialogFragment confirm = (DialogFragment) ((AppCompatActivity) details).getSupportFragmentManager().findFragmentByTag("NOTIFICATION_CONFIRM_CANCEL_TAG");
        confirm.requireView().findViewById(R.id.notification_confirmcancel_confirm).performClick();
        assertEquals(LicenseUserDashboardActivity.class.getName(), startedBy(details));
        assertTrue(storedChild(family, id).getArchived());
        // Archiving also clears the selected child from the session.
        assertNull(SessionState.instance.getSelectedUser());
    }

    @Test
    public void theTesterScreenOpensFromTheDashboardOnlyWithTheTesterFlagAndEditsTheAllowance() throws Exception {
        Family.signUp("ana@example.com", "secret1", "Ana", 1);
        Activity home = home();
        home.findViewById(R.id.next_button).performClick();
        Activity dashboard = AppRun.next(home);
        View title = dashboard.findViewById(R.id.header_view).findViewById(R.id.kobi_header_text);
        title.performClick();
        AppRun.settle();
        // Without the tester flag, tapping the dashboard title starts nothing.
        assertNull(shadowOf(dashboard).peekNextStartedActivity());

        Activity settings = openSettings(home);
        TextView version = settings.findViewById(R.id.settings_extra_text);
        // Five taps on the version text turn the tester flag on, which shows as the "(S) " prefix.
        for (int i = 0; i < 5; i++) version.performClick();
        assertTrue(version.getText().toString().startsWith("(S) "));

        // The dashboard is still alive, and the same title tap now opens the tester screen.
        title.performClick();
        Activity tester = AppRun.next(dashboard);
        assertTrue(String.valueOf(tester), tester instanceof DebugActivity);
        List<String> texts = AppRun.visibleTexts(tester);
        // A new family shows zero reading time, no purchase SKU, an empty status and a target of
        // 30.
        assertTrue(texts.toString(), texts.contains("Reading time: 0s (0min : 0s)"));
        assertTrue(texts.contains("Purchase SKU: N/A"));
        assertTrue(texts.contains("User status: "));
        assertEquals("30", ((TextView) tester.findViewById(R.id.box_target)).getText().toString());
        // The unfinished-books limit left empty is refused with the reason.
        tester.findViewById(R.id.button_right_roll).performClick();
        // The toast carries the NumberFormatException message from parsing the empty field.
        assertEquals("For input string: \"\"", ShadowToast.getTextOfLatestToast());

        ((TextView) tester.findViewById(R.id.box_target)).setText("45");
        tester.findViewById(R.id.button_engage).performClick();
        // The new allowance lands on the session's licence user, and the tester screen closes
        // itself.
        assertEquals(45, SessionState.instance.getLicenseUser().getStandardReadingMins());
        assertTrue(tester.isFinishing());
    }

    @Test
    public void theTesterScreenRemovesAPromoCode() throws Exception {
        LicenseUserModel family = Family.signUp("ana@example.com", "secret1", "Ana", 1);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Lists the code as valid in global_vars and gives it to the family's document, so the
        // tester screen reports the status as CODE.
        db.collection("global_vars").document("promo_codes").set(Map.of("valid_codes", List.of("KOBI-TEST"), "expired_codes", List.of()));
        db.collection("license users").document(family.getDocumentId()).update("promo_code", "KOBI-TEST");
        Activity tester = tester(home());
        assertEquals("User status: CODE", ((TextView) tester.findViewById(R.id.debugStatusTextView)).getText().toString());

        tester.findViewById(R.id.button14).performClick();
        // The remove button hides itself once the removal is done, which serves as the signal that
        // the work has finished.
        assertTrue(AppRun.waitUntil(() -> tester.findViewById(R.id.button14).getVisibility() == View.GONE, 5000));
        assertEquals("User status: ", ((TextView) tester.findViewById(R.id.debugStatusTextView)).getText().toString());
        // Removal leaves an empty string, not null, both in the stored document and in the
        // session.
        assertEquals("", family(family).getPromoCode());
        assertEquals("", SessionState.instance.getLicenseUser().getPromoCode());
    }

    // --- helpers

    /** The signed-up family's app from its start to the licence home. */
    static Activity home() throws Exception {
        // With a family signed up, the first activity started after launch is expected to be the
        // licence home.
        return AppRun.next(AppRun.launch());
    }

    /** From the app's start to the settings, through the licence home's prompt. */
    static Activity settings() throws Exception {
        return openSettings(home());
    }

    /**
     * Solves the sum prompt and returns the activity started next, which is the settings; the
     * break keeps it to a single click.
     */
    static Activity openSettings(Activity home) {
        home.findViewById(R.id.image_close).performClick();
        ViewGroup prompt = home.getWindow().getDecorView().findViewWithTag("settings");
        int sum = sumAsked(prompt);
        for (Button b : buttonsIn(prompt)) {
            if (Integer.parseInt(b.getText().toString()) == sum) {
                b.performClick();
                break;
            }
        }
        return AppRun.next(home);
    }

    /** From the licence home: the tester flag set in the settings, the dashboard's title opens the tester screen. */
    static Activity tester(Activity home) {
        Activity settings = openSettings(home);
        for (int i = 0; i < 5; i++) settings.findViewById(R.id.settings_extra_text).performClick();
        // The settings were started from home, so home is still there, and its next button leads
        // on to the dashboard.
        home.findViewById(R.id.next_button).performClick();
        Activity dashboard = AppRun.next(home);
        dashboard.findViewById(R.id.header_view).findViewById(R.id.kobi_header_text).performClick();
        return AppRun.next(dashboard);
    }

    /** The signed-up family's app, from the start through the licence home and dashboard to the child's details. */
    static Activity childDetails() throws Exception {
        Activity home = home();
        home.findViewById(R.id.next_button).performClick();
        Activity dashboard = AppRun.next(home);
        assertTrue(String.valueOf(dashboard), dashboard instanceof DashboardActivity);
        dashboard.findViewById(R.id.header_view).findViewById(R.id.kobi_header_icon).performClick();
        return AppRun.next(dashboard);
    }

    /**
     * Reads the family's stored licence-user document, waiting up to five seconds for the read
     * task.
     */
    private static LicenseUserModel family(LicenseUserModel family) {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("license users").document(family.getDocumentId()).get();
        assertTrue(AppRun.waitUntil(read::isComplete, 5000));
        return read.getResult().toObject(LicenseUserModel.class);
    }

    /**
     * storedChild throws a checked exception, so it is wrapped here to be callable inside the
     * waitUntil lambda.
     */
    private static int storedBuddy(LicenseUserModel family, String childId) {
        try {
            return storedChild(family, childId).getBuddyIndex();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a child's document under the family's "local users" subcollection in Firestore.
     */
    static LocalUserModel storedChild(LicenseUserModel family, String childId) throws Exception {
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().collection("license users")
                .document(family.getDocumentId()).collection("local users").document(childId).get();
        assertTrue(AppRun.waitUntil(read::isComplete, 5000));
        return read.getResult().toObject(LocalUserModel.class);
    }

    /**
     * Waits for a started intent and then consumes it, so successive calls see successive starts;
     * it fails with "nothing started" after five seconds.
     */
    static String startedBy(Activity activity) {
        assertTrue("nothing started", AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<Button> buttonsIn(View view) {
        List<Button> found = new ArrayList<>();
        collect(view, Button.class, found);
        return found;
    }

    /**
     * Takes the first text ending in " = ?"; for example, "3 + 4 = ?" splits into "3" and "4" and
     * gives 7. It fails if no such text is shown.
     */
    private static int sumAsked(View prompt) {
        List<TextView> texts = new ArrayList<>();
        collect(prompt, TextView.class, texts);
        for (TextView t : texts) {
            String s = t.getText().toString();
            if (s.endsWith(" = ?")) {
                // The plus sign is escaped because split takes a regular expression.
                String[] parts = s.replace(" = ?", "").split(" \\+ ");
                return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
            }
        }
        throw new AssertionError("no sum shown");
    }

    /**
     * Walks the view tree depth-first, parent before children. Button extends TextView, so when
     * TextViews are collected the buttons are skipped, which keeps the answer labels from being
     * taken for the question.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && !(type == TextView.class && view instanceof Button)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, out);
        }
    }
}
