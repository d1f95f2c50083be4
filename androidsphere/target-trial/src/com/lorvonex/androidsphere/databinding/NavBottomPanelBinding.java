package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the fourteen required views of nav_bottom_panel. Construction is all or nothing: bind
 * either fills every field or throws.
 */
public final class NavBottomPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutButtonsContainer;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final MaterialButton moreButton;

  @NonNull
  public final TabLayout navTextsTabLayout;

  @NonNull
  public final ViewPager2 navTextsViewPager;

  @NonNull
  public final RecyclerView navigationMenu;

  @NonNull
  public final MaterialButton removeButton;

  @NonNull
  public final MaterialButton reportButton;

  @NonNull
  public final MaterialDivider scrollDivider;

  @NonNull
  public final ShapeableImageView waypointIcon;

  @NonNull
  public final MaterialTextView waypointText;

  @NonNull
  public final MaterialCardView waypointsCard;

  /**
   * Argument order must match the single call in bind. Several parameters share a type (four
   * MaterialButtons, two MaterialDividers, two ConstraintLayouts), so a swapped pair would still
   * compile.
   */
  private NavBottomPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutButtonsContainer,
      @NonNull MaterialDivider divider, @NonNull MaterialButton exitButton,
      @NonNull ConstraintLayout headerContainer, @NonNull MaterialButton moreButton,
      @NonNull TabLayout navTextsTabLayout, @NonNull ViewPager2 navTextsViewPager,
      @NonNull RecyclerView navigationMenu, @NonNull MaterialButton removeButton,
      @NonNull MaterialButton reportButton, @NonNull MaterialDivider scrollDivider,
      @NonNull ShapeableImageView waypointIcon, @NonNull MaterialTextView waypointText,
      @NonNull MaterialCardView waypointsCard) {
    this.rootView = rootView;
    this.constraintLayoutButtonsContainer = constraintLayoutButtonsContainer;
    this.divider = divider;
    this.exitButton = exitButton;
    this.headerContainer = headerContainer;
    this.moreButton = moreButton;
    this.navTextsTabLayout = navTextsTabLayout;
    this.navTextsViewPager = navTextsViewPager;
    this.navigationMenu = navigationMenu;
    this.removeButton = removeButton;
    this.reportButton = reportButton;
    this.scrollDivider = scrollDivider;
    this.waypointIcon = waypointIcon;
    this.waypointText = waypointText;
    this.waypointsCard = waypointsCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NavBottomPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NavBottomPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses parent to build layout params, but does not add the
    // view yet.
    View root = inflater.inflate(R.layout.nav_bottom_panel, parent, false);
    // If attachToParent is true with a null parent, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in alphabetical id order. With several views absent, only the first in this order
   * is named, starting at constraint_layout_buttons_container.
   */
  @NonNull
  public static NavBottomPanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.constraint_layout_buttons_container;
      ConstraintLayout constraintLayoutButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutButtonsContainer == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header_container;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.more_button;
      MaterialButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.nav_texts_tab_layout;
      TabLayout navTextsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (navTextsTabLayout == null) {
        break missingId;
      }

      id = R.id.nav_texts_view_pager;
      // Each result type comes from the variable it is assigned to. A view of another class under
      // this id throws ClassCastException here instead of the missing-view NullPointerException.
      ViewPager2 navTextsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (navTextsViewPager == null) {
        break missingId;
      }

      id = R.id.navigation_menu;
      RecyclerView navigationMenu = ViewBindings.findChildViewById(rootView, id);
      if (navigationMenu == null) {
        break missingId;
      }

      id = R.id.remove_button;
      MaterialButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.report_button;
      MaterialButton reportButton = ViewBindings.findChildViewById(rootView, id);
      if (reportButton == null) {
        break missingId;
      }

      id = R.id.scroll_divider;
      MaterialDivider scrollDivider = ViewBindings.findChildViewById(rootView, id);
      if (scrollDivider == null) {
        break missingId;
      }

      id = R.id.waypoint_icon;
      ShapeableImageView waypointIcon = ViewBindings.findChildViewById(rootView, id);
      if (waypointIcon == null) {
        break missingId;
      }

      id = R.id.waypoint_text;
      MaterialTextView waypointText = ViewBindings.findChildViewById(rootView, id);
      if (waypointText == null) {
        break missingId;
      }

      id = R.id.waypoints_card;
      MaterialCardView waypointsCard = ViewBindings.findChildViewById(rootView, id);
      if (waypointsCard == null) {
        break missingId;
      }

      // The root cast happens only after all fourteen lookups succeed. A root that is not a
      // ConstraintLayout then throws ClassCastException.
      return new NavBottomPanelBinding((ConstraintLayout) rootView, constraintLayoutButtonsContainer,
          divider, exitButton, headerContainer, moreButton, navTextsTabLayout, navTextsViewPager,
          navigationMenu, removeButton, reportButton, scrollDivider, waypointIcon, waypointText,
          waypointsCard);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
