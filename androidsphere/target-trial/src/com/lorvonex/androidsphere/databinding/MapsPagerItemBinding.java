package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.utils.CustomRecyclerView;

/**
 * Holds the views of one maps_pager_item layout. All fields are final, so an instance stays tied
 * to the one view tree it was bound from.
 */
public final class MapsPagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomRecyclerView mapsItemList;

  @NonNull
  public final MaterialButton mapsUpdateButton;

  /**
   * Here no_data_container is a MaterialCardView. In maps_activity the same id is bound as a
   * ConstraintLayout, and each binding casts to the type in its own layout.
   */
  @NonNull
  public final MaterialCardView noDataContainer;

  @NonNull
  public final TextView noDataDescriptionView;

  @NonNull
  public final TextView noDataTextView;

  private MapsPagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomRecyclerView mapsItemList, @NonNull MaterialButton mapsUpdateButton,
      @NonNull MaterialCardView noDataContainer, @NonNull TextView noDataDescriptionView,
      @NonNull TextView noDataTextView) {
    this.rootView = rootView;
    this.mapsItemList = mapsItemList;
    this.mapsUpdateButton = mapsUpdateButton;
    this.noDataContainer = noDataContainer;
    this.noDataDescriptionView = noDataDescriptionView;
    this.noDataTextView = noDataTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapsPagerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapsPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent to build layout params. Attaching with a null
    // parent throws.
    View root = inflater.inflate(R.layout.maps_pager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapsPagerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.maps_item_list;
      // This view must be a CustomRecyclerView in the layout. A plain RecyclerView here fails with
      // ClassCastException, not the missing-view exception.
      CustomRecyclerView mapsItemList = ViewBindings.findChildViewById(rootView, id);
      if (mapsItemList == null) {
        break missingId;
      }

      id = R.id.maps_update_button;
      MaterialButton mapsUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (mapsUpdateButton == null) {
        break missingId;
      }

      id = R.id.no_data_container;
      MaterialCardView noDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (noDataContainer == null) {
        break missingId;
      }

      id = R.id.no_data_description_view;
      TextView noDataDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (noDataDescriptionView == null) {
        break missingId;
      }

      id = R.id.no_data_text_view;
      TextView noDataTextView = ViewBindings.findChildViewById(rootView, id);
      if (noDataTextView == null) {
        break missingId;
      }

      // The root cast runs only after all five children are found. A non-ConstraintLayout root
      // then throws ClassCastException.
      return new MapsPagerItemBinding((ConstraintLayout) rootView, mapsItemList, mapsUpdateButton,
          noDataContainer, noDataDescriptionView, noDataTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
