/*
 * Builds a dismissible overlay with a message, an action button and a dismiss button, and adds it
 * hidden to a ConstraintLayout parent at construction. show() makes it visible, slides the panel
 * up and fades in the backdrop. Any close control or the action button runs the exit animation,
 * which hides the view when it ends. The close controls also call the dismissed callback; the
 * action button calls the action callback instead. Button colors come from the RED or GOLD type
 * and are chosen once, in the constructor.
 */
package app.ui.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import kotlin.jvm.functions.Function0;

public final class ActionSnackbar {
    /**
     * Empty holder exposed as Companion; it has no members.
     */
    public static final class SnackbarDefaults {
        private SnackbarDefaults() {
        }
    }

    public static enum SnackbarType {
        RED,
        GOLD;

    }
    /**
     * Invoked only from performAction, right after the exit animation starts; the close paths
     * never call it.
     */
    private final Function0 actionClicked;
    private final String actionText;
    private View closeView;
    private ConstraintLayout container;
    /**
     * Invoked through animateOut(true) on taps of either close control or the dismiss button, as
     * soon as the exit animation starts rather than when it ends.
     */
    private final Function0 dismissed;
    private final String dismissText;
    private final String message;
    private View rootView;
    private final SnackbarType type;
    public static final SnackbarDefaults Companion = new SnackbarDefaults();

    /**
     * The type must not be null, because the switch on it throws NullPointerException for null.
     */
    public ActionSnackbar(Context context, ConstraintLayout parent, String message, String actionString, String dismissString, SnackbarType type, Function0 actionButtonClicked, Function0 dialogDismissed) {
        super();

        this.message = message;
        this.actionText = actionString;
        this.dismissText = dismissString;
        this.type = type;
        this.actionClicked = actionButtonClicked;
        this.dismissed = dialogDismissed;
        // The layout is inflated with a null root, so the inflated view gets no parent layout
        // params from here; the constraint set built below positions it instead.
        View viewRoot = View.inflate(context, 2131558525, null);
        this.closeView = viewRoot.findViewById(2131362211);
        this.container = (ConstraintLayout)viewRoot.findViewById(2131362212);
        View dialogClose = viewRoot.findViewById(2131362124);
        AppCompatButton dialogDismissButton = (AppCompatButton)viewRoot.findViewById(2131362624);
        Button dialogActionButton = (Button)viewRoot.findViewById(2131361846);
        TextView dialogMessage = (TextView)viewRoot.findViewById(2131362213);
        dialogDismissButton.setText(dismissString);
        dialogActionButton.setText(actionString);
        dialogMessage.setText(message);
        // Tapping this view, the dismiss button or closeView all end in animateOut(true); only the
        // action button takes the other path.
        dialogClose.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ActionSnackbar.onDismissClick(ActionSnackbar.this, it);
            }
        });
        dialogDismissButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ActionSnackbar.onCloseClick(ActionSnackbar.this, it);
            }
        });
        dialogActionButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                ActionSnackbar.onActionClick(ActionSnackbar.this, it);
            }
        });
        View close = this.closeView;
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    ActionSnackbar.onExtraClick(ActionSnackbar.this, it);
                }
            });
        }

        // ConstraintSet addresses views by id, so the root gets a fresh unique id before its
        // constraints are built.
        viewRoot.setId(View.generateViewId());
        ConstraintSet parentConstraintSet = new ConstraintSet();
        // Pinned to the parent on all four sides, so the snackbar fills the parent.
        parentConstraintSet.connect(viewRoot.getId(), ConstraintSet.BOTTOM, parent.getId(), ConstraintSet.BOTTOM);
        parentConstraintSet.connect(viewRoot.getId(), ConstraintSet.TOP, parent.getId(), ConstraintSet.TOP);
        parentConstraintSet.connect(viewRoot.getId(), ConstraintSet.START, parent.getId(), ConstraintSet.START);
        parentConstraintSet.connect(viewRoot.getId(), ConstraintSet.END, parent.getId(), ConstraintSet.END);
        // The elevation and the bringToFront call below keep the snackbar drawn above the parent's
        // other children.
        viewRoot.setElevation(50.0F);
        SnackbarType snackbarType = this.type;
        // RED tints both button backgrounds with one color and sets the action text color. GOLD
        // also sets the dismiss button's text color, which RED leaves at the layout's value.
        switch (snackbarType) {
            case RED:
                dialogActionButton.setTextColor(context.getColor(2131099698));
                dialogActionButton.setBackgroundTintList(ColorStateList.valueOf(context.getColor(2131100186)));
                dialogDismissButton.setBackgroundTintList(ColorStateList.valueOf(context.getColor(2131100186)));
                break;
            case GOLD:
                dialogActionButton.setTextColor(context.getColor(2131100118));
                dialogActionButton.setBackgroundTintList(ColorStateList.valueOf(context.getColor(2131100189)));
                dialogDismissButton.setBackgroundTintList(ColorStateList.valueOf(context.getColor(2131099648)));
                dialogDismissButton.setTextColor(context.getColor(2131099648));
        }

        // addView must come before applyTo, because the set is applied to the parent's current
        // children and the root has to be one of them.
        parent.addView(viewRoot);
        viewRoot.bringToFront();
        parentConstraintSet.applyTo(parent);
        this.rootView = viewRoot;
        View root = this.rootView;
        // Starts as GONE, so it takes no space and is not drawn until show().
        root.setVisibility(View.GONE);
    }

    private static final void onDismissClick( ActionSnackbar this$0,  final View it) {
        this$0.animateOut(true);
    }

    private static final void onCloseClick( ActionSnackbar this$0,  final View it) {
        this$0.animateOut(true);
    }

    private static final void onActionClick( ActionSnackbar this$0,  final View it) {
        this$0.performAction();
    }

    private static final void onExtraClick( ActionSnackbar this$0,  final View it) {
        this$0.animateOut(true);
    }

    /**
     * Starts the exit without the dismissed callback, then runs the action callback at once, so
     * that callback runs while the snackbar is still sliding out.
     */
    private final void performAction() {
        this.animateOut(false);
        this.actionClicked.invoke();
    }

    /**
     * Fades the backdrop to alpha 0 and moves the panel 500 px down while fading it, both over 250
     * ms; the root turns GONE only in the panel's end action. ViewPropertyAnimator keeps the 100
     * ms start delay that show() set on each view's animator, so on a shown snackbar the exit
     * begins 100 ms after the tap. Passing true also fires the dismissed callback immediately.
     */
    private final void animateOut(boolean dialogDismissed) {
        View background = this.closeView;
        if (background != null) {
            ViewPropertyAnimator backgroundAnimator = background.animate();
            if (backgroundAnimator != null) {
                ViewPropertyAnimator backgroundFade = backgroundAnimator.alpha(0.0F);
                if (backgroundFade != null) {
                    backgroundFade.setDuration(250L);
                }
            }
        }

        View panel = this.container;
        if (panel != null) {
            ViewPropertyAnimator panelAnimator = panel.animate();
            if (panelAnimator != null) {
                ViewPropertyAnimator slideOut = panelAnimator.translationY(500.0F);
                if (slideOut != null) {
                    ViewPropertyAnimator fadeOut = slideOut.alpha(0.0F);
                    if (fadeOut != null) {
                        ViewPropertyAnimator timed = fadeOut.setDuration(250L);
                        if (timed != null) {
                            timed.withEndAction(new Runnable() {
                                public final void run() {
                                    ActionSnackbar.hideGone(ActionSnackbar.this);
                                }
                            });
                        }
                    }
                }
            }
        }

        if (dialogDismissed) {
            this.dismissed.invoke();
        }

    }

    /**
     * Runs when the panel's exit animation ends; GONE takes the overlay out of layout and drawing
     * until show() runs again.
     */
    private static final void hideGone( ActionSnackbar this$0) {
        View root = this$0.rootView;
        if (root != null) {
            root.setVisibility(View.GONE);
        }

    }

    /**
     * Resets both layers to their start state first, so this works both for a new snackbar and for
     * one hidden by an earlier exit. The backdrop starts at alpha 0, and the panel at alpha 0 and
     * 500 px below its place. Both then animate after a 100 ms delay over 250 ms, so entry ends
     * about 350 ms after the call.
     */
    public final void show() {
        View root = this.rootView;
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }

        View background = this.closeView;
        if (background != null) {
            background.setAlpha(0.0F);
        }

        View panel = this.container;
        if (panel != null) {
            panel.setAlpha(0.0F);
        }

        panel = this.container;
        if (panel != null) {
            panel.setTranslationY(500.0F);
        }

        panel = this.container;
        if (panel != null) {
            ViewPropertyAnimator panelAnimator = panel.animate();
            if (panelAnimator != null) {
                ViewPropertyAnimator panelDelayed = panelAnimator.setStartDelay(100L);
                if (panelDelayed != null) {
                    ViewPropertyAnimator panelFade = panelDelayed.alpha(1.0F);
                    if (panelFade != null) {
                        ViewPropertyAnimator slideIn = panelFade.translationY(0.0F);
                        if (slideIn != null) {
                            slideIn.setDuration(250L);
                        }
                    }
                }
            }
        }

        background = this.closeView;
        if (background != null) {
            ViewPropertyAnimator backgroundAnimator = background.animate();
            if (backgroundAnimator != null) {
                ViewPropertyAnimator backgroundDelayed = backgroundAnimator.setStartDelay(100L);
                if (backgroundDelayed != null) {
                    ViewPropertyAnimator backgroundFade = backgroundDelayed.alpha(1.0F);
                    if (backgroundFade != null) {
                        backgroundFade.setDuration(250L);
                    }
                }
            }
        }
    }

   }
