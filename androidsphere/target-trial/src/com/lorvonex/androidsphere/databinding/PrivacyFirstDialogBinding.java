package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.privacy_first_dialog, whose top element is a ScrollView. The layout
 * also has a child with id root_view, so the binding keeps two distinct "root" views.
 */
public final class PrivacyFirstDialogBinding implements ViewBinding {
  /**
   * The trailing underscore keeps this field, the ScrollView returned by getRoot, apart from the
   * public rootView field.
   */
  @NonNull
  private final ScrollView rootView_;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final MaterialButton button;

  @NonNull
  public final MaterialTextView message;

  /**
   * Not the binding root: this is the ConstraintLayout with id root_view found below the
   * ScrollView. Use getRoot for the top element.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView secondMessage;

  @NonNull
  public final MaterialDivider separator;

  @NonNull
  public final ShapeableImageView stampIcon;

  @NonNull
  public final MaterialTextView title;

  /**
   * rootView is the ScrollView and rootView2 the ConstraintLayout. They are stored crosswise, into
   * rootView_ and rootView respectively.
   */
  private PrivacyFirstDialogBinding(@NonNull ScrollView rootView, @NonNull Barrier barrier,
      @NonNull MaterialButton button, @NonNull MaterialTextView message,
      @NonNull ConstraintLayout rootView2, @NonNull MaterialTextView secondMessage,
      @NonNull MaterialDivider separator, @NonNull ShapeableImageView stampIcon,
      @NonNull MaterialTextView title) {
    this.rootView_ = rootView;
    this.barrier = barrier;
    this.button = button;
    this.message = message;
    this.rootView = rootView2;
    this.secondMessage = secondMessage;
    this.separator = separator;
    this.stampIcon = stampIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView_;
  }

  @NonNull
  public static PrivacyFirstDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyFirstDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.privacy_first_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivacyFirstDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // findChildViewById never matches the view it starts from, so this ConstraintLayout must be
      // a descendant of the ScrollView, not the ScrollView itself.
      id = R.id.root_view;
      ConstraintLayout rootView2 = ViewBindings.findChildViewById(rootView, id);
      if (rootView2 == null) {
        break missingId;
      }

      id = R.id.second_message;
      MaterialTextView secondMessage = ViewBindings.findChildViewById(rootView, id);
      if (secondMessage == null) {
        break missingId;
      }

      id = R.id.separator;
      MaterialDivider separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.stamp_icon;
      ShapeableImageView stampIcon = ViewBindings.findChildViewById(rootView, id);
      if (stampIcon == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ScrollView.
      return new PrivacyFirstDialogBinding((ScrollView) rootView, barrier, button, message,
          rootView2, secondMessage, separator, stampIcon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
