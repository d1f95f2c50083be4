package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the turn views of route_description_horizontal_list_item. turnPanel is a looked-up child
 * and a separate view from the RelativeLayout root.
 */
public final class RouteDescriptionHorizontalListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView turnDistance;

  @NonNull
  public final TextView turnDistanceUnit;

  @NonNull
  public final ImageView turnImage;

  @NonNull
  public final TextView turnInstruction;

  @NonNull
  public final RelativeLayout turnPanel;

  private RouteDescriptionHorizontalListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView turnDistance, @NonNull TextView turnDistanceUnit,
      @NonNull ImageView turnImage, @NonNull TextView turnInstruction,
      @NonNull RelativeLayout turnPanel) {
    this.rootView = rootView;
    this.turnDistance = turnDistance;
    this.turnDistanceUnit = turnDistanceUnit;
    this.turnImage = turnImage;
    this.turnInstruction = turnInstruction;
    this.turnPanel = turnPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteDescriptionHorizontalListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteDescriptionHorizontalListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root, so parent only provides layout params. Attaching
    // happens below only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.route_description_horizontal_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteDescriptionHorizontalListItemBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.turn_distance;
      TextView turnDistance = ViewBindings.findChildViewById(rootView, id);
      if (turnDistance == null) {
        break missingId;
      }

      id = R.id.turn_distance_unit;
      TextView turnDistanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (turnDistanceUnit == null) {
        break missingId;
      }

      id = R.id.turn_image;
      ImageView turnImage = ViewBindings.findChildViewById(rootView, id);
      if (turnImage == null) {
        break missingId;
      }

      id = R.id.turn_instruction;
      TextView turnInstruction = ViewBindings.findChildViewById(rootView, id);
      if (turnInstruction == null) {
        break missingId;
      }

      // turn_panel is searched for among the root's children. If the layout gave this ID to the
      // root itself, the lookup would return null and bind would throw.
      id = R.id.turn_panel;
      RelativeLayout turnPanel = ViewBindings.findChildViewById(rootView, id);
      if (turnPanel == null) {
        break missingId;
      }

      return new RouteDescriptionHorizontalListItemBinding((RelativeLayout) rootView, turnDistance,
          turnDistanceUnit, turnImage, turnInstruction, turnPanel);
    }
    // id holds the first lookup that failed, so each call reports only one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
