package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Typed view references for list_item_status_image. All seven child views are required, so a
 * layout variant without, say, the divider cannot be bound.
 */
public final class ListItemStatusImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView checkbox;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final ProgressBar itemProgressBar;

  @NonNull
  public final ShapeableImageView statusIcon;

  @NonNull
  public final MaterialTextView text;

  /**
   * Reached only from bind, after every lookup has returned non-null.
   */
  private ListItemStatusImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView checkbox, @NonNull MaterialTextView description,
      @NonNull MaterialDivider divider, @NonNull ShapeableImageView icon,
      @NonNull ProgressBar itemProgressBar, @NonNull ShapeableImageView statusIcon,
      @NonNull MaterialTextView text) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.description = description;
    this.divider = divider;
    this.icon = icon;
    this.itemProgressBar = itemProgressBar;
    this.statusIcon = statusIcon;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemStatusImageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the XML root's layout_ attributes are discarded.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemStatusImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. addView below attaches the view when
    // attachToParent is set, and needs a non-null parent for that.
    View root = inflater.inflate(R.layout.list_item_status_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemStatusImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search the root's descendants, not the root itself. When a view is absent, the break
    // keeps its id in id for the error message.
    missingId: {
      id = R.id.checkbox;
      ShapeableImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.description;
      MaterialTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_progress_bar;
      ProgressBar itemProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (itemProgressBar == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ShapeableImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a ConstraintLayout.
      return new ListItemStatusImageBinding((ConstraintLayout) rootView, checkbox, description,
          divider, icon, itemProgressBar, statusIcon, text);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
