package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * bind requires a Toolbar root that contains toolbar_button and toolbar_title. A root of any other
 * type fails the cast with ClassCastException.
 */
public final class EditFavouriteToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final MaterialButton toolbarButton;

  @NonNull
  public final MaterialTextView toolbarTitle;

  private EditFavouriteToolbarBinding(@NonNull Toolbar rootView,
      @NonNull MaterialButton toolbarButton, @NonNull MaterialTextView toolbarTitle) {
    this.rootView = rootView;
    this.toolbarButton = toolbarButton;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFavouriteToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditFavouriteToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_favourite_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFavouriteToolbarBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id when the block is left early
    int id;
    // Leaving the block early falls through to the throw below, with id set to the view that was
    // not found. Only a complete lookup returns from inside the block.
    missingId: {
      id = R.id.toolbar_button;
      MaterialButton toolbarButton = ViewBindings.findChildViewById(rootView, id);
      if (toolbarButton == null) {
        break missingId;
      }

      // Lookups run in order, so when both views are missing, toolbar_button is the one reported.
      id = R.id.toolbar_title;
      MaterialTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new EditFavouriteToolbarBinding((Toolbar) rootView, toolbarButton, toolbarTitle);
    }
    // Names the missing view by its full resource name, e.g. package:id/toolbar_title, in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
