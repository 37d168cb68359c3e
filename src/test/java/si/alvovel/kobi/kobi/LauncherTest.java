/*
 * Uses Robolectric to check that the launcher opens the splash screen with the remote-config
 * splash question and a visible first option, and that tapping that option starts the buddy choice
 * marked as a first run. Two more cases check that the splash still reaches that state when the
 * web library is switched on but cannot be reached, and when the library cache file is truncated.
 * Services are reset before each test, and the legacy-library flag is cleared after each one.
 */
package si.alvovel.kobi.kobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.binding.ReelBinding;
import si.alvovel.kobi.kobi.activities.BuddySelectionActivity;
import si.alvovel.kobi.kobi.activities.SplashNewActivity;
import si.alvovel.kobi.kobi.data_objects.online_library.OnlineLibraryMetadataModel;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Before
    public void freshInstall() {
        // Each case starts as a fresh install, so no session or service state carries over from
        // the previous test.
        AppRun.resetServices();
    }

    @After
    public void restore() {
        // Drops the override that some tests set, so later tests read the default flag value
        // again.
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", null);
    }

    @Test
    public void launcherShowsTheSplashQuestionAndRoutesANewUserToTheBuddyChoice() throws Exception {
        Activity activity = AppRun.launch();
        assertTrue(activity instanceof SplashNewActivity);
        ReelBinding binding = ((SplashNewActivity) activity).binding;
        // The expected text comes from the same service the screen uses, so the check holds
        // whatever question is configured for "en".
        assertEquals(RemoteConfigService.INSTANCE.getSplashQuestion("en"), binding.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, binding.optionButton1.getVisibility());

        binding.optionButton1.performClick();

        // getNextStartedActivity consumes the recorded intent, so it is read once and kept.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuddySelectionActivity.class.getName(), next.getComponent().getClassName());
        // With false as the default, the assertion passes only if the extra is present and true.
        assertTrue(next.getBooleanExtra("first_run", false));
    }

    // The web library that can't be reached (nothing answers here) does not hold the splash up.
    @Test
    public void theSplashGoesOnWhenTheWebLibraryCannotBeReached() throws Exception {
        // The override lasts for this test only, because restore() clears it.
        FirebaseRemoteConfig.setForTests("use_legacy_book_db", "true");
        Activity activity = AppRun.launch();
        ReelBinding binding = ((SplashNewActivity) activity).binding;
        assertEquals(RemoteConfigService.INSTANCE.getSplashQuestion("en"), binding.subtitleText.getText().toString());
        assertEquals(View.VISIBLE, binding.optionButton1.getVisibility());
    }

    // A library cache cut short (the app stopped while writing it) counts as none; the splash goes on.
    @Test
    public void theSplashGoesOnOverALibraryCacheCutShort() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseFirestore.getInstance().collection("library").document("metadata").set(new OnlineLibraryMetadataModel(1, 1));
        // Stores books version 1 next to remote metadata built from 1s, which sets up the file
        // below as the library's stored copy.
        app.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).edit().putInt("online_lib_version_books", 1).commit();
        try (FileOutputStream cache = app.openFileOutput("CACHE_all_main_books.json", Context.MODE_PRIVATE)) {
            // A JSON array cut off inside a string, as an interrupted write would leave it, cannot
            // be parsed.
            cache.write("[{\"title\":\"The Red".getBytes(StandardCharsets.UTF_8));
        }
        Activity activity = AppRun.launch();
        ReelBinding binding = ((SplashNewActivity) activity).binding;
        // Only the option's visibility is checked here: the splash reached its usual state despite
        // the broken cache.
        assertEquals(View.VISIBLE, binding.optionButton1.getVisibility());
    }
}
