/*
 * Fullscreen dialog that asks for a promo code and passes an accepted one to the hosting activity.
 * onCreateView inflates the layout, takes the activity as the RedeemCodeDelegate and wires the
 * views in bindViews. The submit button and the Enter or Back key on the code field all lead to
 * submitCode. A rejected code puts the field into an error state, tracked by hasError, which shows
 * a message in place of the code until the field is clicked again.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.model.GlobalVars;
import app.model.SessionState;
import app.ui.UiUtils;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;
import si.alvovel.kobi.kobi.utils.custom_views.KobiButtonPrimary;
import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField2;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public class RedeemCodeDialog extends NotificationDialogBase {
    KobiTextField2 codeField, userIdField;
    TextView userIdLabel;
    KobiButtonPrimary submitButton;
    RedeemCodeDelegate delegate;
    /**
     * Set while a rejected code's message is showing in the field, and cleared by the next click
     * on the field.
     */
    private boolean hasError = false;

    public interface RedeemCodeDelegate {
        void onCodeRedeemed(String code);
    }

    /**
     * Reads the field text and checks it with GlobalVars; an accepted code is handed to the
     * delegate before the dialog closes.
     */
    private void submitCode() {
        String enteredCode = codeField.getText().toString();

        if (GlobalVars.getInstance().isValidPromoCode(enteredCode)) {
            delegate.onCodeRedeemed(enteredCode);
            dismiss();
        } else {
            Log.d("mydebug", "Code INVALID");
            this.hasError = true;
            codeField.setHasError(true);
            codeField.clearFocus();
            codeField.setText("Code not valid or active");
            // Putting the message into the field fires the text watcher, which enables the button
            // because the text is non-empty, so the button must be disabled again after the text
            // is set.
            submitButton.setDisabled(true);
            UiUtils.hideKeyboard(getActivity());
            UiUtils.hideKeyboard(getActivity());
        }
    }

    private void bindViews(View view) {
        codeField = view.findViewById(R.id.code_field);
        submitButton = view.findViewById(R.id.submit_button);
        userIdField = view.findViewById(R.id.user_id_textfield);
        userIdLabel = view.findViewById(R.id.user_id_label);

        View v = getView();
        if (v != null) {
            v.requestFocus();
        }

        // Starts disabled because the field is empty; the text watcher enables it once something
        // is typed.
        submitButton.setDisabled(true);

        LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();

        // The user id row is hidden when there is no license user or its id is empty, and
        // otherwise shows the id.
        if (licenseUser == null) {
            this.userIdField.setVisibility(View.GONE);
            this.userIdLabel.setVisibility(View.GONE);
        } else {
            String userId = licenseUser.getUserId();

            if (userId.equals("")) {
                view.findViewById(R.id.user_id_label).setVisibility(View.GONE);
                this.userIdField.setVisibility(View.GONE);
            } else {
                userIdField.setText(userId);
            }
        }


        codeField.setImeActionLabel("Enter", KeyEvent.KEYCODE_ENTER);

        codeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables submit, including the reset done in onCodeFieldClick.
                if (s.toString().equals("")) {
                    submitButton.setDisabled(true);
                } else {
                    submitButton.setDisabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton.setOnClickListener((view1) -> {

            onSubmitClick(view1);

        });

        codeField.setOnClickListener((view1) -> {
            onCodeFieldClick(view1);
        });


        codeField.setOnKeyListener((view1, i, keyEvent) -> {

            return onCodeKeyEvent(view1, i, keyEvent);
        });

    }

    private void onSubmitClick(View view1) {
        submitCode();
    }

    private void onCodeFieldClick(View view1) {
        // A click clears the field only in the error state, so a normal click keeps the typed
        // code.
        if (hasError) {
            this.hasError = false;
            this.codeField.setHasError(false);
            this.codeField.setText("");
        }
    }

    private boolean onCodeKeyEvent(View view1, int i, KeyEvent keyEvent) {
        // Only the key-down half of Enter or Back submits; the key-up event returns false and
        // passes on, so one press submits once.
        if ((i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_BACK)
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            submitCode();
            return true;
        }
        return false;
    }


    @Override
    public int getTheme() {
        return R.style.FullscreenDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_redeem_code, container, false);

        try {
            // The hosting activity must implement RedeemCodeDelegate; otherwise the cast throws,
            // the views stay unbound and the dialog dismisses itself.
            delegate = (RedeemCodeDelegate) getActivity();
            bindViews(view);
        } catch (ClassCastException e) {
            // Fail silently
            Log.e("mydebug", "Activity that called this NotificationRedeemCode does not implement NotificationRedeemCodeDelegate!");
            this.dismiss();
        }

        return view;
    }
}
