/*
 * Checks the app's launch for a fresh install. AppRun.launch must land on SplashNewActivity, show
 * the English splash question and make the first option button visible. The first test taps that
 * button and expects BuddySelectionActivity with the first_run extra set. The second test repeats
 * the launch check with the use_legacy_book_db Remote Config value forced to "true".
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.binding.ReelBinding;
import si.alvovel.kobi.kobi.activities.BuddySelectionActivity;
import si.alvovel.kobi.kobi.activities.SplashNewActivity;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void freshInstall() {
        AppRun.resetServices();
    }

    @After
    public void restore() {
        // Clears the use_legacy_book_db override, so the value forced in the second test doesn't
        // carry into later tests.
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", null);
    }

    @Test
    public void launcherShowsTheSplashQuestionAndRoutesANewUserToTheBuddyChoice() throws Exception {
        Activity activity = AppRun.launch();
        assertTrue(activity instanceof SplashNewActivity);
        ReelBinding binding = ((SplashNewActivity) activity).binding;
        assertEquals(RemoteConfigService.INSTANCE.getSplashQuestion("en"), binding.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, binding.optionButton1.getVisibility());

        binding.optionButton1.performClick();

        // getNextStartedActivity takes the intent the splash started on the tap. The first_run
        // extra must be true, because it reads as false when missing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuddySelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first_run", false));
    }

    // The web library that can't be reached (nothing answers here) does not hold the splash up.
    @Test
    public void theSplashGoesOnWhenTheWebLibraryCannotBeReached() throws Exception {
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", "true");
        Activity activity = AppRun.launch();
        ReelBinding binding = ((SplashNewActivity) activity).binding;
        assertEquals(RemoteConfigService.INSTANCE.getSplashQuestion("en"), binding.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, binding.optionButton1.getVisibility());
    }
}
