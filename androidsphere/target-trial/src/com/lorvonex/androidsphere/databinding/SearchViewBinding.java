package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.search_view. bind either fills every field or throws, so no field of
 * an existing instance is null.
 */
public final class SearchViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonsContainer;

  @NonNull
  public final MaterialCardView constraintLayoutButtonsContainerCard;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final MaterialDivider headerDivider;

  @NonNull
  public final HorizontalScrollView headerHorizontalScroll;

  @NonNull
  public final MaterialTextView headerTitleFragment;

  @NonNull
  public final LinearLayout linearLayoutButtonsContainer;

  @NonNull
  public final MaterialCardView linearLayoutButtonsContainerCard;

  @NonNull
  public final MaterialCardView noResultsCard;

  @NonNull
  public final ConstraintLayout noResultsContainer;

  @NonNull
  public final ShapeableImageView noResultsImage;

  @NonNull
  public final MaterialTextView noResultsText;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recentsList;

  @NonNull
  public final MaterialCardView recentsListCard;

  @NonNull
  public final MaterialTextView recentsListCardTitle;

  @NonNull
  public final MaterialDivider recentsListDivider;

  @NonNull
  public final RecyclerView searchList;

  @NonNull
  public final MaterialCardView searchListCard;

  /**
   * This is the root view itself, not a separate child. bind takes it from the root instead of
   * looking it up by ID.
   */
  @NonNull
  public final ConstraintLayout searchViewContent;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Only bind calls this, and only after every lookup has succeeded.
   */
  private SearchViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutButtonsContainer,
      @NonNull MaterialCardView constraintLayoutButtonsContainerCard,
      @NonNull MaterialButton exitButton, @NonNull MaterialDivider headerDivider,
      @NonNull HorizontalScrollView headerHorizontalScroll,
      @NonNull MaterialTextView headerTitleFragment,
      @NonNull LinearLayout linearLayoutButtonsContainer,
      @NonNull MaterialCardView linearLayoutButtonsContainerCard,
      @NonNull MaterialCardView noResultsCard, @NonNull ConstraintLayout noResultsContainer,
      @NonNull ShapeableImageView noResultsImage, @NonNull MaterialTextView noResultsText,
      @NonNull LinearProgressIndicator progressBar, @NonNull RecyclerView recentsList,
      @NonNull MaterialCardView recentsListCard, @NonNull MaterialTextView recentsListCardTitle,
      @NonNull MaterialDivider recentsListDivider, @NonNull RecyclerView searchList,
      @NonNull MaterialCardView searchListCard, @NonNull ConstraintLayout searchViewContent,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.constraintLayoutButtonsContainer = constraintLayoutButtonsContainer;
    this.constraintLayoutButtonsContainerCard = constraintLayoutButtonsContainerCard;
    this.exitButton = exitButton;
    this.headerDivider = headerDivider;
    this.headerHorizontalScroll = headerHorizontalScroll;
    this.headerTitleFragment = headerTitleFragment;
    this.linearLayoutButtonsContainer = linearLayoutButtonsContainer;
    this.linearLayoutButtonsContainerCard = linearLayoutButtonsContainerCard;
    this.noResultsCard = noResultsCard;
    this.noResultsContainer = noResultsContainer;
    this.noResultsImage = noResultsImage;
    this.noResultsText = noResultsText;
    this.progressBar = progressBar;
    this.recentsList = recentsList;
    this.recentsListCard = recentsListCard;
    this.recentsListCardTitle = recentsListCardTitle;
    this.recentsListDivider = recentsListDivider;
    this.searchList = searchList;
    this.searchListCard = searchListCard;
    this.searchViewContent = searchViewContent;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from any container.
   */
  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, so the call returns the root rather than the
    // parent. Passing the parent still lets the root's layout attributes become layout params.
    View root = inflater.inflate(R.layout.search_view, parent, false);
    // When this is true the parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing view. Throws ClassCastException if a view
   * or the root has a different type than its field. Lookups run in field order, so when two views
   * are missing only the earlier one is reported.
   */
  @NonNull
  public static SearchViewBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the ID that was not found.
    int id;
    // Breaking out of this block skips the return and falls through to the error. The block ends
    // normally only through the return.
    missingId: {
      id = R.id.constraint_layout_buttons_container;
      ConstraintLayout constraintLayoutButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonsContainer == null) {
        break missingId;
      }

      id = R.id.constraint_layout_buttons_container_card;
      MaterialCardView constraintLayoutButtonsContainerCard = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonsContainerCard == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header_divider;
      MaterialDivider headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.header_horizontal_scroll;
      HorizontalScrollView headerHorizontalScroll = ViewBindings.findChildViewById(rootView, id);
      if (headerHorizontalScroll == null) {
        break missingId;
      }

      id = R.id.header_title_fragment;
      MaterialTextView headerTitleFragment = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleFragment == null) {
        break missingId;
      }

      id = R.id.linear_layout_buttons_container;
      LinearLayout linearLayoutButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtonsContainer == null) {
        break missingId;
      }

      id = R.id.linear_layout_buttons_container_card;
      MaterialCardView linearLayoutButtonsContainerCard = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutButtonsContainerCard == null) {
        break missingId;
      }

      id = R.id.no_results_card;
      MaterialCardView noResultsCard = ViewBindings.findChildViewById(rootView, id);
      if (noResultsCard == null) {
        break missingId;
      }

      id = R.id.no_results_container;
      ConstraintLayout noResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (noResultsContainer == null) {
        break missingId;
      }

      id = R.id.no_results_image;
      ShapeableImageView noResultsImage = ViewBindings.findChildViewById(rootView, id);
      if (noResultsImage == null) {
        break missingId;
      }

      id = R.id.no_results_text;
      MaterialTextView noResultsText = ViewBindings.findChildViewById(rootView, id);
      if (noResultsText == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recents_list;
      RecyclerView recentsList = ViewBindings.findChildViewById(rootView, id);
      if (recentsList == null) {
        break missingId;
      }

      id = R.id.recents_list_card;
      MaterialCardView recentsListCard = ViewBindings.findChildViewById(rootView, id);
      if (recentsListCard == null) {
        break missingId;
      }

      id = R.id.recents_list_card_title;
      MaterialTextView recentsListCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (recentsListCardTitle == null) {
        break missingId;
      }

      id = R.id.recents_list_divider;
      MaterialDivider recentsListDivider = ViewBindings.findChildViewById(rootView, id);
      if (recentsListDivider == null) {
        break missingId;
      }

      id = R.id.search_list;
      RecyclerView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.search_list_card;
      MaterialCardView searchListCard = ViewBindings.findChildViewById(rootView, id);
      if (searchListCard == null) {
        break missingId;
      }

      // Cast rather than looked up, because the root is this view. A root that is not a
      // ConstraintLayout fails here with ClassCastException.
      ConstraintLayout searchViewContent = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new SearchViewBinding((ConstraintLayout) rootView, constraintLayoutButtonsContainer,
          constraintLayoutButtonsContainerCard, exitButton, headerDivider, headerHorizontalScroll,
          headerTitleFragment, linearLayoutButtonsContainer, linearLayoutButtonsContainerCard,
          noResultsCard, noResultsContainer, noResultsImage, noResultsText, progressBar,
          recentsList, recentsListCard, recentsListCardTitle, recentsListDivider, searchList,
          searchListCard, searchViewContent, toolbar);
    }
    // getResourceName turns the int ID into a name of the form "package:id/entry", so the message
    // names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
