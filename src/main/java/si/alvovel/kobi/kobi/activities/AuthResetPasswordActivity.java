/*
 * A password-reset screen built around one email field. The reset button fades in only while the
 * trimmed, lowercased email passes AuthManager's check and no request is pending. Sending marks a
 * request as pending and passes the email and app language to AuthManager. The outcome returns
 * through the AuthCallback methods. On success the activity returns to the login screen with the
 * reset flag set. On an error it clears the pending flag, rechecks the button and shows an error
 * toast. Leaving for login by any route saves a valid email to preferences, and initViews reads
 * that value back to prefill the field.
 */
package si.alvovel.kobi.kobi.activities;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.firestore.AuthManager;
import app.books.TopToast;
import app.ui.ContentUtils;
import app.ui.LocaleHelper;
import app.ui.TransitionUtils;
import app.ui.UiUtils;
import app.ui.binding.FormWithButtonBinding;

import java.util.Locale;

import si.alvovel.kobi.kobi.utils.custom_views.KobiTextField3;
import si.alvovel.kobi.kobi.utils.misc.MyActivityWrapper;

public final class AuthResetPasswordActivity extends MyActivityWrapper implements KobiTextField3.KobiTextFieldDelegate, AuthManager.AuthCallback {
    public static final AuthResetPasswordActivity.Companion companion = new AuthResetPasswordActivity.Companion(null);
    /**
     * Assigned in onCreate. Every read checks for null, and Intrinsics throws if the field is used
     * before onCreate.
     */
    private FormWithButtonBinding binding;
    /**
     * True from sendPasswordReset until onResetError. While it is set, updateResetButton keeps the
     * button hidden.
     */
    private boolean resetInProgress;

    /**
     * Tapping the background panel dismisses the keyboard.
     */
    private static final void initViews$lambda$0(AuthResetPasswordActivity authResetPasswordActivity, View view) {
        UiUtils.hideKeyboard(authResetPasswordActivity);
    }

    /**
     * Tapping the label returns to login without the reset flag.
     */
    private static final void initViews$lambda$1(AuthResetPasswordActivity authResetPasswordActivity, View view) {
        authResetPasswordActivity.navigateToLogin(false);
    }

    private static final void initViews$lambda$2(AuthResetPasswordActivity authResetPasswordActivity, View view) {
        authResetPasswordActivity.sendPasswordReset();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Saves the email only when it is valid, so the login screen and this one can prefill it
     * later. CLEAR_TOP with SINGLE_TOP makes an existing login activity in the task receive the
     * intent instead of being stacked again. The slide-right transition is applied after finish.
     */
    private final void navigateToLogin(boolean passwordWasReset) {
        FormWithButtonBinding formWithButtonBinding = this.binding;
        if (formWithButtonBinding == null) {
            // This call always throws, so the null assignment after it never runs. The same
            // pattern repeats at every binding read below.
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding = null;
        }
        String email = StringsKt.trim(formWithButtonBinding.field.getFieldText()).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
        if (AuthManager.getInstance().isValidEmail(email)) {
            ContentUtils.putStringPref(this, "sharedPrefs", "lastEmailUsedForLogin", email);
        }
        Intent intent = new Intent(this, AuthLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("password_was_reset", passwordWasReset);
        startActivity(intent);
        finish();
        TransitionUtils.overrideTransition(this, TransitionUtils.Transition.SLIDE_RIGHT);
    }

    private final void fadeOutView(View view) {
        // Only a fully opaque view starts a fade-out, so repeated calls do not restart the
        // animation. A view that is hidden or partly faded is left as it is.
        if (view.getAlpha() >= 1.0f) {
            view.animate().alpha(0.0f).setDuration(200).withEndAction(() -> fadeOutView$lambda$1(view));
        }
    }

    private static final void fadeOutView$lambda$1(View view) {
        Intrinsics.checkNotNullParameter(view, "$view");
        // Runs after the 200 ms fade. INVISIBLE keeps the button's space in the layout but stops
        // it from taking taps.
        view.setVisibility(View.INVISIBLE);
    }

    private final boolean fadeInView(View view) {
        // Starts only from alpha 0. It returns false for a view that is already visible or partly
        // faded, and true when a fade-in begins.
        if (view.getAlpha() > 0.0f) {
            return false;
        }
        view.setAlpha(0.0f);
        // The view is made VISIBLE before animating, otherwise the fade would not be seen.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).setDuration(200);
        return true;
    }

    private final void updateResetButton() {
        FormWithButtonBinding formWithButtonBinding = this.binding;
        if (formWithButtonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding = null;
        }
        String email = StringsKt.trim(formWithButtonBinding.field.getFieldText()).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
        // The button is hidden if the email is invalid or a reset is pending. It is shown only
        // when the email is valid and nothing is pending.
        if (!AuthManager.getInstance().isValidEmail(email) || this.resetInProgress) {
            FormWithButtonBinding formWithButtonBinding2 = this.binding;
            if (formWithButtonBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                formWithButtonBinding2 = null;
            }
            Button button = formWithButtonBinding2.resetButton;
            Intrinsics.checkNotNullExpressionValue(button, "binding.resetButton");
            fadeOutView(button);
            return;
        }
        FormWithButtonBinding formWithButtonBinding3 = this.binding;
        if (formWithButtonBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding3 = null;
        }
        Button button2 = formWithButtonBinding3.resetButton;
        Intrinsics.checkNotNullExpressionValue(button2, "binding.resetButton");
        fadeInView(button2);
    }

    /**
     * Uses the same trimmed, lowercased address as navigateToLogin. The outcome arrives in
     * onPasswordResetSent or onResetError.
     */
    private final void sendPasswordReset() {
        String language = LocaleHelper.getLanguage(this);
        FormWithButtonBinding formWithButtonBinding = this.binding;
        if (formWithButtonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding = null;
        }
        String email = StringsKt.trim(formWithButtonBinding.field.getFieldText()).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(email, "toLowerCase(...)");
        // The flag is set before the request goes out. The button itself changes only on the next
        // updateResetButton call.
        this.resetInProgress = true;
        AuthManager.getInstance().sendPasswordReset(this, email, language);
    }

    @Override
    public void onTextFieldChanged(Editable string, String tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        updateResetButton();
    }

    @Override
    public void onResetError(AuthManager.ResetError error) {
        // The flag is cleared before the update so the button can reappear if the email is still
        // valid.
        this.resetInProgress = false;
        updateResetButton();
        String msg;
        // A null error, NETWORK_ERROR, UNKNOWN_ERROR and any other value share one string
        // resource. TOO_MANY_REQUESTS uses literal text instead.
        if (error == null) {
            msg = getString(2131886584);
        } else {
            switch (error) {
                case NETWORK_ERROR:
                    msg = getString(2131886584);
                    break;
                case EMAIL_EMPTY:
                    msg = getString(2131886408);
                    break;
                case EMAIL_INVALID:
                    msg = getString(2131886409);
                    break;
                case USER_NOT_FOUND:
                    msg = getString(2131886412);
                    break;
                case UNKNOWN_ERROR:
                    msg = getString(2131886584);
                    break;
                case TOO_MANY_REQUESTS:
                    msg = "Too many requests";
                    break;
                default:
                    msg = getString(2131886584);
                    break;
            }
        }
        Intrinsics.checkNotNullExpressionValue(msg, "when(error) {\n          …xtNetworkError)\n        }");
        FormWithButtonBinding formWithButtonBinding = this.binding;
        if (formWithButtonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding = null;
        }
        ConstraintLayout constraintLayout = formWithButtonBinding.footer;
        FormWithButtonBinding formWithButtonBinding2 = this.binding;
        if (formWithButtonBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding2 = null;
        }
        // The toast is built from the binding's footer and topToastBottomLimit views, then shown
        // as a long error.
        TopToast toast = new TopToast(this, null, constraintLayout, msg, formWithButtonBinding2.topToastBottomLimit, "");
        toast.setType(TopToast.Type2.ERROR);
        toast.setDuration(TopToast.Duration.LONG);
        toast.show();
    }

    @Override
    public void onPasswordResetSent() {
        // The keyboard is dismissed before leaving. The true flag is passed to login through the
        // "password_was_reset" extra.
        UiUtils.hideKeyboard(this);
        navigateToLogin(true);
    }

    @Override
    public void onTextFieldDone(String tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        // Only the field attached with "email_tag" in initViews starts a send.
        if (Intrinsics.areEqual(tag, "email_tag")) {
            sendPasswordReset();
        }
    }

    @Override
    public void onBackPressed() {
        navigateToLogin(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FormWithButtonBinding inflate = FormWithButtonBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(layoutInflater)");
        // binding must be set before setContentView and initViews, both of which read it.
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        ConstraintLayout root = inflate.getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        setContentView(root);
        initViews();
    }

    private final void initViews() {
        FormWithButtonBinding formWithButtonBinding = this.binding;
        FormWithButtonBinding formWithButtonBinding2 = null;
        if (formWithButtonBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding = null;
        }
        // The button starts transparent and INVISIBLE, so fadeInView's alpha-0 check lets the
        // first fade-in run.
        formWithButtonBinding.resetButton.setAlpha(0.0f);
        FormWithButtonBinding formWithButtonBinding3 = this.binding;
        if (formWithButtonBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding3 = null;
        }
        formWithButtonBinding3.resetButton.setVisibility(View.INVISIBLE);
        FormWithButtonBinding formWithButtonBinding4 = this.binding;
        if (formWithButtonBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding4 = null;
        }
        formWithButtonBinding4.field.attachDelegate(this, "email_tag");
        String email = ContentUtils.getStringPref(this, "sharedPrefs", "lastEmailUsedForLogin");
        // Prefill only when a non-empty email was stored. Null and "" leave the field as it is.
        if (!(email == null || Intrinsics.areEqual(email, ""))) {
            FormWithButtonBinding formWithButtonBinding5 = this.binding;
            if (formWithButtonBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                formWithButtonBinding5 = null;
            }
            formWithButtonBinding5.field.setTextToField(email);
        }
        FormWithButtonBinding formWithButtonBinding6 = this.binding;
        if (formWithButtonBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding6 = null;
        }
        formWithButtonBinding6.panel.setOnClickListener(view -> initViews$lambda$0(this, view));
        FormWithButtonBinding formWithButtonBinding7 = this.binding;
        if (formWithButtonBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            formWithButtonBinding7 = null;
        }
        formWithButtonBinding7.label.setOnClickListener(view -> initViews$lambda$1(this, view));
        FormWithButtonBinding formWithButtonBinding8 = this.binding;
        if (formWithButtonBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            formWithButtonBinding2 = formWithButtonBinding8;
        }
        formWithButtonBinding2.resetButton.setOnClickListener(view -> initViews$lambda$2(this, view));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen loses focus.
        UiUtils.hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so a prefilled valid email shows
        // the button.
        updateResetButton();
    }
}
