/*
 * Shows an end-of-reading summary: two counters animate from zero to the minutes and words passed
 * in, the selected user's avatar pops in, and then an animation plays. The factory puts the counts
 * in the arguments and sets the listener directly; onCreateView reads the counts before setupViews
 * starts the counters. The two buttons forward to the listener's read-again and finished
 * callbacks.
 */
package app.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.ui.binding.LottieCounterBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class ReadingEndFragment extends NotificationDialogBase {

    /**
     * Property metadata for the binding delegate; entry 0 is passed to every getValue and setValue
     * call on it.
     */
    static final KProperty[] delegatedProperties = {
        Reflection.mutableProperty1(new MutablePropertyReference1Impl(
            ReadingEndFragment.class,
            "binding",
            "getBinding()Lsi/alvovel/kobi/kobi/databinding/FragmentNotificationReadingEndBinding;",
            0
        ))
    };

    public static final Factory FACTORY = new Factory(null);

    public interface ReadingEndDelegate {

        void onReadAgain();

        void onReadingFinished();
    }

    /**
     * Delegate that holds the view binding; all reads and writes go through getBinding and
     * setBinding.
     */
    private final ReadWriteProperty binding = viewLifecycle(this);
    /**
     * Held only in this field and set by the factory, not stored in the arguments bundle.
     */
    private ReadingEndDelegate listener;
    private int minutes;
    private int words;

    private LottieCounterBinding getBinding() {
        return (LottieCounterBinding) binding.getValue(this, delegatedProperties[0]);
    }

    private final void setBinding(final LottieCounterBinding value) {
        binding.setValue(this, delegatedProperties[0], value);
    }

    /**
     * Requires the binding and the minutes and words fields to be set, which onCreateView does
     * first.
     */
    public final void setupViews() {
        getBinding().primaryButton.setOnClickListener(view -> {
            onContinueClicked(this, view);
        });
        getBinding().secondaryButton.setOnClickListener(view -> {
            onCloseClicked(this, view);
        });

        // Both counters run for 2000 ms with an accelerating curve; for example, words of 350
        // counts up from 0 to 350.
        getBinding().countSecond.setAnimationDuration(2000L).setAnimationInterpolator(new AccelerateInterpolator()).animateCount(
            0,
            this.words
        );
        getBinding().countFirst.setAnimationDuration(2000L).setAnimationInterpolator(new AccelerateInterpolator()).animateCount(
            0,
            this.minutes
        );

        final SessionState sessionState = SessionState.instance;
        final UserProfile currentUser = sessionState.getSelectedUser();
        // With no selected user, avatar index 0 is used.
        final int buddyIndex = currentUser == null ? 0 : currentUser.getBuddyIndex();
        getBinding().icon.setImageDrawable(ThemeUtils.getAvatarDrawable(getContext(), buddyIndex, ThemeUtils.AvatarStyle.FULL));
    }

    /**
     * Runs when the icon's entrance animation finishes, so the animation starts only after the
     * avatar has settled.
     */
    private static final void onAnimationEnd(final ReadingEndFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getBinding().animation.playAnimation();
    }

    private static final void onContinueClicked(final ReadingEndFragment this$0, final View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final ReadingEndDelegate delegate = this$0.listener;
        if (delegate != null) {
            delegate.onReadAgain();
        }
    }

    private static final void onCloseClicked(final ReadingEndFragment this$0, final View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        final ReadingEndDelegate delegate = this$0.listener;
        if (delegate != null) {
            delegate.onReadingFinished();
        }
    }

    public final void setListener(final ReadingEndDelegate delegate) {
        this.listener = delegate;
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        final LottieCounterBinding binding = LottieCounterBinding.inflate(
            inflater,
            container,
            false
        );
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
        this.setBinding(binding);
        final ConstraintLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");

        // Missing arguments or keys give 0, so the counters then stay at zero.
        this.minutes = (getArguments() == null ? 0 : getArguments().getInt("minutes", 0));
        this.words = (getArguments() == null ? 0 : getArguments().getInt("words", 0));
        this.setupViews();

        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The icon starts invisible at double size; after a 200 ms delay it shrinks to normal size
        // and fades in over 80 ms.
        getBinding().icon.setAlpha(0f);
        getBinding().icon.setScaleX(2f);
        getBinding().icon.setScaleY(2f);

        getBinding().icon.animate().scaleX(1f).scaleY(1f).alpha(1f).setStartDelay(200L).setDuration(
            80L
        ).withEndAction(() -> onAnimationEnd(this));
    }

    public static final class Factory {

        private Factory() {}

        /**
         * Null counts are stored as 0; the delegate must not be null and is set on the fragment
         * directly.
         */
        public final ReadingEndFragment create(
            final ReadingEndDelegate delegate,
            final Integer minutes,
            final Integer words
        ) {
            Intrinsics.checkNotNullParameter(delegate, "delegate");
            final Bundle args = new Bundle();
            final ReadingEndFragment fragment = new ReadingEndFragment();
            args.putInt("minutes", minutes == null ? 0 : minutes.intValue());
            args.putInt("words", words == null ? 0 : words.intValue());
            fragment.setArguments(args);
            fragment.setResultKey("reading_end_fragment");
            fragment.setListener(delegate);
            return fragment;
        }

        public Factory(final DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
