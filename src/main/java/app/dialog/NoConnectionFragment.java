/*
 * A no-connection dialog whose only button closes it. Closing the dialog, by the button or any
 * other dismissal that reaches onDismiss, reports the stored tag to the hosting activity so it can
 * retry the operation that tag names.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public class NoConnectionFragment extends NotificationDialogBase {

    public interface NoConnectionDelegate {

        void onRetryRequested(String tag);
    }

    NoConnectionDelegate delegate;
    /**
     * Starts as ""; once the argument is read it holds whatever was passed to newInstance,
     * including null.
     */
    String tag = "";

    private void bindViews(final View root) {
        final Button retryButton = root.findViewById(R.id.notification_confirmcancel_confirm);
        retryButton.setOnClickListener(this::onRetryClicked);
    }

    /**
     * Only dismisses; the retry request is sent from onDismiss.
     */
    private void onRetryClicked(final View view) {
        dismiss();
    }

    public static NoConnectionFragment newInstance(final String tag) {
        final NoConnectionFragment fragment = new NoConnectionFragment();
        final Bundle args = new Bundle();
        args.putString("NO_CONNECTION_TAG", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        final View root = inflater.inflate(R.layout.fragment_notification_noconnection, container, false);

        if (getArguments() != null) {
            tag = getArguments().getString("NO_CONNECTION_TAG");
        }

        // A failed cast is only logged; the button still works and dismissing then reports
        // nothing.
        try {
            delegate = (NoConnectionDelegate) getActivity();
        }
        catch (final ClassCastException exception) {
            Log.e(
                "mydebug",
                "Activity that called this NotificationNoConnectionFragment does not " +
                    "implement NoConnectionDelegate!"
            );
        }

        bindViews(root);
        return root;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Runs on every dismissal that reaches this method, so the retry is not tied to the
        // button.
        super.onDismiss(dialog);
        final NoConnectionDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onRetryRequested(tag);
        }
    }
}
