/*
 * Binds the debug sheet's six controls: inflate builds the layout, bind finds each id in a fixed
 * order, and the constructor receives the views by array position.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.R;

/**
 * Views of the reader's debug sheet (layout reader_debug_sheet); bind() fills every field or
 * throws.
 */
public final class FragmentReaderDebugBinding {
  private final ConstraintLayout rootView;

  public final Button restartButton;

  public final Button closeButton;

  public final Button toggleSpeechButton;

  public final Button nextPageButton;

  public final EditText speedInput;

  public final Button setSpeedButton;

  private FragmentReaderDebugBinding(ConstraintLayout rootView, Button restartButton,
      Button closeButton, Button toggleSpeechButton, Button nextPageButton, EditText speedInput,
      Button setSpeedButton) {
    this.rootView = rootView;
    this.restartButton = restartButton;
    this.closeButton = closeButton;
    this.toggleSpeechButton = toggleSpeechButton;
    this.nextPageButton = nextPageButton;
    this.speedInput = speedInput;
    this.setSpeedButton = setSpeedButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static FragmentReaderDebugBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent supplies the root's layout params even when not attaching, and it must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.reader_debug_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentReaderDebugBinding bind(View rootView) {
    // The order of ids is the order of the constructor's arguments and of the casts below;
    // R.id.debug_sheet_speed_input at index 4 is the only EditText.
    int[] ids = {R.id.debug_sheet_restart_button, R.id.debug_sheet_close_button,
        R.id.debug_sheet_toggle_speech_button, R.id.debug_sheet_next_page_button,
        R.id.debug_sheet_speed_input, R.id.debug_sheet_set_speed_button};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      // Binding stops at the first id not found and puts its resource name in the message.
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // A view whose type differs from its cast, or a root that isn't a ConstraintLayout, throws
    // ClassCastException.
    return new FragmentReaderDebugBinding((ConstraintLayout) rootView, (Button) views[0],
        (Button) views[1], (Button) views[2], (Button) views[3], (EditText) views[4],
        (Button) views[5]);
  }
}
