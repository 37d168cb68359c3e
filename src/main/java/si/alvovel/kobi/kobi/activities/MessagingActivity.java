/*
 * Screen with one switch that drives the license user's report_unsubscribed flag in Firestore. The
 * switch shows the inverse of that flag. Each change writes the flag to the user's document and
 * locks the switch until the write ends. On success, FlagUpdateCallback updates the session copy
 * and unlocks the switch; on failure, the switch is only unlocked. Header callbacks close the
 * screen with a slide transition or open the purchase screen.
 */
package si.alvovel.kobi.kobi.activities;

import app.model.SessionState;

import app.firestore.PurchaseStatus;

import app.ui.TransitionUtils;

import app.ui.binding.SettingsRowBinding;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.custom_views.KobiHeaderView;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public final class MessagingActivity extends MyActivityWrapper implements KobiHeaderView.HeaderDelegate {

    private SettingsRowBinding binding;

    /**
     * Static accessor so FlagUpdateCallback can reach the private binding to unlock the toggle.
     */
    public static final SettingsRowBinding getBinding(MessagingActivity activity) {
        return activity.binding;
    }

    /**
     * Closes the screen with a slide-right transition; both the header's left icon and the system
     * back button use it.
     */
    private final void finishWithSlide() {
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_RIGHT);
    }

    private final void setupViews() {
        binding.header.setDelegate(this);
        // Tapping the row's title flips the switch, which fires the same change listener as
        // touching the switch itself.
        binding.titleText.setOnClickListener(view -> MessagingActivity.toggleSwitch(MessagingActivity.this, view));
        LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
        if (licenseUser != null) {
            // Checked means subscribed, so the stored unsubscribed flag is negated. This runs
            // before the listener is attached, so setting the initial state triggers no Firestore
            // write.
            binding.toggle.setChecked(!licenseUser.getReportUnsubscribed());
        }
        binding.toggle.setOnCheckedChangeListener((button, checked) -> MessagingActivity.onReportSwitchChanged(MessagingActivity.this, button, checked));
    }

    private static final void toggleSwitch(MessagingActivity activity, View view) {
        activity.binding.toggle.setChecked(!activity.binding.toggle.isChecked());
    }

    private static final void onReportSwitchChanged(MessagingActivity activity, CompoundButton button, boolean checked) {
        activity.updateReportFlag();
    }

    private final void updateReportFlag() {
        LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
        // Checked gives unsubscribed = false and unchecked gives true.
        boolean unsubscribed = !binding.toggle.isChecked();
        // Locked during the write so a second tap cannot start an overlapping update; the success
        // or failure handler unlocks it.
        binding.toggle.setClickable(false);
        binding.toggle.setFocusable(false);
        if (licenseUser != null) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Intrinsics.checkNotNullExpressionValue(firestore, "getInstance()");
            DocumentReference doc = firestore.collection("license users")
                    .document(licenseUser.getDocumentId());
            // Only the report_unsubscribed field of the user's document in the "license users"
            // collection is changed.
            Task<Void> updateTask = doc.update("report_unsubscribed", unsubscribed);
            // The callback captures the value being written, so the session copy receives that
            // same value even if the switch moves again before the write finishes.
            Function1<Object, Unit> onSuccessActions = new FlagUpdateCallback(unsubscribed, this);
            updateTask.addOnSuccessListener(result -> MessagingActivity.handleUpdateSuccess(onSuccessActions, result))
                    .addOnFailureListener(exception -> MessagingActivity.onUpdateFailed(MessagingActivity.this, exception));
        }
    }

    private static final void handleUpdateSuccess(Function1 function1, Object result) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        function1.invoke(result);
    }

    /**
     * Only logs and unlocks the switch; the session's license user keeps its previous flag.
     */
    private static final void onUpdateFailed(MessagingActivity activity, Exception exception) {
        Intrinsics.checkNotNullParameter(exception, "it");
        Log.d("myfirestore", "Messaging Activity: Flags failed to update.");
        activity.binding.toggle.setClickable(true);
        activity.binding.toggle.setFocusable(true);
    }

    @Override
    public void onRightIconClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onRightIconClicked(this);
    }

    @Override
    public void onTitleClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onTitleClicked(this);
    }

    @Override
    public void onLeftIconClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onLeftIconClicked(this);
        this.finishWithSlide();
    }

    @Override
    public void onBackPressed() {
        this.finishWithSlide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsRowBinding settingsRowBinding = SettingsRowBinding.inflate(this.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(settingsRowBinding, "inflate(layoutInflater)");
        this.binding = settingsRowBinding;
        if (settingsRowBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            settingsRowBinding = null;
        }
        this.setContentView(settingsRowBinding.getRoot());
        this.setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume with whether reading is allowed, so a purchase status that
        // changed while this screen was hidden is shown on return.
        binding.header.refresh(!PurchaseStatus.instance.isReadingBlocked());
    }

    @Override
    public void onButtonClicked() {
        KobiHeaderView.HeaderDelegate.DelegateDefaults.onButtonClicked(this);
        // Opens BillingActivityNew on top with a cross-fade; this screen is not finished and stays
        // in the back stack.
        Intent openPurchaseScreen = new Intent(MessagingActivity.this, BillingActivityNew.class);
        startActivity(openPurchaseScreen);
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.CROSS_FADE);
    }
}
