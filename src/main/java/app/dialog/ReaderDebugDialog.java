/*
 * Shows a debug panel of reader controls whose buttons send restart, close, next page, speech
 * toggle and speed commands to a ReaderListener. The Factory builds the dialog, sets its display
 * flags and result key, and stores the listener. onCreateView then inflates the binding and wires
 * the buttons. The binding is held through a delegate from the base class, so getBinding is usable
 * only after onCreateView has stored it. Every handler null-checks the listener, so taps made
 * before a listener is set do nothing.
 */
package app.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.properties.ReadWriteProperty;

import kotlin.reflect.KProperty;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.ui.binding.FragmentReaderDebugBinding;

import si.alvovel.kobi.kobi.activities.BookReaderActivity;
import si.alvovel.kobi.kobi.utils.notifications.NotificationDialogBase;

public final class ReaderDebugDialog extends NotificationDialogBase {
   /**
    * Property metadata for the binding delegate; index 0 is passed on every getValue and setValue
    * call.
    */
   static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.mutableProperty1(new MutablePropertyReference1Impl(ReaderDebugDialog.class, "binding", "getBinding()Lsi/alvovel/kobi/kobi/databinding/FragmentReaderDebugBinding;", 0))};
   public static final ReaderDebugDialog.Factory Companion = new ReaderDebugDialog.Factory((DefaultConstructorMarker)null);
   /**
    * Created at construction by the base class's viewLifecycle; getBinding and setBinding both go
    * through it.
    */
   private final ReadWriteProperty bindingDelegate = this.viewLifecycle(this);
   /**
    * Set only through setListener and null until then.
    */
   private ReaderDebugDialog.ReaderListener listener;

   /**
    * Static setter that the Factory calls after it constructs the fragment.
    */
   public static final void setListener(ReaderDebugDialog dialog, ReaderDebugDialog.ReaderListener listener) {
      dialog.listener = listener;
   }

   private final FragmentReaderDebugBinding getBinding() {
      return (FragmentReaderDebugBinding)this.bindingDelegate.getValue(this, delegatedProperties[0]);
   }

   private final void setBinding(FragmentReaderDebugBinding binding) {
      this.bindingDelegate.setValue(this, delegatedProperties[0], binding);
   }

   /**
    * Each line reads the binding, so this must run after setBinding; onCreateView calls it right
    * after storing the binding. Each lambda captures this dialog and passes along the clicked
    * view, which the handlers ignore.
    */
   public final void bindClickListeners() {
      getBinding().restartButton.setOnClickListener(view -> onRestartClick(this, view));
      getBinding().closeButton.setOnClickListener(view -> onCloseClick(this, view));
      getBinding().toggleSpeechButton.setOnClickListener(view -> onToggleSpeechClick(this, view));
      getBinding().nextPageButton.setOnClickListener(view -> onNextPageClick(this, view));
      getBinding().setSpeedButton.setOnClickListener(view -> onSetSpeedClick(this, view));
   }

   private static final void onRestartClick(ReaderDebugDialog this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      ReaderDebugDialog.ReaderListener listener = this$0.listener;
      if (listener != null) {
         listener.restart();
      }

   }

   private static final void onCloseClick(ReaderDebugDialog this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      ReaderDebugDialog.ReaderListener listener = this$0.listener;
      if (listener != null) {
         listener.close();
      }

   }

   /**
    * The label shows isDebugInfoShown() read after toggleSpeech. It updates only when the
    * host activity is a BookReaderActivity.
    */
   private static final void onToggleSpeechClick(ReaderDebugDialog this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      ReaderDebugDialog.ReaderListener listener = this$0.listener;
      if (listener != null) {
         listener.toggleSpeech();
      }

      BookReaderActivity readerActivity = null;
      FragmentActivity activity = this$0.getActivity();
      if (activity instanceof BookReaderActivity) {
         readerActivity = (BookReaderActivity)activity;
      }

      if (readerActivity != null) {
         // If the overlay is on after the toggle, the button reads "Toggle speech overlay = true".
         String label = "Toggle speech overlay = " + readerActivity.isDebugInfoShown();
         this$0.getBinding().toggleSpeechButton.setText((CharSequence)label);
      }

   }

   private static final void onNextPageClick(ReaderDebugDialog this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      ReaderDebugDialog.ReaderListener listener = this$0.listener;
      if (listener != null) {
         listener.nextPage();
      }

   }

   private static final void onSetSpeedClick(ReaderDebugDialog this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");

      try {
         // Text such as "1.5" parses to 1.5f and reaches the listener. Empty or non-numeric text
         // throws NumberFormatException before the listener is touched.
         float speed = Float.parseFloat(this$0.getBinding().speedInput.getText().toString());
         ReaderDebugDialog.ReaderListener listener = this$0.listener;
         if (listener != null) {
            listener.setSpeed(speed);
         }
      } catch (NumberFormatException e) {
         // Shown on bad input; no speed is sent to the listener.
         Toast.makeText(this$0.getContext(), (CharSequence)"Invalid input", Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // Inflated with attachToParent false because the dialog sets the returned root as its
      // content itself.
      FragmentReaderDebugBinding binding = FragmentReaderDebugBinding.inflate(inflater, container, false);
      Intrinsics.checkNotNullExpressionValue(binding, "inflate(inflater, container, false)");
      this.setBinding(binding);
      ConstraintLayout root = this.getBinding().getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      this.bindClickListeners();
      return (View)root;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The dialog and its window are each null-checked, and nothing changes if either is missing.
      // A dim amount of 0 removes the darkening behind the dialog, and it is applied again on
      // every resume.
      Dialog dialog = this.getDialog();
      if (dialog != null) {
         Window dialogWindow = dialog.getWindow();
         if (dialogWindow != null) {
            dialogWindow.setDimAmount(0.0F);
         }
      }

   }

   /**
    * Callbacks the host implements. Each button maps to one method, and setSpeed receives the
    * parsed float.
    */
   public interface ReaderListener {
      void close();

      void restart();

      void nextPage();

      void setSpeed(float speed);

      void toggleSpeech();
   }

   public static final class Factory {
      private Factory() {
      }

      /**
       * The bundle is empty, so the dialog's setup lives only in the flags set here and in the
       * listener field. The "debug_fragment" result key is handed to the base class.
       */
      public final ReaderDebugDialog newInstance(ReaderDebugDialog.ReaderListener delegate) {
         Intrinsics.checkNotNullParameter(delegate, "delegate");
         Bundle bundle = new Bundle();
         ReaderDebugDialog fragment = new ReaderDebugDialog();
         fragment.setArguments(bundle);
         fragment.setNoDim(true);
         fragment.setNotFocusable(false);
         fragment.setResultKey("debug_fragment");
         ReaderDebugDialog.setListener(fragment, delegate);
         return fragment;
      }

      public Factory(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
