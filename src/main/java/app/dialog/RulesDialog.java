/*
 * Shows the reader's letter-combination rules in a list and lets the user add, rewrite and delete
 * custom rules through one text field. The factory stores a listener and a book on a new dialog;
 * setupViews then uses the book's language to build the list adapter, tints the header from the
 * selected user's buddy index and wires the buttons. The adapter gets this dialog as its
 * RuleActionListener: editRule fills the field and slides the edit panel open, and confirmEdit or
 * deleteSelectedRule close it again through hideEditButtons, which also clears the selection. New
 * and deleted rules are applied both to the adapter and to the rule list in
 * SessionState.instance's global settings, and then the listener is told and an analytics event is
 * logged.
 */
package app.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.BookLanguage;
import app.model.Book;
import app.model.LanguageParser;
import app.model.SessionState;
import app.model.ThemeUtils;
import app.model.UserProfile;
import app.model.RuleType;
import app.ui.AppUtils;
import app.ui.UiUtils;
import app.ui.adapters.RulesListAdapterNew;
import app.ui.binding.RulesBinding;
import app.utils.AnimationUtil;

import app.firestore.AnalyticsTracker;

import java.util.Locale;

import si.alvovel.kobi.kobi.data_objects.firestore_db.RuleModel;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class RulesDialog extends NotificationDialogBase implements RulesListAdapterNew.RuleActionListener {

    /**
     * Holds one property reference, for "binding", which getBinding and setBinding pass at index 0
     * to the view-lifecycle delegate.
     */
    static final KProperty[] propertyDelegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(RulesDialog.class, "binding", "getBinding()Lsi/alvovel/kobi/kobi/databinding/FragmentReaderRulesBinding;", 0))};
    public static final RulesDialogFactory factory = new RulesDialogFactory(null);
    /**
     * True while the edit panel is slid open. showEditButtons checks it so a second call does not
     * restart the slide, and deleteSelectedRule does nothing unless it is set.
     */
    private boolean editing;
    /**
     * Backs getBinding and setBinding; onCreateView stores the inflated binding here before
     * setupViews reads it.
     */
    private final ReadWriteProperty bindingDelegate = viewLifecycle(this);
    private RulesListAdapterNew adapter;
    /**
     * Null means Confirm adds a new rule; otherwise Confirm rewrites this rule in place.
     * hideEditButtons resets it and selectedPosition together.
     */
    private RuleModel selectedRule;
    /**
     * Adapter row of selectedRule, used only for notifyItemChanged in confirmEdit.
     */
    private Integer selectedPosition;
    private RulesListener listener;
    /**
     * May be null, in which case setupViews hands a null language to LanguageParser.parseLanguage.
     */
    private Book book;

    public static interface RulesListener {
        void rulesStatusUpdated(boolean changed);

        public abstract class DefaultImpls {
            /**
             * Bit 0 of i set means "use the default", so z becomes false; a non-null obj always
             * throws. Example: saveNewRule passes (false, 1, null), so 1 & 1 is 1 and the listener
             * receives false.
             */
            public static void onRulesStatusUpdatedDefault(RulesListener rulesListener, boolean z, int i, Object obj) {
                if (obj != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: rulesStatusUpdated");
                }
                if ((i & 1) != 0) {
                    z = false;
                }
                rulesListener.rulesStatusUpdated(z);
            }
        }
    }

    /**
     * Called through the adapter for a chosen row. It remembers the rule and its position, writes
     * the rule's combinations into the field and opens the panel, but unlike onEditClick it
     * neither requests focus nor shows the keyboard.
     */
    @Override
    public void editRule(RuleModel rule, int position) {
        Intrinsics.checkNotNullParameter(rule, "rule");
        selectedRule = rule;
        selectedPosition = position;
        getBinding().customRuleTextField.setText(rule.letterCombinationsToString());
        showEditButtons();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with attachToRoot false, so the caller attaches the returned root.
        RulesBinding binding = RulesBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
        // Must come before setupViews, which reads every view through getBinding.
        setBinding(binding);
        ConstraintLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
        setupViews();
        onSetupComplete();
        return root;
    }

    private void onSetupComplete() {
    }

    /**
     * Turns the window's dim down to zero on every resume; this is skipped when there is no dialog
     * or no window yet.
     */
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
     * Builds the rule adapter, themes the header and wires every control. It reads this.book, so
     * setBook has to run before the view is created, as the factory does.
     */
    public final void setupViews() {
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        String language = null;
        Book currentBook = this.book;
        // A missing book or a book with no locale leaves language null.
        Locale bookLocale = currentBook != null ? currentBook.getLanguage() : null;
        if (bookLocale != null) {
            language = bookLocale.getLanguage();
        }
        adapter = new RulesListAdapterNew(requireContext, this, LanguageParser.parseLanguage(language));
        getBinding().rulesRecyclerView.setAdapter(adapter);
        getBinding().rulesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        SessionState sessionState = SessionState.instance;
        UserProfile selectedUser = sessionState.getSelectedUser();
        // With no selected user, buddy index 0 picks the avatar.
        int buddyIndex = selectedUser != null ? selectedUser.getBuddyIndex() : 0;
        getBinding().buddyImage.setImageDrawable(ThemeUtils.getAvatarDrawable(getContext(), buddyIndex, ThemeUtils.AvatarStyle.NO_QUESTION));
        Context context = getContext();
        UserProfile selectedUser2 = sessionState.getSelectedUser();
        // The one resolved buddy color tints both the header background and the edit button.
        int[] buddyColors = {ThemeUtils.resolveColor(context, selectedUser2 != null ? selectedUser2.getBuddyIndex() : 0)};
        getBinding().buddyBackground.setBackgroundTintList(ColorStateList.valueOf(buddyColors[0]));
        getBinding().editButton.setImageTintList(ColorStateList.valueOf(buddyColors[0]));
        // Each listener passes this dialog to a static handler below.
        getBinding().editButton.setOnClickListener(view -> onEditClick(this, view));
        getBinding().clearButton.setOnClickListener(view -> onClearClick(this, view));
        getBinding().cancelButton.setOnClickListener(view -> onCancelClick(this, view));
        getBinding().confirmButton.setOnClickListener(view -> onConfirmClick(this, view));
        getBinding().deleteButton.setOnClickListener(view -> onDeleteClick(this, view));
        getBinding().customRuleTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field hides Confirm; View.INVISIBLE keeps its layout space.
                // The fade-in runs only while the button is invisible, so each keystroke does not
                // restart it.
                if (editable != null && editable.length() == 0) {
                    ImageView imageView = RulesDialog.getBindingOf(RulesDialog.this).confirmButton;
                    Intrinsics.checkNotNullExpressionValue(imageView, "binding.confirmButton");
                    AnimationUtil.fadeOut(imageView, 100, View.INVISIBLE);
                } else if (RulesDialog.getBindingOf(RulesDialog.this).confirmButton.getVisibility() == View.INVISIBLE) {
                    ImageView imageView2 = RulesDialog.getBindingOf(RulesDialog.this).confirmButton;
                    Intrinsics.checkNotNullExpressionValue(imageView2, "binding.confirmButton");
                    AnimationUtil.fadeIn(imageView2, 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        // Enter is handled by onEnterKey; every other key is left to the field.
        getBinding().customRuleTextField.setOnKeyListener((view, keyCode, keyEvent) -> onEnterKey(this, view, keyCode, keyEvent));
        // Appends two characters built from fixed code points to the title's current text, so each
        // further call to setupViews appends them again.
        getBinding().titleText.setText(((Object) getBinding().titleText.getText()) + AppUtils.Companion.codePointToString(7488) + AppUtils.Companion.codePointToString(7481));
    }

    private final RulesBinding getBinding() {
        return (RulesBinding) this.bindingDelegate.getValue(this, propertyDelegates[0]);
    }

    /**
     * Lets the anonymous TextWatcher reach the private getBinding.
     */
    public static final RulesBinding getBindingOf(RulesDialog dialog) {
        return dialog.getBinding();
    }

    private final void setBinding(RulesBinding binding) {
        this.bindingDelegate.setValue(this, propertyDelegates[0], binding);
    }

    /**
     * Slides the edit panel down by the distance from the text field's top to the delete button's
     * bottom plus a dimension resource. Example: a bottom of 400, a top of 100 and a dimension of
     * 16 give a translationY of 316 over 100 ms. Cancel and Confirm fade in, and the editing flag
     * blocks a repeat.
     */
    private final void showEditButtons() {
        if (!this.editing) {
            float height = (getBinding().deleteButton.getBottom() - getBinding().customRuleTextField.getTop()) + getResources().getDimension(2131165424);
            getBinding().editPanel.animate().translationY(height).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100).start();
            ImageView imageView = getBinding().cancelButton;
            Intrinsics.checkNotNullExpressionValue(imageView, "binding.cancelButton");
            AnimationUtil.fadeIn(imageView, 100);
            ImageView imageView2 = getBinding().confirmButton;
            Intrinsics.checkNotNullExpressionValue(imageView2, "binding.confirmButton");
            AnimationUtil.fadeIn(imageView2, 100);
            this.editing = true;
        }
    }

    /**
     * Undoes showEditButtons: it drops focus, hides the keyboard, slides the panel back to 0 and
     * fades Cancel and Confirm to INVISIBLE. It runs even when not editing and always clears the
     * selection.
     */
    private final void hideEditButtons() {
        getBinding().customRuleTextField.clearFocus();
        UiUtils.hideKeyboard(requireActivity());
        getBinding().editPanel.animate().translationY(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(100).start();
        ImageView imageView = getBinding().cancelButton;
        Intrinsics.checkNotNullExpressionValue(imageView, "binding.cancelButton");
        AnimationUtil.fadeOut(imageView, 100, View.INVISIBLE);
        ImageView imageView2 = getBinding().confirmButton;
        Intrinsics.checkNotNullExpressionValue(imageView2, "binding.confirmButton");
        AnimationUtil.fadeOut(imageView2, 100, View.INVISIBLE);
        this.editing = false;
        this.selectedRule = null;
        this.selectedPosition = null;
    }

    /**
     * Starts a new entry by emptying the field, opening the panel, focusing the field and showing
     * the keyboard.
     */
    private static final void onEditClick(RulesDialog rulesDialog, View view) {
        Intrinsics.checkNotNullParameter(rulesDialog, "this$0");
        Editable text = rulesDialog.getBinding().customRuleTextField.getText();
        if (text != null) {
            text.clear();
        }
        rulesDialog.showEditButtons();
        rulesDialog.getBinding().customRuleTextField.requestFocus();
        UiUtils.showKeyboard(rulesDialog.requireActivity(), rulesDialog.getBinding().customRuleTextField);
    }

    /**
     * Empties the field and opens the panel, but leaves selectedRule as it is, so a later confirm
     * still rewrites a rule chosen through editRule.
     */
    private static final void onClearClick(RulesDialog rulesDialog, View view) {
        Intrinsics.checkNotNullParameter(rulesDialog, "this$0");
        Editable text = rulesDialog.getBinding().customRuleTextField.getText();
        if (text != null) {
            text.clear();
        }
        rulesDialog.showEditButtons();
    }

    private static final void onCancelClick(RulesDialog rulesDialog, View view) {
        Intrinsics.checkNotNullParameter(rulesDialog, "this$0");
        rulesDialog.hideEditButtons();
        UiUtils.hideKeyboard(rulesDialog.requireActivity());
    }

    private static final void onConfirmClick(RulesDialog rulesDialog, View view) {
        Intrinsics.checkNotNullParameter(rulesDialog, "this$0");
        rulesDialog.confirmEdit();
    }

    private static final void onDeleteClick(RulesDialog rulesDialog, View view) {
        Intrinsics.checkNotNullParameter(rulesDialog, "this$0");
        rulesDialog.deleteSelectedRule();
    }

    /**
     * Only a key-down of Enter is handled, and it is always consumed once matched, so Enter never
     * reaches the field. It confirms when a rule is selected, even with empty text, or when the
     * field has text; an empty field with no selection does nothing.
     */
    private static final boolean onEnterKey(RulesDialog rulesDialog, View view, int keyCode, KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(rulesDialog, "this$0");
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        Editable text = rulesDialog.getBinding().customRuleTextField.getText();
        if (rulesDialog.selectedRule != null || (text != null && text.length() > 0)) {
            rulesDialog.confirmEdit();
        }
        return true;
    }

    /**
     * With no selection it adds a rule. Otherwise it rewrites the selected rule and refreshes its
     * row through notifyItemChanged, passing -1 when no position is stored.
     */
    private final void confirmEdit() {
        // With no selection, saveNewRule reads the field and inserts the rule.
        if (this.selectedRule == null) {
            saveNewRule();
        } else {
            RuleModel ruleModel = this.selectedRule;
            if (ruleModel != null) {
                ruleModel.setLetterCombinationFromString(String.valueOf(getBinding().customRuleTextField.getText()));
            }
            RecyclerView.Adapter<?> rulesAdapter = this.adapter;
            if (rulesAdapter != null) {
                Integer num = this.selectedPosition;
                rulesAdapter.notifyItemChanged(num != null ? num.intValue() : -1);
            }
        }
        // Runs after either branch, so the panel closes and the selection is cleared in both
        // cases.
        hideEditButtons();
        UiUtils.hideKeyboard(requireActivity());
    }

    /**
     * Acts only when the panel is open and a rule is selected. It removes the rule from the
     * adapter and from the global rule list, clears the selection, closes the panel, notifies the
     * listener with true and logs the event.
     */
    private final void deleteSelectedRule() {
        if (this.editing) {
            RuleModel ruleModel = this.selectedRule;
            if (ruleModel != null) {
                RulesListAdapterNew ruleListAdapter = this.adapter;
                if (ruleListAdapter != null) {
                    ruleListAdapter.removeRule(ruleModel);
                }
                // Collection.remove drops the first element equal to selectedRule, so only one of
                // any duplicates goes.
                TypeIntrinsics.asMutableCollection(SessionState.instance.getGlobalSettings().getRules()).remove(this.selectedRule);
                this.selectedRule = null;
                hideEditButtons();
                RulesListener rulesListener = this.listener;
                if (rulesListener != null) {
                    rulesListener.rulesStatusUpdated(true);
                }
                logKobificationUsed();
            }
        }
    }

    /**
     * Builds a custom rule from the field text with the generic language code. The name field gets
     * the text upper-cased under Locale.ENGLISH, so the device locale cannot change the mapping,
     * while the combinations are parsed from the raw text.
     */
    private final void saveNewRule() {
        String ruleText = String.valueOf(getBinding().customRuleTextField.getText());
        RuleType ruleType = RuleType.CUSTOM;
        Locale locale = Locale.ENGLISH;
        Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
        String upperCase = ruleText.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        int languageCode = BookLanguage.GENERIC.getCode();
        // The rule id and the letter combinations start at their defaults; the combinations are set
        // from the text just below.
        RuleModel ruleModel = new RuleModel(true, ruleType, upperCase, "Custom rule", true, 0, languageCode, "", new java.util.ArrayList<>());
        ruleModel.setLetterCombinationFromString(ruleText);
        // Inserts at index 0 of the global rules, so the new rule comes first.
        SessionState.instance.getGlobalSettings().getRules().add(0, ruleModel);
        // Scrolls so the top of the list, where the new row lands, comes into view.
        getBinding().scrollView.smoothScrollTo(0, getBinding().rulesRecyclerView.getTop());
        RulesListAdapterNew ruleListAdapter = this.adapter;
        if (ruleListAdapter != null) {
            ruleListAdapter.addRule(ruleModel);
        }
        RulesListener rulesListener = this.listener;
        if (rulesListener != null) {
            // Bit mask 1 makes the listener receive the default, false.
            RulesListener.DefaultImpls.onRulesStatusUpdatedDefault(rulesListener, false, 1, null);
        }
        logKobificationUsed();
    }

    /**
     * Static setters used by the factory to fill the fields right after construction.
     */
    public static final void setListener(RulesDialog rulesDialog, RulesListener rulesListener) {
        rulesDialog.listener = rulesListener;
    }

    public static final void setBook(RulesDialog rulesDialog, Book book) {
        rulesDialog.book = book;
    }

    /**
     * Called for changes made inside the adapter; the listener receives false and the event is
     * logged.
     */
    @Override
    public void onRulesChanged() {
        RulesListener rulesListener = this.listener;
        if (rulesListener != null) {
            RulesListener.DefaultImpls.onRulesStatusUpdatedDefault(rulesListener, false, 1, null);
        }
        logKobificationUsed();
    }

    /**
     * Logs one analytics event whose name and values are the same fixed string.
     */
    private final void logKobificationUsed() {
        AnalyticsTracker.tracker.logStringEvent(getContext(), "kobification_used", "kobification_used", "kobification_used");
    }

    public static final class RulesDialogFactory {
        private RulesDialogFactory() {
        }

        public RulesDialogFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * The listener and book go into fields, not into the arguments bundle, which stays empty.
         * Dimming and focus are turned off, and results use the key "rules_fragment".
         */
        public final RulesDialog newInstance(RulesListener rulesListener, Book book) {
            Intrinsics.checkNotNullParameter(rulesListener, "delegate");
            Bundle bundle = new Bundle();
            RulesDialog rulesDialog = new RulesDialog();
            RulesDialog.setListener(rulesDialog, rulesListener);
            RulesDialog.setBook(rulesDialog, book);
            rulesDialog.setArguments(bundle);
            rulesDialog.setNoDim(true);
            rulesDialog.setNotFocusable(true);
            rulesDialog.setResultKey("rules_fragment");
            return rulesDialog;
        }
    }
}
