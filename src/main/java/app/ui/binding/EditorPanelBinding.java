/*
 * Holds typed references to the views of the editor_panel layout: five EditText fields, thirteen
 * TextViews, twenty Buttons, an ImageView, a LinearLayout and the ConstraintLayout root. inflate
 * creates the layout, attaches it to a parent when asked, then hands the root to bind; bind can
 * also be called on a root inflated elsewhere. bind looks up 40 children one after another and
 * stops at the first that is absent, throwing with its resource name, so an instance exists only
 * when every view was found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import si.alvovel.kobi.kobi.R;

public final class EditorPanelBinding {
  /**
   * The root passed to bind; getRoot returns it and contentLayout refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound to R.id.box_disable. The inputN, labelN and buttonN fields are numbered in the order
   * bind looks them up, so the number alone does not tell which id a field holds.
   */
  @NonNull
  public final EditText input1;

  /**
   * Bound to R.id.button_container.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * Bound to R.id.button_disable.
   */
  @NonNull
  public final Button button1;

  /**
   * Bound to R.id.label_movement.
   */
  @NonNull
  public final TextView label1;

  /**
   * Bound to R.id.label_plane.
   */
  @NonNull
  public final TextView label2;

  /**
   * Bound to R.id.box_enable.
   */
  @NonNull
  public final EditText input2;

  /**
   * Bound to R.id.button_enable.
   */
  @NonNull
  public final Button button2;

  @NonNull
  public final ImageView icon;

  /**
   * button3 to button7 are bound to R.id.button_forward, button_backward, button_left,
   * button_right and button_stop, in that order.
   */
  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  @NonNull
  public final Button button7;

  /**
   * label3 to label5 are bound to R.id.label_forward, label_backward and label_left, in that
   * order.
   */
  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  /**
   * Bound to R.id.box_height.
   */
  @NonNull
  public final EditText input3;

  /**
   * label6 to label8 are bound to R.id.label_height, label_move and label_gather, in that order.
   */
  @NonNull
  public final TextView label6;

  @NonNull
  public final TextView label7;

  @NonNull
  public final TextView label8;

  /**
   * button8 to button11 are bound to R.id.button_move, button_engage, button_release and
   * button_ob, in that order.
   */
  @NonNull
  public final Button button8;

  @NonNull
  public final Button button9;

  @NonNull
  public final Button button10;

  @NonNull
  public final Button button11;

  /**
   * Bound to R.id.label_same.
   */
  @NonNull
  public final TextView label9;

  /**
   * Bound to R.id.box_target.
   */
  @NonNull
  public final EditText input4;

  /**
   * label10 to label12 are bound to R.id.label_target, label_moved and label_grabbed, in that
   * order.
   */
  @NonNull
  public final TextView label10;

  @NonNull
  public final TextView label11;

  @NonNull
  public final TextView label12;

  /**
   * button12 to button16 are bound to R.id.button_calibrate, button_debug, button_launch,
   * button_clear and button_chuck, in that order.
   */
  @NonNull
  public final Button button12;

  @NonNull
  public final Button button13;

  @NonNull
  public final Button button14;

  @NonNull
  public final Button button15;

  @NonNull
  public final Button button16;

  /**
   * Not looked up: bind sets it to the root view itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Bound to R.id.box_roll.
   */
  @NonNull
  public final EditText input5;

  /**
   * Bound to R.id.label_degrees.
   */
  @NonNull
  public final TextView label13;

  /**
   * button17 to button20 are bound to R.id.button_left_roll, button_right_roll, button_far and
   * button_close, in that order.
   */
  @NonNull
  public final Button button17;

  @NonNull
  public final Button button18;

  @NonNull
  public final Button button19;

  @NonNull
  public final Button button20;

  /**
   * Many parameters share a type, so swapping two Buttons or two TextViews still compiles; the
   * argument order in bind's return must stay in step with this list.
   */
  private EditorPanelBinding(@NonNull ConstraintLayout rootView, @NonNull EditText input1,
      @NonNull LinearLayout container,
      @NonNull Button button1, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull EditText input2, @NonNull Button button2, @NonNull ImageView icon,
      @NonNull Button button3, @NonNull Button button4, @NonNull Button button5,
      @NonNull Button button6, @NonNull Button button7, @NonNull TextView label3,
      @NonNull TextView label4, @NonNull TextView label5, @NonNull EditText input3,
      @NonNull TextView label6, @NonNull TextView label7, @NonNull TextView label8,
      @NonNull Button button8, @NonNull Button button9, @NonNull Button button10,
      @NonNull Button button11, @NonNull TextView label9, @NonNull EditText input4,
      @NonNull TextView label10, @NonNull TextView label11, @NonNull TextView label12,
      @NonNull Button button12, @NonNull Button button13, @NonNull Button button14,
      @NonNull Button button15, @NonNull Button button16, @NonNull ConstraintLayout contentLayout,
      @NonNull EditText input5, @NonNull TextView label13, @NonNull Button button17,
      @NonNull Button button18, @NonNull Button button19, @NonNull Button button20) {
    this.rootView = rootView;
    this.input1 = input1;
    this.container = container;
    this.button1 = button1;
    this.label1 = label1;
    this.label2 = label2;
    this.input2 = input2;
    this.button2 = button2;
    this.icon = icon;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.button7 = button7;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.input3 = input3;
    this.label6 = label6;
    this.label7 = label7;
    this.label8 = label8;
    this.button8 = button8;
    this.button9 = button9;
    this.button10 = button10;
    this.button11 = button11;
    this.label9 = label9;
    this.input4 = input4;
    this.label10 = label10;
    this.label11 = label11;
    this.label12 = label12;
    this.button12 = button12;
    this.button13 = button13;
    this.button14 = button14;
    this.button15 = button15;
    this.button16 = button16;
    this.contentLayout = contentLayout;
    this.input5 = input5;
    this.label13 = label13;
    this.button17 = button17;
    this.button18 = button18;
    this.button19 = button19;
    this.button20 = button20;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that contentLayout holds.
    return rootView;
  }

  @NonNull
  public static EditorPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and stays detached until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false lets the inflater create layout params suited to parent
    // without attaching; attaching, if asked for, happens just below. With attachToParent true and
    // a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.editor_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so when a view is missing the exception comes only after the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static EditorPanelBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labelled block straight to the throw. id is updated
    // before each lookup, so it always holds the id just missed. The checks run in field-number
    // order, so if several views are absent only the first is reported; with all of them absent
    // that is R.id.box_disable.
    missingId: {
      id = R.id.box_disable;
      // The view type is inferred from the variable, so a view with this id but of another class
      // throws ClassCastException instead of yielding null.
      EditText input1 = ViewBindings.findChildViewById(rootView, R.id.box_disable);
      if (input1 == null) {
        break missingId;
      }

      id = R.id.button_container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.button_container);
      if (container == null) {
        break missingId;
      }

      id = R.id.button_disable;
      Button button1 = ViewBindings.findChildViewById(rootView, R.id.button_disable);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.label_movement;
      TextView label1 = ViewBindings.findChildViewById(rootView, R.id.label_movement);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label_plane;
      TextView label2 = ViewBindings.findChildViewById(rootView, R.id.label_plane);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.box_enable;
      EditText input2 = ViewBindings.findChildViewById(rootView, R.id.box_enable);
      if (input2 == null) {
        break missingId;
      }

      id = R.id.button_enable;
      Button button2 = ViewBindings.findChildViewById(rootView, R.id.button_enable);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (icon == null) {
        break missingId;
      }

      id = R.id.button_forward;
      Button button3 = ViewBindings.findChildViewById(rootView, R.id.button_forward);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button_backward;
      Button button4 = ViewBindings.findChildViewById(rootView, R.id.button_backward);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button_left;
      Button button5 = ViewBindings.findChildViewById(rootView, R.id.button_left);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button_right;
      Button button6 = ViewBindings.findChildViewById(rootView, R.id.button_right);
      if (button6 == null) {
        break missingId;
      }

      id = R.id.button_stop;
      Button button7 = ViewBindings.findChildViewById(rootView, R.id.button_stop);
      if (button7 == null) {
        break missingId;
      }

      id = R.id.label_forward;
      TextView label3 = ViewBindings.findChildViewById(rootView, R.id.label_forward);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label_backward;
      TextView label4 = ViewBindings.findChildViewById(rootView, R.id.label_backward);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label_left;
      TextView label5 = ViewBindings.findChildViewById(rootView, R.id.label_left);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.box_height;
      EditText input3 = ViewBindings.findChildViewById(rootView, R.id.box_height);
      if (input3 == null) {
        break missingId;
      }

      id = R.id.label_height;
      TextView label6 = ViewBindings.findChildViewById(rootView, R.id.label_height);
      if (label6 == null) {
        break missingId;
      }

      id = R.id.label_move;
      TextView label7 = ViewBindings.findChildViewById(rootView, R.id.label_move);
      if (label7 == null) {
        break missingId;
      }

      id = R.id.label_gather;
      TextView label8 = ViewBindings.findChildViewById(rootView, R.id.label_gather);
      if (label8 == null) {
        break missingId;
      }

      id = R.id.button_move;
      Button button8 = ViewBindings.findChildViewById(rootView, R.id.button_move);
      if (button8 == null) {
        break missingId;
      }

      id = R.id.button_engage;
      Button button9 = ViewBindings.findChildViewById(rootView, R.id.button_engage);
      if (button9 == null) {
        break missingId;
      }

      id = R.id.button_release;
      Button button10 = ViewBindings.findChildViewById(rootView, R.id.button_release);
      if (button10 == null) {
        break missingId;
      }

      id = R.id.button_ob;
      Button button11 = ViewBindings.findChildViewById(rootView, R.id.button_ob);
      if (button11 == null) {
        break missingId;
      }

      id = R.id.label_same;
      TextView label9 = ViewBindings.findChildViewById(rootView, R.id.label_same);
      if (label9 == null) {
        break missingId;
      }

      id = R.id.box_target;
      EditText input4 = ViewBindings.findChildViewById(rootView, R.id.box_target);
      if (input4 == null) {
        break missingId;
      }

      id = R.id.label_target;
      TextView label10 = ViewBindings.findChildViewById(rootView, R.id.label_target);
      if (label10 == null) {
        break missingId;
      }

      id = R.id.label_moved;
      TextView label11 = ViewBindings.findChildViewById(rootView, R.id.label_moved);
      if (label11 == null) {
        break missingId;
      }

      id = R.id.label_grabbed;
      TextView label12 = ViewBindings.findChildViewById(rootView, R.id.label_grabbed);
      if (label12 == null) {
        break missingId;
      }

      id = R.id.button_calibrate;
      Button button12 = ViewBindings.findChildViewById(rootView, R.id.button_calibrate);
      if (button12 == null) {
        break missingId;
      }

      id = R.id.button_debug;
      Button button13 = ViewBindings.findChildViewById(rootView, R.id.button_debug);
      if (button13 == null) {
        break missingId;
      }

      id = R.id.button_launch;
      Button button14 = ViewBindings.findChildViewById(rootView, R.id.button_launch);
      if (button14 == null) {
        break missingId;
      }

      id = R.id.button_clear;
      Button button15 = ViewBindings.findChildViewById(rootView, R.id.button_clear);
      if (button15 == null) {
        break missingId;
      }

      id = R.id.button_chuck;
      Button button16 = ViewBindings.findChildViewById(rootView, R.id.button_chuck);
      if (button16 == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a ConstraintLayout fails here with
      // ClassCastException, after the earlier lookups have already succeeded.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.box_roll;
      EditText input5 = ViewBindings.findChildViewById(rootView, R.id.box_roll);
      if (input5 == null) {
        break missingId;
      }

      id = R.id.label_degrees;
      TextView label13 = ViewBindings.findChildViewById(rootView, R.id.label_degrees);
      if (label13 == null) {
        break missingId;
      }

      id = R.id.button_left_roll;
      Button button17 = ViewBindings.findChildViewById(rootView, R.id.button_left_roll);
      if (button17 == null) {
        break missingId;
      }

      id = R.id.button_right_roll;
      Button button18 = ViewBindings.findChildViewById(rootView, R.id.button_right_roll);
      if (button18 == null) {
        break missingId;
      }

      id = R.id.button_far;
      Button button19 = ViewBindings.findChildViewById(rootView, R.id.button_far);
      if (button19 == null) {
        break missingId;
      }

      id = R.id.button_close;
      Button button20 = ViewBindings.findChildViewById(rootView, R.id.button_close);
      if (button20 == null) {
        break missingId;
      }

      // The arguments follow the constructor's order; rootView and contentLayout are the same
      // object.
      return new EditorPanelBinding((ConstraintLayout) rootView, input1, container, button1,
          label1, label2, input2, button2, icon, button3, button4, button5, button6, button7,
          label3, label4, label5, input3, label6, label7, label8, button8, button9, button10,
          button11, label9, input4, label10, label11, label12, button12, button13, button14,
          button15, button16, contentLayout, input5, label13, button17, button18, button19,
          button20);
    }
    // Converts the missed id into its full resource name, in package:type/entry form, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
