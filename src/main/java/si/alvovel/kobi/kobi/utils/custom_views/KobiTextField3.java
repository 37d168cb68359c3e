/*
 * An edit text that forwards two events to one delegate set by attachDelegate: every finished text
 * change, including changes made by setTextToField, and the keyboard's action key. The tag passed
 * with the delegate is handed back on each call, so one delegate can serve several fields. Until a
 * delegate is attached both events are dropped.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Form field of the sign-up, login and reset screens. It reports each text change and the
 * keyboard's action key to one delegate, together with the tag the delegate was attached under.
 */
public class KobiTextField3 extends AppCompatEditText {
    private KobiTextFieldDelegate delegate;
    private String fieldTag = "";

    public interface KobiTextFieldDelegate {
        void onTextFieldChanged(Editable editable, String fieldTag);

        void onTextFieldDone(String fieldTag);
    }

    public KobiTextField3(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delegate != null) {
                    // The Editable is the field's own live text, which keeps changing as the user
                    // types; a delegate that keeps it should copy it.
                    delegate.onTextFieldChanged(s, fieldTag);
                }
            }
        });
        // IME_NULL is the raw Enter key; a single-line field then gets its own action as well.
        setOnEditorActionListener((v, actionId, event) -> {
            if (delegate != null && actionId != EditorInfo.IME_NULL) {
                delegate.onTextFieldDone(fieldTag);
            }
            // Returning false lets the default action handling, such as moving focus or closing
            // the keyboard, run as well.
            return false;
        });
    }

    public void attachDelegate(KobiTextFieldDelegate delegate, String fieldTag) {
        // Replaces any earlier delegate and tag.
        this.delegate = delegate;
        this.fieldTag = fieldTag;
    }

    public String getFieldText() {
        return getText().toString();
    }

    public void setTextToField(String text) {
        setText(text);
    }

    /** Hides the typed characters again, as a password field shows them. */
    public void maskInput() {
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
