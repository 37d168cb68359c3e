/*
 * Drives the whole app under Robolectric: resetServices clears backend state, launch and next
 * build activities as the system would, and settle, waitUntil and the tap helpers step the main
 * looper while checking background threads by name. Everything runs on the test thread, and the
 * main looper advances only inside these helpers, so a test must call one of them before it looks
 * at the results of app work.
 */
package si.alvovel.kobi.kobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.functions.FirebaseFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.firestore.AnalyticsTracker;
import app.firestore.OnlineLibrary2;
import app.model.SessionState;

/** Test helper: starts the app as the launcher does and waits for its background work. */
public final class AppRun {
    private AppRun() {}

    /**
     * Empties the stand-ins' stores, so each test starts as a fresh install, and points the web
     * services the app calls (MailerLite, the library's JSON API) at this machine, where nothing
     * answers unless a test serves them.
     */
    public static void resetServices() {
        // Call before launch, so the app's requests made from the start go to these bases.
        AnalyticsTracker.mailerLiteBaseUrl = "http://localhost:9/";
        OnlineLibrary2.INSTANCE.setBaseUrl("http://localhost:9/");
        FirebaseFirestore.resetForTests();
        FirebaseAuth.resetForTests();
        BillingClient.resetForTests();
        FirebaseFunctions.setUnavailableForTests(false);
        // No license user carries over from a previous test.
        SessionState.instance.setLicenseUser(null);
    }

    /** Starts the activity that the manifest names as the launcher, and lets it settle. */
    public static Activity launch() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package manager resolves the manifest's launcher entry; an app without one yields
        // null here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() moves the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until the app is quiet: nothing due on it and none of the app's
     * background threads (coroutines, HTTP) running, for a while (at most 15 s).
     */
    public static void settle() {
        // A condition that is never true makes waitUntil run the full 200 ms, giving started work
        // time to begin.
        waitUntil(() -> false, 200);
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        // Four checks in a row with no busy worker end the wait, and any busy check resets the
        // count. E.g. quiet, quiet, busy, then four quiet checks ends after seven slices of at
        // least 30 ms.
        while (quiet < 4 && System.currentTimeMillis() < end) {
            waitUntil(() -> false, 30);
            quiet = backgroundBusy() ? 0 : quiet + 1;
        }
    }

    private static boolean backgroundBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            boolean appWorker = name.startsWith("DefaultDispatcher-worker") || name.startsWith("Volley")
                    || (name.startsWith("OkHttp") && !name.contains("TaskRunner"));
            // Only running threads count; a pool thread waiting for work is in WAITING or
            // TIMED_WAITING and reads as quiet.
            if (appWorker && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Idling runs every main-looper task due now, including those posted by background
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last idle and check after the deadline catches work that finished during the final
        // sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Starts, as Android would, the activity that the given one starts next (waiting up to 5 s for
     * it), lets it settle and returns it; null when none is started.
     */
    public static Activity next(Activity from) {
        // peek leaves the intent in place; getNext below takes it, so a second call looks at the
        // following start.
        if (!waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000)) return null;
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        settle();
        return activity;
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the whole view stands on its window with a size: attached, visible and not clipped
     * by a parent (a view covered by a sibling is caught by {@link #touch}).
     */
    public static boolean shown(View view) {
        Rect onScreen = new Rect();
        // getGlobalVisibleRect gives the visible part; equal width and height mean nothing of the
        // view is clipped.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(onScreen)
                && onScreen.width() == view.getWidth() && onScreen.height() == view.getHeight();
    }

    /**
     * A finger's tap at the view's centre, as a device delivers it: a real down and up given to
     * its window's root, so whatever lies on top at that point gets it. Lets the app settle.
     */
    public static void touch(View view) {
        press(view);
        settle();
    }

    /** The same tap, without waiting for the app: what it starts is still under way. */
    public static void press(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates, the frame that the root view's touch dispatch uses.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and the up comes 50 ms later, which reads as a tap
        // rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't VISIBLE hides its whole subtree, so none of its children are
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out; a visible but zero-size view still counts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first in child order, so a parent's text comes before its children's.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
