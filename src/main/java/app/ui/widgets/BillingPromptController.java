/*
 * Builds the prompt in code each time show is called: a dimmed full-screen FrameLayout that holds
 * a white card with the question and three answer buttons, placed on top of the parent. overlay is
 * non-null exactly while the prompt is shown; show checks it so prompts never stack, and close
 * clears it. The RandomPuzzle supplies the sum, the three offered results and the slot that holds
 * the right one.
 */
package app.ui.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.RandomPuzzle;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Grown-up check laid over a screen before a purchase or the settings open: an addition
 * (RandomPuzzle) with three answers. The right answer closes it and runs onConfirm; a wrong one
 * asks a new sum; a tap beside the card closes it and runs onDismiss.
 */
public final class BillingPromptController {
    private final Activity activity;
    private final ConstraintLayout parent;
    private final Function0<Unit> onConfirm;
    private final Function0<Unit> onDismiss;
    private final RandomPuzzle puzzle = new RandomPuzzle();
    private final Button[] answers = new Button[3];
    private View overlay;
    private TextView question;

    public BillingPromptController(Activity activity, ConstraintLayout parent, Function0<Unit> onConfirm, Function0<Unit> onDismiss) {
        this.activity = activity;
        this.parent = parent;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
    }

    /**
     * Opens the prompt over the parent, unless it is open already. The kind names what waits behind
     * it ("settings", "buySingleBook", "" for a plan) and tags the overlay.
     */
    public void show(String kind) {
        if (overlay != null) {
            return;
        }
        // Sizes below are dp times density; at density 2 the 24 dp padding becomes 48 px.
        float dp = activity.getResources().getDisplayMetrics().density;

        FrameLayout dim = new FrameLayout(activity);
        dim.setBackgroundColor(0x99000000);
        dim.setTag(kind);
        dim.setOnClickListener(v -> close(onDismiss));

        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * dp);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(16 * dp);
        card.setBackground(background);
        // Taps on the card itself must not reach the dim background, which closes the prompt.
        card.setClickable(true);

        question = new TextView(activity);
        question.setTextSize(28);
        question.setGravity(Gravity.CENTER);
        card.addView(question);

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < answers.length; i++) {
            // Slots are numbered from 1 to match the puzzle's mode, and slot is copied into a
            // final local because the lambda can't capture the changing i.
            final int slot = i + 1;
            Button answer = new Button(activity);
            answer.setTextSize(22);
            answer.setOnClickListener(v -> onAnswer(slot));
            row.addView(answer, new LinearLayout.LayoutParams((int) (72 * dp), (int) (64 * dp)));
            answers[i] = answer;
        }
        card.addView(row);
        dim.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Width and height 0 with all four edges tied to the parent make the overlay fill the
        // ConstraintLayout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        // The same elevation as the other overlays keeps it above siblings with their own.
        dim.setElevation(50.0F);
        parent.addView(dim, params);
        // bringToFront moves the overlay to the end of the child order, so among views of equal
        // elevation it is drawn last.
        dim.bringToFront();
        overlay = dim;

        // generate must come before ask, which fills the views created above; question is set only
        // in show.
        puzzle.generate();
        ask();
    }

    private void ask() {
        // The buttons show results one to three in slot order, so slot n holds the puzzle's nth
        // result.
        question.setText(puzzle.getFirstFactor() + " + " + puzzle.getSecondFactor() + " = ?");
        answers[0].setText(String.valueOf(puzzle.getFirstResult()));
        answers[1].setText(String.valueOf(puzzle.getSecondResult()));
        answers[2].setText(String.valueOf(puzzle.getThirdResult()));
    }

    /** The puzzle's mode is the number of the slot that holds the sum. */
    private void onAnswer(int slot) {
        if (slot == puzzle.getMode()) {
            close(onConfirm);
        } else {
            // The overlay stays open; only its texts change.
            puzzle.generate();
            ask();
        }
    }

    private void close(Function0<Unit> then) {
        // overlay is cleared before the callback runs, so a callback that calls show again opens a
        // new prompt instead of being turned away.
        parent.removeView(overlay);
        overlay = null;
        then.invoke();
    }
}
