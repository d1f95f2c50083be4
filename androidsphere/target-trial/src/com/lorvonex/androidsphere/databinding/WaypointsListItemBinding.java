package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.waypoints_list_item. bind constructs it only after all six child
 * views are found, so no field is ever null.
 */
public final class WaypointsListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addOrRemoveWayPointIcon;

  @NonNull
  public final MaterialButton dragHandler;

  @NonNull
  public final MaterialButton editTextClearButton;

  @NonNull
  public final FrameLayout searchBarFrameContainer;

  @NonNull
  public final AppCompatEditText wayPointEditText;

  @NonNull
  public final ImageView wayPointIcon;

  private WaypointsListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addOrRemoveWayPointIcon, @NonNull MaterialButton dragHandler,
      @NonNull MaterialButton editTextClearButton, @NonNull FrameLayout searchBarFrameContainer,
      @NonNull AppCompatEditText wayPointEditText, @NonNull ImageView wayPointIcon) {
    this.rootView = rootView;
    this.addOrRemoveWayPointIcon = addOrRemoveWayPointIcon;
    this.dragHandler = dragHandler;
    this.editTextClearButton = editTextClearButton;
    this.searchBarFrameContainer = searchBarFrameContainer;
    this.wayPointEditText = wayPointEditText;
    this.wayPointIcon = wayPointIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaypointsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the item root, not parent. The parent only
    // supplies layout params. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.waypoints_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaypointsListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A missing view and a view of the wrong class fail differently. The first throws
    // NullPointerException naming the id; the second throws ClassCastException.
    missingId: {
      id = R.id.add_or_remove_way_point_icon;
      ImageView addOrRemoveWayPointIcon = ViewBindings.findChildViewById(rootView, id);
      if (addOrRemoveWayPointIcon == null) {
        break missingId;
      }

      // R.id.drag_handler is also bound by WaypointsInfoListItemBinding. Both bindings expect a
      // MaterialButton under it.
      id = R.id.drag_handler;
      MaterialButton dragHandler = ViewBindings.findChildViewById(rootView, id);
      if (dragHandler == null) {
        break missingId;
      }

      id = R.id.edit_text_clear_button;
      MaterialButton editTextClearButton = ViewBindings.findChildViewById(rootView, id);
      if (editTextClearButton == null) {
        break missingId;
      }

      id = R.id.search_bar_frame_container;
      FrameLayout searchBarFrameContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchBarFrameContainer == null) {
        break missingId;
      }

      id = R.id.way_point_edit_text;
      AppCompatEditText wayPointEditText = ViewBindings.findChildViewById(rootView, id);
      if (wayPointEditText == null) {
        break missingId;
      }

      id = R.id.way_point_icon;
      ImageView wayPointIcon = ViewBindings.findChildViewById(rootView, id);
      if (wayPointIcon == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout, or this cast throws.
      return new WaypointsListItemBinding((ConstraintLayout) rootView, addOrRemoveWayPointIcon,
          dragHandler, editTextClearButton, searchBarFrameContainer, wayPointEditText,
          wayPointIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
