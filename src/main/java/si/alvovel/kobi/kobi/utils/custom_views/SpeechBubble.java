/*
 * Inflates a speech-bubble layout with a text view and two image views, shows a spannable message,
 * and chooses which image is visible from the screen size. The text comes from the first styleable
 * attribute at construction or from setBubbleText. refreshLayout then writes the current text and
 * makes the image choice.
 */
package si.alvovel.kobi.kobi.utils.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import si.alvovel.kobi.kobi.R;

import app.ui.UiUtils;

import si.alvovel.kobi.kobi.R;

public final class SpeechBubble extends ConstraintLayout {
    private TextView messageView;
    private ImageView smallImageView;
    private ImageView largeImageView;
    /**
     * Stays empty when no attributes are given, so refreshLayout never sets a null text.
     */
    private SpannableString text = new SpannableString("");

    public SpeechBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.widget_speech_bubble, this);
        this.messageView = findViewById(R.id.textView);
        this.smallImageView = findViewById(R.id.placeholderImageView);
        this.largeImageView = findViewById(R.id.placeholderImageView2);
        if(attrs != null) {
            final TypedArray arr = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.speechBubble, 0, 0);
            // A missing attribute becomes an empty string, because SpannableString needs non-null
            // text.
            this.text = new SpannableString(arr.getString(0)
                    == null ? "" : arr.getString(0));
            arr.recycle();
        }
        refreshLayout();
    }

    public void setBubbleText(final SpannableString newText, final boolean animate) {
        this.text = newText;
        // The message fades out over 100 ms, the text is swapped in the end action, and it fades
        // back in over 100 ms. If messageView is missing, the text is only stored and no refresh
        // happens.
        if (animate) {
            if (this.messageView != null) {
                this.messageView.animate()
                        .alpha(0f)
                        .setDuration(100)
                        .withEndAction(() -> {
                            refreshLayout();
                            if (this.messageView != null) {
                                this.messageView.animate().alpha(1f).setDuration(100);
                            }
                        });
            }
        } else {
            refreshLayout();
        }
    }

    public void refreshLayout() {
        if (this.messageView != null) {
            this.messageView.setText(this.text);
        }
        // An x value of at least 480 dp in UiUtils.getScreenDpSize shows the large image and hides
        // the small one, so 600 shows the large image and 360 shows the small one.
        if (UiUtils.getScreenDpSize(getContext()).x >= 480) {
            if (this.smallImageView != null) {
                this.smallImageView.setVisibility(View.GONE);
            }
            if (this.largeImageView != null) {
                this.largeImageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.smallImageView != null) {
                this.smallImageView.setVisibility(View.VISIBLE);
            }
            if (this.largeImageView != null) {
                this.largeImageView.setVisibility(View.GONE);
            }
        }
    }
}
