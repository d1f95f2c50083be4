/*
 * Looks up the four child views of map_layers_list_item (a checkbox image, a divider, a layer icon
 * and a layer title) and keeps them with the ConstraintLayout root. inflate builds the tree and
 * calls bind, which returns a binding only when every id resolves and otherwise throws.
 */
package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binds map_layers_list_item: a layer's icon, title and check box, with a divider below.
 */
public final class MapLayersListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as ImageView, so bind needs the checkbox id to be on an ImageView or a subclass of
   * it.
   */
  @NonNull
  public final ImageView checkbox;

  /**
   * Held as a plain View, so any view type under the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView layerIcon;

  @NonNull
  public final TextView layerTitle;

  private MapLayersListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView checkbox, @NonNull View divider, @NonNull ImageView layerIcon, @NonNull TextView layerTitle) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.divider = divider;
    this.layerIcon = layerIcon;
    this.layerTitle = layerTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayersListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLayersListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives the root layout params from it; the attach
    // is then done by hand, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.map_layers_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayersListItemBinding bind(@NonNull View rootView) {
    int id;
    // The checks run checkbox, divider, icon, title; the value left in id when a check fails is
    // the one reported.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.layer_icon;
      ImageView layerIcon = ViewBindings.findChildViewById(rootView, id);
      if (layerIcon == null) {
        break missingId;
      }

      id = R.id.layer_title;
      TextView layerTitle = ViewBindings.findChildViewById(rootView, id);
      if (layerTitle == null) {
        break missingId;
      }

      return new MapLayersListItemBinding((ConstraintLayout) rootView, checkbox, divider, layerIcon, layerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
