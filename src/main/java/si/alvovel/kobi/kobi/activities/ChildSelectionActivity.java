/*
 * Shows the license user's non-archived local profiles, sorted by name, and lets one be picked to
 * open the dashboard. onCreate inflates the binding and logs a screen-view event, and onResume
 * rebuilds the list and click listeners each time the screen returns. Taps on the left image or
 * the container go through onContinueClicked, which either shows a purchase-lock snackbar, created
 * once and reused, or opens BuddySelectionActivity. The right image and the back button close the
 * screen with a slide. Picking a profile through the adapter callback stores it as the selected
 * user and opens the dashboard.
 */
package si.alvovel.kobi.kobi.activities;

import si.alvovel.kobi.kobi.R;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import app.model.SessionState;
import app.model.UserProfile;

import app.ui.binding.ContainerScreenBinding;

import app.firestore.AnalyticsTracker;
import app.firestore.PurchaseStatus;

import app.ui.adapters.BuddyAdapter;

import app.ui.widgets.ActionSnackbar;

import app.ui.BottomSpacingDecoration;
import app.ui.TransitionUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public final class ChildSelectionActivity extends MyActivityWrapper implements BuddyAdapter.BuddySelectListener {
    /**
     * Created lazily on the first tap that needs it, so later taps show the same snackbar instead
     * of building a new one.
     */
    private ActionSnackbar lockDialog;
    /**
     * Assigned in onCreate; loadLocalUsers uses it, which works because onResume always follows
     * onCreate.
     */
    private ContainerScreenBinding binding;
    /**
     * Holds the filtered and sorted profiles; its size is one input to the choice made in
     * onContinueClicked.
     */
    private ArrayList<UserProfile> localUsers = new ArrayList<>();

    /**
     * Finishing first and then overriding the transition makes the closing animation slide right;
     * both back paths use it.
     */
    private final void finishWithSlide() {
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_RIGHT);
    }

    private final void onContinueClicked() {
        // Example: with isReadingBlocked false and two listed profiles, the snackbar appears; with
        // no profiles, or with isReadingBlocked true, BuddySelectionActivity opens.
        if (!PurchaseStatus.instance.isReadingBlocked() && localUsers.size() > 0) {
            showLockDialog();
        } else {
            startActivity(new Intent(this, BuddySelectionActivity.class));
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_LEFT);
        }
    }

    private final void loadLocalUsers() {
        SessionState sessionState = SessionState.instance;
        // Without a license user, it returns before any listener or list is set up.
        if (sessionState.getLicenseUser() == null) {
            handleMissingUser();
            return;
        }
        binding.rightImage.setOnClickListener(view -> onBackClicked(ChildSelectionActivity.this, view));

        binding.leftImage.setOnClickListener(view -> onAddUserClicked(ChildSelectionActivity.this, view));
        binding.container.setOnClickListener(v -> onFooterClicked(ChildSelectionActivity.this, v));
        // Cleared because this runs on every resume; without it each return would append the same
        // profiles again.
        localUsers.clear();
        LicenseUserModel model = sessionState.getLicenseUser();
        List<UserProfile> modelUsers = model != null ? model.getLocalUsers() : null;
        // A missing profile list counts as empty, so the adapter gets no rows.
        if (modelUsers == null) modelUsers = new ArrayList<>();
        for (UserProfile user : modelUsers) {
            if (!user.isArchived()) {
                localUsers.add(user);
            }
        }
        CollectionsKt.sortWith(localUsers, UserProfile.Companion.getNameComparator());
        // The adapter gets a copy, so clearing localUsers on the next load does not change the
        // rows it is still showing.
        BuddyAdapter adapter = new BuddyAdapter(this, new ArrayList<>(localUsers));
        binding.list.setAdapter(adapter);
        int margin = (int) getResources().getDimension(2131165424);
        BottomSpacingDecoration decoration = new BottomSpacingDecoration(margin);
        // One decoration is added per load, so the one from the previous load is removed first.
        if (binding.list.getItemDecorationCount() > 0) binding.list.removeItemDecorationAt(0);
        binding.list.addItemDecoration(decoration);
    }

    /**
     * The listener targets are static and receive the activity explicitly; the left image and the
     * container both end in onContinueClicked.
     */
    private static final void onBackClicked(final ChildSelectionActivity this$0, View v) {
        this$0.finishWithSlide();
    }

    private static final void onAddUserClicked(final ChildSelectionActivity this$0, View v) {
        this$0.onContinueClicked();
    }

    private static final void onFooterClicked(final ChildSelectionActivity this$0, View v) {
        this$0.onContinueClicked();
    }

    private final void openBillingScreen() {
        // Uses the same isReadingBlocked check as onContinueClicked; when it is true, nothing
        // opens and there is no transition.
        if (!PurchaseStatus.instance.isReadingBlocked()) {
            Intent intent = new Intent(this, BillingActivityNew.class);
            intent.putExtra("came_from_the_app", true);
            startActivity(intent);
            TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
        }
    }

    private final void showLockDialog() {
        if (lockDialog == null) {
            String message = getString(2131886684);
            Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.txtPurchaseLockMessage)");
            String buttonText = getString(2131886122);
            Intrinsics.checkNotNullExpressionValue(buttonText, "getString(R.string.btnBo…ailsFragmentLockedButton)");
            String skipText = getString(2131886143);
            Intrinsics.checkNotNullExpressionValue(skipText, "getString(R.string.btnCreateAccountSkip)");
            ConstraintLayout anchor = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(anchor, "binding.rootView");
            ActionSnackbar.SnackbarType type = ActionSnackbar.SnackbarType.GOLD;
            // The primary action opens billing; the secondary action is NoOpAction, so that button
            // only lets the snackbar close.
            lockDialog = new ActionSnackbar(this, anchor, message, buttonText, skipText, type, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    openBillingScreen();
                    return Unit.INSTANCE;
                }
            }, NoOpAction.INSTANCE);
        }
        ActionSnackbar dialog = lockDialog;
        if (dialog != null) dialog.show();
    }

    @Override
    public void onBuddySelected(UserProfile localUser) {
        Intrinsics.checkNotNullParameter(localUser, "localUser");
        final SessionState sessionState = SessionState.instance;
        LicenseUserModel model = sessionState.getLicenseUser();
        // If there is no license user, nothing is stored, but the dashboard still opens.
        if (model != null) model.setSelectedUser(localUser);
        final Intent intent = new Intent(this, LicenseUserDashboardActivity.class);
        intent.putExtra("open selected child", true);
        // CLEAR_TOP means that when a dashboard is already in the task, the activities above it,
        // including this one, are removed instead of another dashboard being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        finishWithSlide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContainerScreenBinding binding = ContainerScreenBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
        this.binding = binding;
        setContentView(this.binding.getRoot());
        // Logged once per creation, not on each resume.
        AnalyticsTracker.tracker.logStringEvent(this, "user_flow", "child_sel_screen_view", "child_sel_screen_view");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up profile changes made on screens opened from this one.
        loadLocalUsers();
    }

    // Second action of the lock dialog; does nothing.
    static final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
        /**
         * A single shared instance serves as the snackbar's no-op action.
         */
        public static final NoOpAction INSTANCE = new NoOpAction();

        NoOpAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            return Unit.INSTANCE;
        }
    }
}
