/*
 * Holds typed references to the views of one dialog layout: two images, a button, a text input
 * with its wrapping TextInputLayout, a speech bubble and its text. Callers use these fields
 * instead of searching the view tree again. Creation runs from inflate to bind to the private
 * constructor, and only bind checks that the views exist, so every instance it returns has all
 * fields set. The root view is stored twice, as rootView and as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;
import si.alvovel.kobi.kobi.utils.custom_views.SpeechBubble;
import si.alvovel.kobi.kobi.utils.custom_views.TwoFontTextView;

public final class DialogInputBinding {
  /**
   * This is private and reached through getRoot; contentLayout holds the same object.
   */
  private final ConstraintLayout rootView;

  public final ImageView imageOne;

  public final ImageView imageTwo;

  public final Button button;

  public final TextInputEditText inputText;

  public final TextInputLayout inputLayout;

  public final ConstraintLayout contentLayout;

  public final SpeechBubble speechBubble;

  public final TwoFontTextView bubbleText;

  /**
   * The constructor is private, so only bind can build an instance, and only after every lookup
   * has succeeded.
   */
  private DialogInputBinding(ConstraintLayout rootView, ImageView imageOne,
      ImageView imageTwo, Button button,
      TextInputEditText inputText, TextInputLayout inputLayout,
      ConstraintLayout contentLayout, SpeechBubble speechBubble,
      TwoFontTextView bubbleText) {
    this.rootView = rootView;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.button = button;
    this.inputText = inputText;
    this.inputLayout = inputLayout;
    this.contentLayout = contentLayout;
    this.speechBubble = speechBubble;
    this.bubbleText = bubbleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * detached.
   */
  public static DialogInputBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogInputBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater uses parent only to build layout
    // params, and the next step adds the view. parent must be non-null when attachToParent is
    // true, or addView throws.
    View root = inflater.inflate(2131558448, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogInputBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = 2131361909;
      ImageView imageOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageOne == null) {
        break missingId;
      }

      id = 2131361981;
      ImageView imageTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageTwo == null) {
        break missingId;
      }

      id = 2131362170;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = 2131362599;
      TextInputEditText inputText = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      id = 2131362600;
      TextInputLayout inputLayout = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      // This is taken from the root instead of searched for, because findChildViewById looks only
      // below the root. The cast throws ClassCastException if the root is another view type, and
      // it does so before speechBubble and bubbleText are checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = 2131362884;
      SpeechBubble speechBubble = (SpeechBubble) ViewBindings.findChildViewById(rootView, id);
      if (speechBubble == null) {
        break missingId;
      }

      id = 2131362998;
      TwoFontTextView bubbleText = (TwoFontTextView) ViewBindings.findChildViewById(rootView, id);
      if (bubbleText == null) {
        break missingId;
      }

      return new DialogInputBinding((ConstraintLayout) rootView, imageOne, imageTwo, button,
          inputText, inputLayout, contentLayout, speechBubble, bubbleText);
    }
    // Reached only through a break, with id still holding the failed lookup. For example, if
    // imageOne is found but imageTwo is not, id is the imageTwo constant and the message names
    // that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
