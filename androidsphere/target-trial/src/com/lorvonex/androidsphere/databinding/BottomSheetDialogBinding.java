package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * View binding for bottom_sheet_dialog. Two names are easy to confuse: the private rootView_ is
 * the ScrollView returned by getRoot, and the public rootView is the ConstraintLayout child with
 * ID root_view.
 */
@SuppressWarnings("deprecation")
public final class BottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView_;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final Flow flow;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final MaterialTextView message;

  @NonNull
  public final MaterialButton negativeButton;

  @NonNull
  public final MaterialButton positiveButton;

  /**
   * This is not the layout root. getRoot returns the enclosing ScrollView, and this field is the
   * inner container.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton secondPositiveButton;

  @NonNull
  public final LinearProgressIndicator seekbar;

  @NonNull
  public final MaterialTextView title;

  private BottomSheetDialogBinding(@NonNull ScrollView rootView_, @NonNull Barrier barrier,
      @NonNull MaterialCheckBox checkbox, @NonNull Flow flow, @NonNull ShapeableImageView icon,
      @NonNull MaterialTextView message, @NonNull MaterialButton negativeButton,
      @NonNull MaterialButton positiveButton, @NonNull ConstraintLayout rootView,
      @NonNull MaterialButton secondPositiveButton, @NonNull LinearProgressIndicator seekbar,
      @NonNull MaterialTextView title) {
    this.rootView_ = rootView_;
    this.barrier = barrier;
    this.checkbox = checkbox;
    this.flow = flow;
    this.icon = icon;
    this.message = message;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.rootView = rootView;
    this.secondPositiveButton = secondPositiveButton;
    this.seekbar = seekbar;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView_;
  }

  @NonNull
  public static BottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the ScrollView root is returned. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Barrier and Flow are ConstraintLayout helper views. They are looked up like any other
      // child and are also required.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.flow;
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negative_button;
      MaterialButton negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positive_button;
      MaterialButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      // Inside this method the names are swapped relative to the fields. The parameter rootView is
      // the ScrollView root, and this local rootView_ is the root_view child.
      id = R.id.root_view;
      ConstraintLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.second_positive_button;
      MaterialButton secondPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (secondPositiveButton == null) {
        break missingId;
      }

      id = R.id.seekbar;
      LinearProgressIndicator seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Argument order matters here. The ScrollView goes first into the private root field, and
      // the child container goes ninth into the public rootView field.
      return new BottomSheetDialogBinding((ScrollView) rootView, barrier, checkbox, flow, icon,
          message, negativeButton, positiveButton, rootView_, secondPositiveButton, seekbar, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
