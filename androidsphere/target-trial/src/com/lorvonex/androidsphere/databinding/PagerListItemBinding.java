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

import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.utils.CustomRecyclerView;

/**
 * View binding for R.layout.pager_list_item. The root must be a ConstraintLayout, and all five
 * child views are required, so none of these fields is ever null on an instance.
 */
public final class PagerListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView noDataContainer;

  @NonNull
  public final TextView noDataDescription;

  @NonNull
  public final TextView noDataText;

  @NonNull
  public final CustomRecyclerView pagerList;

  @NonNull
  public final MaterialCardView pagerListCard;

  private PagerListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView noDataContainer, @NonNull TextView noDataDescription,
      @NonNull TextView noDataText, @NonNull CustomRecyclerView pagerList,
      @NonNull MaterialCardView pagerListCard) {
    this.rootView = rootView;
    this.noDataContainer = noDataContainer;
    this.noDataDescription = noDataDescription;
    this.noDataText = noDataText;
    this.pagerList = pagerList;
    this.pagerListCard = pagerListCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root, and parent, if given, only supplies layout
    // params. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.pager_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so that after a break it names the first missing view, in the
    // order checked here. Only the final return leaves this block normally.
    missingId: {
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

      id = R.id.pager_list;
      CustomRecyclerView pagerList = ViewBindings.findChildViewById(rootView, id);
      if (pagerList == null) {
        break missingId;
      }

      id = R.id.pager_list_card;
      MaterialCardView pagerListCard = ViewBindings.findChildViewById(rootView, id);
      if (pagerListCard == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new PagerListItemBinding((ConstraintLayout) rootView, noDataContainer,
          noDataDescription, noDataText, pagerList, pagerListCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
