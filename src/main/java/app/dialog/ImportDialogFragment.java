/*
 * A dialog offering three import sources that reports the one picked to the hosting activity.
 * onCreateView casts the activity to the delegate and binds one click handler per source row; each
 * handler first dismisses the dialog and then passes the matching ImportSource value to the
 * delegate.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public class ImportDialogFragment extends NotificationDialogBase {

    /**
     * One value for each of the three clickable source rows, in layout order.
     */
    public enum ImportSource {OCR, LIBRARY, FILE}

    public interface ImportDialogDelegate {

        void onSourceSelected(ImportSource source);
    }

    /**
     * The hosting activity; it stays null when there is no activity, and then clicks only dismiss.
     */
    ImportDialogDelegate delegate;

    /**
     * Row 1 maps to OCR, row 2 to LIBRARY and row 3 to FILE.
     */
    private void bindViews(final View root) {
        final LinearLayout source1 = root.findViewById(R.id.notification_import_source1);
        source1.setOnClickListener(this::onOcrClicked);

        final LinearLayout source2 = root.findViewById(R.id.notification_import_source2);
        source2.setOnClickListener(this::onLibraryClicked);

        final LinearLayout source3 = root.findViewById(R.id.notification_import_source3);
        source3.setOnClickListener(this::onFileClicked);
    }

    /**
     * The dialog is closed before the delegate runs, so the delegate can start the next screen
     * without the dialog in front of it.
     */
    private void onOcrClicked(final View view) {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        final ImportDialogDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onSourceSelected(ImportSource.OCR);
        }
    }

    private void onLibraryClicked(final View view) {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        final ImportDialogDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onSourceSelected(ImportSource.LIBRARY);
        }
    }

    private void onFileClicked(final View view) {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        final ImportDialogDelegate delegate = this.delegate;
        if (delegate != null) {
            delegate.onSourceSelected(ImportSource.FILE);
        }
    }

    public static ImportDialogFragment newInstance() {
        return new ImportDialogFragment();
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        // If the cast throws, bindViews is skipped, so the rows get no click listeners.
        final View root = inflater.inflate(R.layout.fragment_notification_import, container, false);
        try {
            delegate = (ImportDialogDelegate) getActivity();
            bindViews(root);
        }
        catch (final ClassCastException exception) {
            Log.e(
                "mydebug",
                "Activity that called this NotificationImportFragment does not implement " +
                    "ImportDialogDelegate!"
            );
        }
        return root;
    }
}
