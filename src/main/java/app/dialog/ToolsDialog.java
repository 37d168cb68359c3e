/*
 * Shows an on/off switch for a reading aid and four buttons that each pick one TextStyle,
 * reporting every change to a ToolsListener. refreshTheme, run from onCreateView, saves the
 * sheet's current translation as its hidden offset, tints views with the selected user's buddy
 * color, wires the listeners and marks the button for the stored reading-assist mode. The
 * magicFingerOn field is the shared state: the factory seeds it, showSheet and hideSheet set it
 * while sliding firstLayout to 0 or back to the saved offset, and every tool button reports it
 * with its style. onStart reopens the sheet whenever the switch is checked.
 */
package app.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.ui.binding.SwitchRowBinding;
import app.ui.widgets.TextStyle;

import app.firestore.AnalyticsTracker;

import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class ToolsDialog extends NotificationDialogBase {

    /**
     * One property reference, for "binding", used at index 0 by getBinding and setBinding.
     */
    static final KProperty[] propertyDelegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(ToolsDialog.class, "binding", "getBinding()Lsi/alvovel/kobi/kobi/databinding/FragmentReaderToolsBinding;", 0))};
    public static final ToolsDialogFactory factory = new ToolsDialogFactory(null);
    private final ReadWriteProperty bindingDelegate = viewLifecycle(this);
    /**
     * True while the sheet is shown; refreshTheme reads the value the factory gave it.
     */
    private boolean magicFingerOn;
    /**
     * Starts at 200 but is replaced in refreshTheme by firstLayout's translationY at that moment;
     * hideSheet slides back to it.
     */
    private float sheetTranslation = 200.0f;
    /**
     * Placeholder that refreshTheme replaces with the resolved buddy color before any view uses
     * it.
     */
    private int accentColor = -65536;
    private ToolsListener listener;

    public static interface ToolsListener {
        /**
         * enabled is false and textStyle is null when the switch is turned off; the tool buttons
         * pass the current magicFingerOn.
         */
        void onReadingAssistChanged(boolean enabled, TextStyle textStyle);

        void onToolsClosed();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        SwitchRowBinding binding = SwitchRowBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
        setBinding(binding);
        ConstraintLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        // Needs the binding set on the line above.
        refreshTheme();
        return root;
    }

    @Override
    public void onResume() {
        Window window;
        super.onResume();
        Dialog dialog = getDialog();
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            window.setDimAmount(0.0f);
        }
    }

    /**
     * Slides the sheet in again whenever the switch is already checked.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getBinding().toggleSwitch.isChecked()) {
            showSheet();
        }
    }

    public final void refreshTheme() {
        // Read before any animation has moved the sheet, so hideSheet returns to the layout's
        // original offset.
        this.sheetTranslation = getBinding().firstLayout.getTranslationY();
        SessionState sessionState = SessionState.instance;
        UserProfile selectedUser = sessionState.getSelectedUser();
        int buddyIndex = selectedUser != null ? selectedUser.getBuddyIndex() : 0;
        this.accentColor = ThemeUtils.resolveColor(getContext(), buddyIndex);
        getBinding().firstLayout.setBackgroundTintList(ColorStateList.valueOf(this.accentColor));
        getBinding().iconImage.setImageDrawable(ThemeUtils.getAvatarDrawable(getContext(), buddyIndex, ThemeUtils.AvatarStyle.NO_QUESTION));
        // SRC_ATOP paints the accent color over the switch track's drawn pixels.
        getBinding().toggleSwitch.getTrackDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(this.accentColor, BlendModeCompat.SRC_ATOP));
        // Restores the on look and checks the switch before the listener is attached below, so
        // this check triggers no callback. Both branches that follow leave the switch on.
        if (this.magicFingerOn) {
            getBinding().subtitleText.setTextColor(this.accentColor);
            getBinding().toggleSwitch.setChecked(true);
            getBinding().statusImage.setColorFilter(ResourcesCompat.getColor(requireContext().getResources(), 2131099654, null), PorterDuff.Mode.SRC_IN);
        }
        getBinding().toggleSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onMagicFingerToggled(this, compoundButton, isChecked));
        if (this.magicFingerOn) {
            showSheet();
        } else {
            // Checking the switch fires the listener set above, which opens the sheet.
            getBinding().toggleSwitch.setChecked(true);
        }
        getBinding().containerLayout.setOnClickListener(view -> onCloseClick(this, view));
        getBinding().fourthButton.setOnClickListener(view -> onWordToolClick(this, view));
        getBinding().secondButton.setOnClickListener(view -> onLineToolClick(this, view));
        getBinding().thirdButton.setOnClickListener(view -> onSentenceToolClick(this, view));
        getBinding().firstButton.setOnClickListener(view -> onSquareToolClick(this, view));
        // Marks the button for the mode stored in global settings; this does not notify the
        // listener.
        selectToolFor(sessionState.getGlobalSettings().getReadingAssistMode());
        // Logs one analytics event each time refreshTheme runs.
        AnalyticsTracker.tracker.logStringEvent(getContext(), "magic_finger_used", "magic_finger_used", "magic_finger_used");
    }

    private final SwitchRowBinding getBinding() {
        return (SwitchRowBinding) this.bindingDelegate.getValue(this, propertyDelegates[0]);
    }

    private final void setBinding(SwitchRowBinding binding) {
        this.bindingDelegate.setValue(this, propertyDelegates[0], binding);
    }

    /**
     * On: opens the sheet, applies the on colors, reselects the stored mode's button and reports
     * (true, mode). Off: closes the sheet, applies the off colors and reports (false, null). The
     * stored mode itself is never changed here.
     */
    private static final void onMagicFingerToggled(ToolsDialog toolsDialog, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(toolsDialog, "this$0");
        if (isChecked) {
            toolsDialog.showSheet();
            toolsDialog.getBinding().subtitleText.setTextColor(toolsDialog.accentColor);
            toolsDialog.getBinding().statusImage.setColorFilter(ResourcesCompat.getColor(toolsDialog.requireContext().getResources(), 2131099654, null), PorterDuff.Mode.SRC_IN);
            TextStyle readingAssistMode = SessionState.instance.getGlobalSettings().getReadingAssistMode();
            toolsDialog.selectToolFor(readingAssistMode);
            ToolsListener toolsListener = toolsDialog.listener;
            if (toolsListener != null) {
                toolsListener.onReadingAssistChanged(true, readingAssistMode);
                return;
            }
            return;
        }
        toolsDialog.hideSheet();
        toolsDialog.getBinding().statusImage.setColorFilter(ResourcesCompat.getColor(toolsDialog.requireContext().getResources(), 2131099649, null), PorterDuff.Mode.SRC_IN);
        toolsDialog.getBinding().subtitleText.setTextColor(ResourcesCompat.getColor(toolsDialog.requireContext().getResources(), 2131099652, null));
        ToolsListener toolsListener2 = toolsDialog.listener;
        if (toolsListener2 != null) {
            toolsListener2.onReadingAssistChanged(false, null);
        }
    }

    /**
     * A tap on the outer container closes the dialog.
     */
    private static final void onCloseClick(ToolsDialog toolsDialog, View view) {
        Intrinsics.checkNotNullParameter(toolsDialog, "this$0");
        ToolsListener toolsListener = toolsDialog.listener;
        if (toolsListener != null) {
            toolsListener.onToolsClosed();
        }
        // The listener is told before the dialog is dismissed.
        toolsDialog.dismiss();
    }

    /**
     * Each tool handler clears all four buttons, selects its own and reports its style with the
     * current magicFingerOn, so a choice made while off is sent with enabled false. Example: the
     * word tool sends LIGHT_WORD.
     */
    private static final void onWordToolClick(ToolsDialog toolsDialog, View view) {
        Intrinsics.checkNotNullParameter(toolsDialog, "this$0");
        toolsDialog.clearToolSelection();
        toolsDialog.getBinding().fourthButton.setIsButtonSelected(true);
        ToolsListener toolsListener = toolsDialog.listener;
        if (toolsListener != null) {
            toolsListener.onReadingAssistChanged(toolsDialog.magicFingerOn, TextStyle.LIGHT_WORD);
        }
    }

    /**
     * Same steps as the word tool, for LIGHT_LINE.
     */
    private static final void onLineToolClick(ToolsDialog toolsDialog, View view) {
        Intrinsics.checkNotNullParameter(toolsDialog, "this$0");
        toolsDialog.clearToolSelection();
        toolsDialog.getBinding().secondButton.setIsButtonSelected(true);
        ToolsListener toolsListener = toolsDialog.listener;
        if (toolsListener != null) {
            toolsListener.onReadingAssistChanged(toolsDialog.magicFingerOn, TextStyle.LIGHT_LINE);
        }
    }

    /**
     * Same steps as the word tool, for LIGHT_SENTENCE.
     */
    private static final void onSentenceToolClick(ToolsDialog toolsDialog, View view) {
        Intrinsics.checkNotNullParameter(toolsDialog, "this$0");
        toolsDialog.clearToolSelection();
        toolsDialog.getBinding().thirdButton.setIsButtonSelected(true);
        ToolsListener toolsListener = toolsDialog.listener;
        if (toolsListener != null) {
            toolsListener.onReadingAssistChanged(toolsDialog.magicFingerOn, TextStyle.LIGHT_SENTENCE);
        }
    }

    /**
     * Same steps as the word tool, for DARK_SQUARE.
     */
    private static final void onSquareToolClick(ToolsDialog toolsDialog, View view) {
        Intrinsics.checkNotNullParameter(toolsDialog, "this$0");
        toolsDialog.clearToolSelection();
        toolsDialog.getBinding().firstButton.setIsButtonSelected(true);
        ToolsListener toolsListener = toolsDialog.listener;
        if (toolsListener != null) {
            toolsListener.onReadingAssistChanged(toolsDialog.magicFingerOn, TextStyle.DARK_SQUARE);
        }
    }

    /**
     * Both slides are linear and last 250 ms; the flag changes at once, not when the animation
     * ends.
     */
    private final void showSheet() {
        getBinding().firstLayout.animate().translationY(0.0f).setInterpolator(new LinearInterpolator()).setDuration(250).start();
        this.magicFingerOn = true;
    }

    private final void hideSheet() {
        getBinding().firstLayout.animate().translationY(this.sheetTranslation).setInterpolator(new LinearInterpolator()).setDuration(250).start();
        this.magicFingerOn = false;
    }

    private final void clearToolSelection() {
        getBinding().fourthButton.setIsButtonSelected(false);
        getBinding().secondButton.setIsButtonSelected(false);
        getBinding().thirdButton.setIsButtonSelected(false);
        getBinding().firstButton.setIsButtonSelected(false);
    }

    /**
     * Clears the buttons, then selects the one for textStyle; any other style leaves none
     * selected. textStyle must not be null, as a switch on a null enum throws
     * NullPointerException.
     */
    private final void selectToolFor(TextStyle textStyle) {
        clearToolSelection();
        switch (textStyle) {
            case LIGHT_WORD:
                getBinding().fourthButton.setIsButtonSelected(true);
                break;
            case LIGHT_LINE:
                getBinding().secondButton.setIsButtonSelected(true);
                break;
            case LIGHT_SENTENCE:
                getBinding().thirdButton.setIsButtonSelected(true);
                break;
            case DARK_SQUARE:
                getBinding().firstButton.setIsButtonSelected(true);
                break;
            default:
                break;
        }
    }

    public static final void setListener(ToolsDialog toolsDialog, ToolsListener toolsListener) {
        toolsDialog.listener = toolsListener;
    }

    /**
     * Used only by the factory, before the view exists.
     */
    public static final void setMagicFingerOn(ToolsDialog toolsDialog, boolean magicFingerOn) {
        toolsDialog.magicFingerOn = magicFingerOn;
    }

    public static final class ToolsDialogFactory {
        private ToolsDialogFactory() {
        }

        public ToolsDialogFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final ToolsDialog newInstance(ToolsListener toolsListener, boolean magicFingerOn) {
            // This becomes the field magicFingerOn, which refreshTheme reads to choose between restoring the on
            // state and checking the switch. The arguments bundle stays empty.
            Intrinsics.checkNotNullParameter(toolsListener, "delegate");
            Bundle bundle = new Bundle();
            ToolsDialog toolsDialog = new ToolsDialog();
            toolsDialog.setArguments(bundle);
            // Dimming is turned off here, and onResume also sets the window's dim amount to zero.
            toolsDialog.setNoDim(true);
            toolsDialog.setNotFocusable(true);
            toolsDialog.setResultKey("tools_fragment");
            ToolsDialog.setListener(toolsDialog, toolsListener);
            ToolsDialog.setMagicFingerOn(toolsDialog, magicFingerOn);
            return toolsDialog;
        }
    }
}
