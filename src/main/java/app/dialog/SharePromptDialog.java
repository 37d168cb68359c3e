/*
 * Dialog that invites the user to share the app: it shows the selected user's avatar and a button
 * that opens the system share chooser with a fixed link, then logs the share to analytics. The
 * view binding exists only between onCreateView and onDestroyView, and getBinding fails fast
 * outside that window. Instances come from Companion.newInstance, which attaches empty arguments
 * and a result key.
 */
package app.dialog;

import app.firestore.AnalyticsTracker;

import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;

import app.ui.binding.ImageTextBinding;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Objects;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class SharePromptDialog extends NotificationDialogBase {
    /**
     * The only way to create a dialog through Factory, since its constructor is private.
     */
    public static final Factory Companion = new Factory();
    private ImageTextBinding binding;

    private final ImageTextBinding getBinding() {
        ImageTextBinding imageTextBinding = this.binding;
        // Throws NullPointerException if called before onCreateView sets the binding or after
        // onDestroyView clears it.
        Objects.requireNonNull(imageTextBinding);
        return imageTextBinding;
    }

    private static final void onShareClick(SharePromptDialog sharePromptDialog, View view) {
        sharePromptDialog.shareApp();
    }

    /**
     * Builds an ACTION_SEND plain-text intent with the link as its body and the localized subject,
     * shows it through a chooser with no title, then logs a user_action event.
     */
    private final void shareApp() {
        String subject = getResources().getString(R.string.txtSettingsShareSubject);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", "https://share.reading-app.example/happy-reading");
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, (CharSequence) null));
        AnalyticsTracker.tracker.logStringEvent(getContext(),
                "user_action",
                "app_shared",
                "app_shared");
    }

    public final void setupViews() {
        getBinding().button.setOnClickListener(view -> onShareClick(SharePromptDialog.this, view));
        UserProfile selectedUser = SessionState.instance.getSelectedUser();
        // With no selected user the avatar falls back to index 0.
        int buddyIndex = selectedUser != null ? selectedUser.getBuddyIndex() : 0;
        ImageView imageView = getBinding().icon;
        imageView.setImageDrawable(ThemeUtils.getAvatarDrawable(getContext(),
                buddyIndex,
                ThemeUtils.AvatarStyle.SMALL_ROUND));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {
        this.binding = ImageTextBinding.inflate(layoutInflater, viewGroup, false);
        ConstraintLayout root = getBinding().getRoot();
        // setupViews reads the binding, so it must run after the binding is assigned.
        setupViews();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the fragment no longer references the destroyed views.
        this.binding = null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public static final class Factory {
        private Factory() {
        }

        public final SharePromptDialog newInstance() {
            Bundle bundle = new Bundle();
            SharePromptDialog notificationSharePrompt = new SharePromptDialog();
            notificationSharePrompt.setArguments(bundle);
            // Tags the dialog with the share_prompt_notification result key.
            notificationSharePrompt.setResultKey("share_prompt_notification");
            return notificationSharePrompt;
        }
    }
}
