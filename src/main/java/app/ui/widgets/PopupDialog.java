/*
 * Builds a full-parent overlay with a title, a message, the selected user's avatar and a Lottie
 * animation view, adds it hidden to a ConstraintLayout parent, and plays a sound at once. The
 * overlay becomes visible only when setAnimationRes or setAnimationDrawable is called, since each
 * of them runs animateIn. Tapping the avatar replays the sound. The close button stops audio, runs
 * the exit animation and calls the dismissed callback.
 */
package app.ui.widgets;

import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.firestore.AudioPlayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.airbnb.lottie.LottieAnimationView;

import kotlin.jvm.functions.Function0;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

public final class PopupDialog {
    public static final class PopupDefaults {
        private PopupDefaults() {
        }
    }
    private final int soundRes;
    /**
     * Invoked from dismiss() right after the exit animation starts, not when it ends.
     */
    private final Function0 dialogDismissed;
    private View dialogView;
    private ConstraintLayout container;
    private View rootView;
    private final String message;
    private final String title;
    private final String viewTag;
    private View titleView;
    public static final PopupDefaults Companion = new PopupDefaults();

    public PopupDialog( Context context, ConstraintLayout parent,  String viewTag, String title,  String content, int soundRes,  Function0 dialogDismissed) {
        super();

        this.viewTag = viewTag;
        this.title = title;
        this.message = content;
        this.soundRes = soundRes;
        this.dialogDismissed = dialogDismissed;
        View viewRoot = View.inflate(context, 2131558572, null);
        this.rootView = viewRoot;
        this.titleView = this.rootView.findViewById(2131362211);
        this.container = (ConstraintLayout)this.rootView.findViewById(2131362212);
        ((TextView)this.rootView.findViewById(2131362998)).setText(title);
        ((TextView)this.rootView.findViewById(2131362553)).setText(content);
         // With no license user or no selected user, the avatar falls back to skin index 0.
         LicenseUserModel user = SessionState.instance.getLicenseUser();
         int skinIndex = 0;
        UserProfile selectedUser = user != null ? user.getSelectedUser() : null;
        if (selectedUser != null) {
            skinIndex = selectedUser.getBuddyIndex();
        }

         Drawable avatar = ThemeUtils.getAvatarDrawable(context, skinIndex, ThemeUtils.AvatarStyle.SPEAKER);
        ((ImageView)this.rootView.findViewById(2131361980)).setImageDrawable(avatar);
        ((ImageView)this.rootView.findViewById(2131361980)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                PopupDialog.onIconClick(PopupDialog.this, it);
            }
        });
        View closeButton = this.rootView.findViewById(2131362124);
        // The close button is optional in the layout; without it, nothing in this class calls
        // dismiss().
        if (closeButton != null) {
             View.OnClickListener popupClose = new View.OnClickListener() {
                public final void onClick(View it) {
                    PopupDialog.onDismissClick(PopupDialog.this, it);
                }
            };
            closeButton.setOnClickListener(popupClose);
        }

        // An empty click listener still makes the view clickable, so taps on the backdrop are
        // consumed here instead of reaching views beneath the overlay.
        View background = this.titleView;
        if (background != null) {
            background.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    PopupDialog.onEmptyClick(it);
                }
            });
        }

        // The unique generated id lets ConstraintSet address the root. The tag holds viewTag, so
        // callers can find this overlay in the parent with findViewWithTag.
        this.rootView.setId(View.generateViewId());
        this.rootView.setTag(viewTag);
         ConstraintSet parentConstraintSet = new ConstraintSet();
        // Pinned to the parent on all four sides, so the overlay fills the parent.
        parentConstraintSet.connect(this.rootView.getId(), ConstraintSet.BOTTOM, parent.getId(), ConstraintSet.BOTTOM);
        parentConstraintSet.connect(this.rootView.getId(), ConstraintSet.TOP, parent.getId(), ConstraintSet.TOP);
        parentConstraintSet.connect(this.rootView.getId(), ConstraintSet.START, parent.getId(), ConstraintSet.START);
        parentConstraintSet.connect(this.rootView.getId(), ConstraintSet.END, parent.getId(), ConstraintSet.END);
        // The high elevation and bringToFront keep the overlay above the parent's other children.
        // addView comes before applyTo because the set is applied to the parent's current
        // children.
        this.rootView.setElevation(50.0F);
        parent.addView(this.rootView);
        this.rootView.bringToFront();
        parentConstraintSet.applyTo(parent);
        // dialogView and rootView refer to the same view; dialogView is the one that is shown,
        // hidden and used for the sound's context.
        this.dialogView = this.rootView;
        View dialog = this.dialogView;
        if (dialog != null) {
            dialog.setVisibility(View.GONE);
        }

        // Plays the sound while the overlay is still GONE; the caller must then call
        // setAnimationRes or setAnimationDrawable to make it appear.
        this.show();
    }

    private static final void onIconClick( PopupDialog this$0, final View it) {
        this$0.show();
    }

    private static final void onDismissClick( PopupDialog this$0, final View it) {
        this$0.dismiss();
    }

    private static final void onEmptyClick( View it) {
    }

    /**
     * Stops any playing audio first. It then fades the backdrop and slides the panel 500 px down
     * while fading it, over 250 ms; the overlay turns GONE only in the end action. The 100 ms
     * start delay set by animateIn stays on each view's animator, so the exit begins 100 ms after
     * the tap.
     */
    private final void dismiss() {
        AudioPlayer.companion.stopPlayer();
        View background = this.titleView;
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
                                    PopupDialog.hideGone(PopupDialog.this);
                                }
                            });
                        }
                    }
                }
            }
        }

        this.dialogDismissed.invoke();
    }

    /**
     * Runs when the panel's exit animation ends; GONE takes the overlay out of layout and drawing.
     */
    private static final void hideGone( PopupDialog this$0) {
        View dialog = this$0.dialogView;
        if (dialog != null) {
            dialog.setVisibility(View.GONE);
        }

    }

    /**
     * soundRes is passed to the player as the sound to play, with a 500 ms value as the third
     * argument.
     */
    private final void show() {
        // Runs once from the constructor and again on each avatar tap.
        View dialog = this.dialogView;
        if (dialog != null) {
            Context context = dialog.getContext();
            if (context != null) {
                // loop is false, so the sound plays once.
                AudioPlayer.companion.playSound(context, this.soundRes, 500L, false);
            }
        }
    }

    /**
     * Resets the backdrop and panel to alpha 0, with the panel 500 px low. After 100 ms it
     * animates both in over 250 ms, so entry finishes about 350 ms after the call.
     */
    private final void animateIn() {
        View dialog = this.dialogView;
        if (dialog != null) {
            dialog.setVisibility(View.VISIBLE);
        }

        View background = this.titleView;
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

        background = this.titleView;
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

    /**
     * Loads the animation resource into the Lottie view, then reveals the overlay.
     */
    public final void setAnimationRes( int animationRes) {
        ((LottieAnimationView)this.rootView.findViewById(2131363013)).setAnimation(animationRes);
        this.animateIn();
    }



    /**
     * A null drawable leaves the Lottie view unchanged, but the overlay is still revealed.
     */
    public final void setAnimationDrawable(Drawable drawable) {
        if (drawable != null) {
            ((LottieAnimationView)this.rootView.findViewById(2131363013)).setImageDrawable(drawable);
        }

        this.animateIn();
                               }

        }
