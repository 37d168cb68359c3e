/*
 * A two-button confirm dialog that shows a title and reports the user's choice, together with the
 * request code, to the hosting activity. onCreateView first reads the arguments and the activity
 * delegate, then binds the title and buttons; each button notifies the delegate if there is one
 * and then dismisses.
 */
package app.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public class ConfirmCancelFragment extends NotificationDialogBase {

    public interface ConfirmCancelDelegate {

        void onConfirmed(int requestCode);

        void onCancelled(int requestCode);
    }

    /**
     * The hosting activity, cast in readArguments; it stays null when the activity is null, and a
     * failed cast leaves it unset as well.
     */
    ConfirmCancelDelegate delegate;
    String title;
    /**
     * -1 until readArguments copies the argument; a bundle without the key yields 0 instead.
     */
    int requestCode = -1;

    /**
     * Must run after readArguments so the label shows the title from the arguments.
     */
    private void bindViews(final View root) {
        final TextView titleLabel = root.findViewById(R.id.notification_confirmcancel_title);
        titleLabel.setText(title);

        final Button confirmButton = root.findViewById(R.id.notification_confirmcancel_confirm);
        confirmButton.setOnClickListener(this::onConfirmClicked);

        final Button cancelButton = root.findViewById(R.id.notification_confirmcancel_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    /**
     * The delegate is told before dismiss, and the request code lets one activity tell apart
     * several dialogs.
     */
    private void onConfirmClicked(final View view) {
        final ConfirmCancelDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onConfirmed(requestCode);
        }
        dismiss();
    }

    private void onCancelClicked(final View view) {
        final ConfirmCancelDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onCancelled(requestCode);
        }
        dismiss();
    }

    /**
     * Packs the title and request code into the arguments bundle, where readArguments reads them
     * back when the view is created.
     */
    public static ConfirmCancelFragment newInstance(final String title, final int requestCode) {
        final ConfirmCancelFragment fragment = new ConfirmCancelFragment();
        final Bundle args = new Bundle();
        args.putString("argTitle", title);
        args.putInt("argRequestCode", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the delegate from the hosting activity, then title and requestCode from the arguments.
     * On a failed cast or missing arguments it logs and dismisses, but onCreateView still goes on
     * to bind the views.
     */
    private void readArguments() {
        try {
            delegate = (ConfirmCancelDelegate) getActivity();
        }
        catch (final ClassCastException exception) {
            Log.e(
                "mydebug",
                "The activity that called this NotificationConfirmCancel does not implement " +
                    "NotificationConfirmCancelDelegate"
            );
            dismiss();
            return;
        }

        if (getArguments() != null) {
            title = getArguments().getString("argTitle");
            requestCode = getArguments().getInt("argRequestCode");
        }
        else {
            Log.e("mydebug", "Invalid arguments passed to NotificationConfirmCancel");
            dismiss();
        }
    }

    /**
     * Applies the shared notification dialog style to this dialog.
     */
    @Override
    public int getTheme() {
        return R.style.NotificationDialogStyle;
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        final View root = inflater.inflate(
            R.layout.fragment_notification_confirmcancel,
            container,
            false
        );
        readArguments();
        bindViews(root);
        return root;
    }
}
