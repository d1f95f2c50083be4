package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the update_maps_activity layout. The root must be a ConstraintLayout with all
 * eight listed children beneath it.
 */
public final class UpdateMapsActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelUpdateButton;

  @NonNull
  public final MaterialCardView noDataContainer;

  @NonNull
  public final TextView noDataDescription;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final RecyclerView updateMapsList;

  /**
   * The parameter order matches the field order and the lookup order in bind.
   */
  private UpdateMapsActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelUpdateButton, @NonNull MaterialCardView noDataContainer,
      @NonNull TextView noDataDescription, @NonNull TextView noDataText,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle,
      @NonNull RecyclerView updateMapsList) {
    this.rootView = rootView;
    this.cancelUpdateButton = cancelUpdateButton;
    this.noDataContainer = noDataContainer;
    this.noDataDescription = noDataDescription;
    this.noDataText = noDataText;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.updateMapsList = updateMapsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateMapsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateMapsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here. Attachment depends solely on
    // attachToParent.
    View root = inflater.inflate(R.layout.update_maps_activity, parent, false);
    // If attachToParent is true and parent is null, addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateMapsActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup. When a lookup returns null, the break leaves id
    // pointing at that view for the error below.
    missingId: {
      id = R.id.cancel_update_button;
      MaterialButton cancelUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelUpdateButton == null) {
        break missingId;
      }

      id = R.id.no_data_container;
      MaterialCardView noDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (noDataContainer == null) {
        break missingId;
      }

      id = R.id.no_data_description;
      TextView noDataDescription = ViewBindings.findChildViewById(rootView, id);
      if (noDataDescription == null) {
        break missingId;
      }

      id = R.id.no_data_text;
      TextView noDataText = ViewBindings.findChildViewById(rootView, id);
      if (noDataText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This finds the Toolbar by id inside the layout. Calls made elsewhere are needed for it to
      // act as an action bar.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.update_maps_list;
      RecyclerView updateMapsList = ViewBindings.findChildViewById(rootView, id);
      if (updateMapsList == null) {
        break missingId;
      }

      // The root cast throws a ClassCastException if the layout root is not a ConstraintLayout,
      // even though every child was found.
      return new UpdateMapsActivityBinding((ConstraintLayout) rootView, cancelUpdateButton,
          noDataContainer, noDataDescription, noDataText, progressBar, toolbar, toolbarTitle,
          updateMapsList);
    }
    // The thrown message names only the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
