/*
 * Lets the user pick a buddy from a snapping carousel, then opens SelectNameActivity with the
 * chosen position and the first_run flag. onCreate inflates the binding, logs a screen view and
 * reads first_run before setupViews wires the back and hint buttons and builds the list. A
 * language-specific voice prompt plays on every resume and on every tap of the hint button. The
 * chosen index is also saved to preferences, and the tapped view, when present, becomes a shared
 * element of the transition.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.jvm.internal.Intrinsics;

import app.model.SessionState;
import app.model.UserProfile;

import app.ui.binding.RecyclerScreenBinding;

import app.firestore.AnalyticsTracker;
import app.firestore.AudioPlayer;

import app.ui.adapters.CarouselAdapter;

import app.ui.LocaleHelper;
import app.ui.ContentUtils;
import app.ui.TransitionUtils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.ArrayList;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public final class BuddySelectionActivity extends MyActivityWrapper implements CarouselAdapter.ItemClickListener {

    /**
     * Set in onCreate. Every later read re-checks it and throws Kotlin's uninitialized-property
     * exception if it is null.
     */
    private RecyclerScreenBinding binding;
    /**
     * Read from the first_run extra, false when absent, and passed on unchanged to
     * SelectNameActivity.
     */
    private boolean firstRun;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        RecyclerScreenBinding inflate = RecyclerScreenBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());

        AnalyticsTracker.tracker.logStringEvent(this, "user_flow", "buddy_screen_view", "buddy_screen_view");

        this.firstRun = getIntent().getBooleanExtra("first_run", false);

        setupViews();
    }

    /**
     * A null manager means nothing scrolls. setupViews passes null when the list does not use a
     * LinearLayoutManager.
     */
    private final void scrollToPositionSmooth(LinearLayoutManager layoutManager, int position) {
        if (layoutManager != null) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {

                // snap the target item to the start of the list
                @Override
                protected int getHorizontalSnapPreference() {
                    return -1;
                }
            };
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    @Override
    protected void onResume() {
        // The hint plays on every resume, including when returning from SelectNameActivity.
        super.onResume();
        showLocalizedHint();
    }

    private final void setupViews() {
        RecyclerScreenBinding recyclerScreenBinding = this.binding;
        if (recyclerScreenBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recyclerScreenBinding = null;
        }
        final BuddySelectionActivity buddySelectionActivity = this;
        // The first image acts as the back button. It is made invisible below when there are no
        // local users.
        recyclerScreenBinding.firstImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackClicked(buddySelectionActivity, view);
            }
        });
        RecyclerScreenBinding recyclerScreenBinding2 = this.binding;
        if (recyclerScreenBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recyclerScreenBinding2 = null;
        }
        recyclerScreenBinding2.secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onLanguageHintClicked(buddySelectionActivity, view);
            }
        });
        // Spanish gets a different hint drawable. Every other language keeps the one from the
        // layout.
        if (Intrinsics.areEqual(LocaleHelper.getLanguage(this), "es")) {
            RecyclerScreenBinding recyclerScreenBinding3 = this.binding;
            if (recyclerScreenBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recyclerScreenBinding3 = null;
            }
            recyclerScreenBinding3.secondImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.header_ic_hint_center));
        }
        LicenseUserModel model = SessionState.instance.getLicenseUser();
        ArrayList<UserProfile> localUsers;
        // Falls back to an empty list when there is no license user or it has no local users, so
        // the check below needs no null test.
        if (model == null || (localUsers = model.getLocalUsers()) == null) {
            localUsers = new ArrayList<>();
        }

        if (localUsers.isEmpty()) {
            RecyclerScreenBinding recyclerScreenBinding4 = this.binding;
            if (recyclerScreenBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                recyclerScreenBinding4 = null;
            }
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            recyclerScreenBinding4.firstImage.setVisibility(View.INVISIBLE);
        }
        RecyclerScreenBinding recyclerScreenBinding5 = this.binding;
        if (recyclerScreenBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recyclerScreenBinding5 = null;
        }
        // Uses whatever layout manager the list already has, since none is set here. The jump to
        // 1073741823 happens before the adapter is attached.
        RecyclerView.LayoutManager layoutManager = recyclerScreenBinding5.list.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(1073741823);
        }
        RecyclerScreenBinding recyclerScreenBinding6 = this.binding;
        if (recyclerScreenBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recyclerScreenBinding6 = null;
        }
        // This activity is both the context and the click listener of the carousel adapter.
        recyclerScreenBinding6.list.setAdapter(new CarouselAdapter(this, this));
        SnapHelper snapHelper = new LinearSnapHelper();
        RecyclerScreenBinding recyclerScreenBinding7 = this.binding;
        if (recyclerScreenBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            recyclerScreenBinding7 = null;
        }
        // The snap helper makes a fling settle on a single item.
        snapHelper.attachToRecyclerView(recyclerScreenBinding7.list);
        // Targets 1073741828, five positions past the jump, and snaps that item to the start.
        // Without a LinearLayoutManager nothing scrolls.
        scrollToPositionSmooth(layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null, 1073741828);
    }

    @Override
    public void onClick(int position, View v) {
        Log.d("mydebug", "Buddy index selected: " + position);
        Intent intent = new Intent(this, SelectNameActivity.class);
        intent.putExtra("buddy_index", position);
        intent.putExtra("first_run", this.firstRun);
        AudioPlayer.companion.stopPlayer();
        ContentUtils.putIntPref(this, "sharedPrefs", "firstRunBuddyIndex", position);

        // With a view, that view is the shared element "buddy_image" in a scene transition.
        // Without one, the activity starts plainly.
        if (v != null) {
            Pair<View, String> sharedElement = Pair.create(v, "buddy_image");
            Intrinsics.checkNotNullExpressionValue(sharedElement, "create(v, \"buddy_image\")");
            ActivityOptionsCompat makeSceneTransitionAnimation = ActivityOptionsCompat.makeSceneTransitionAnimation(this, sharedElement);
            Intrinsics.checkNotNullExpressionValue(makeSceneTransitionAnimation, "makeSceneTransitionAnimation(this, p1)");
            startActivity(intent, makeSceneTransitionAnimation.toBundle());
        } else {
            startActivity(intent);
        }
    }

    private final void closeWithSlide() {
        // Finishes first, then overrides the exit animation with a slide to the right.
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_RIGHT);
    }

    private final void showLocalizedHint() {
        String language = LocaleHelper.getLanguage(this);
        // A null language plays nothing. Of all languages, only en, nl, es and sl have a prompt,
        // and any other code also falls through silently.
        if (language == null) {
            return;
        }
        switch (language) {
            case "en":
                AudioPlayer.companion.playSound(this, R.raw.kobi_buddy_in_english, 0L, false);
                break;
            case "nl":
                AudioPlayer.companion.playSound(this, R.raw.kobi_buddy_in_dutch, 0L, false);
                break;
            case "es":
                AudioPlayer.companion.playSound(this, R.raw.kobi_buddy_in_spanish, 0L, false);
                break;
            case "sl":
                AudioPlayer.companion.playSound(this, R.raw.kobi_buddy_in_slovenian, 0L, false);
                break;
        }
    }

    private static void onBackClicked(BuddySelectionActivity this$0, View view) {
        // Back button handler. It closes this screen with a slide.
        this$0.closeWithSlide();
    }

    private static void onLanguageHintClicked(BuddySelectionActivity this$0, View view) {
        // Hint button handler. It replays the voice prompt for the current language.
        this$0.showLocalizedHint();
    }
}
