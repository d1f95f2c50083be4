package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.route.SortableClimbTableView;

/**
 * Holds typed references to every id-bearing view of route_profile_panel, found once so callers
 * skip repeated lookups. An instance exists only if bind found all of them, so every field is
 * non-null for the life of the binding.
 */
public final class RouteProfilePanelBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. It is not itself among the looked-up views.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout buttonsContainer;

  @NonNull
  public final TextView climbDetailsTitle;

  @NonNull
  public final CombinedChart elevationChart;

  @NonNull
  public final LinearLayout exitBackButtonNoHeaderLayout;

  @NonNull
  public final ImageView exitButton;

  @NonNull
  public final RelativeLayout headerContainer;

  @NonNull
  public final TextView headerTitleFragment;

  @NonNull
  public final TextView highlightedRoad;

  @NonNull
  public final ImageView highlightedSteepnessImage;

  @NonNull
  public final TextView highlightedSteepnessText;

  @NonNull
  public final TextView highlightedSurface;

  @NonNull
  public final CombinedChart roadsChart;

  @NonNull
  public final TextView roadsTitle;

  @NonNull
  public final ScrollView scrollViewElevationProfile;

  @NonNull
  public final CombinedChart steepnessChart;

  @NonNull
  public final TextView steepnessTitle;

  @NonNull
  public final CombinedChart surfacesChart;

  @NonNull
  public final TextView surfacesTitle;

  @NonNull
  public final SortableClimbTableView tableView;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private RouteProfilePanelBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout buttonsContainer, @NonNull TextView climbDetailsTitle,
      @NonNull CombinedChart elevationChart, @NonNull LinearLayout exitBackButtonNoHeaderLayout,
      @NonNull ImageView exitButton, @NonNull RelativeLayout headerContainer,
      @NonNull TextView headerTitleFragment, @NonNull TextView highlightedRoad,
      @NonNull ImageView highlightedSteepnessImage, @NonNull TextView highlightedSteepnessText,
      @NonNull TextView highlightedSurface, @NonNull CombinedChart roadsChart,
      @NonNull TextView roadsTitle, @NonNull ScrollView scrollViewElevationProfile,
      @NonNull CombinedChart steepnessChart, @NonNull TextView steepnessTitle,
      @NonNull CombinedChart surfacesChart, @NonNull TextView surfacesTitle,
      @NonNull SortableClimbTableView tableView) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.climbDetailsTitle = climbDetailsTitle;
    this.elevationChart = elevationChart;
    this.exitBackButtonNoHeaderLayout = exitBackButtonNoHeaderLayout;
    this.exitButton = exitButton;
    this.headerContainer = headerContainer;
    this.headerTitleFragment = headerTitleFragment;
    this.highlightedRoad = highlightedRoad;
    this.highlightedSteepnessImage = highlightedSteepnessImage;
    this.highlightedSteepnessText = highlightedSteepnessText;
    this.highlightedSurface = highlightedSurface;
    this.roadsChart = roadsChart;
    this.roadsTitle = roadsTitle;
    this.scrollViewElevationProfile = scrollViewElevationProfile;
    this.steepnessChart = steepnessChart;
    this.steepnessTitle = steepnessTitle;
    this.surfacesChart = surfacesChart;
    this.surfacesTitle = surfacesTitle;
    this.tableView = tableView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_* attributes are not resolved against any container;
   * whoever adds the root to a hierarchy supplies its layout params.
   */
  @NonNull
  public static RouteProfilePanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteProfilePanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can generate the root's layout params. Attaching stays false
    // so the inflater returns the layout root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.route_profile_panel, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated route_profile_panel root. Every view listed is required; the first
   * one not found ends the call with a NullPointerException that names its resource.
   */
  @NonNull
  public static RouteProfilePanelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The lookups run in a fixed order, so when several views are missing, only the first in this
    // order is reported. Reordering changes which id the error names, not whether binding fails.
    missingId: {
      id = R.id.buttons_container;
      ConstraintLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.climb_details_title;
      TextView climbDetailsTitle = ViewBindings.findChildViewById(rootView, id);
      if (climbDetailsTitle == null) {
        break missingId;
      }

      id = R.id.elevation_chart;
      CombinedChart elevationChart = ViewBindings.findChildViewById(rootView, id);
      if (elevationChart == null) {
        break missingId;
      }

      id = R.id.exit_back_button_no_header_layout;
      LinearLayout exitBackButtonNoHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitBackButtonNoHeaderLayout == null) {
        break missingId;
      }

      id = R.id.exit_button;
      ImageView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header_container;
      RelativeLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.header_title_fragment;
      TextView headerTitleFragment = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleFragment == null) {
        break missingId;
      }

      id = R.id.highlighted_road;
      TextView highlightedRoad = ViewBindings.findChildViewById(rootView, id);
      if (highlightedRoad == null) {
        break missingId;
      }

      id = R.id.highlighted_steepness_image;
      ImageView highlightedSteepnessImage = ViewBindings.findChildViewById(rootView, id);
      if (highlightedSteepnessImage == null) {
        break missingId;
      }

      id = R.id.highlighted_steepness_text;
      TextView highlightedSteepnessText = ViewBindings.findChildViewById(rootView, id);
      if (highlightedSteepnessText == null) {
        break missingId;
      }

      id = R.id.highlighted_surface;
      TextView highlightedSurface = ViewBindings.findChildViewById(rootView, id);
      if (highlightedSurface == null) {
        break missingId;
      }

      id = R.id.roads_chart;
      CombinedChart roadsChart = ViewBindings.findChildViewById(rootView, id);
      if (roadsChart == null) {
        break missingId;
      }

      id = R.id.roads_title;
      TextView roadsTitle = ViewBindings.findChildViewById(rootView, id);
      if (roadsTitle == null) {
        break missingId;
      }

      id = R.id.scrollViewElevationProfile;
      ScrollView scrollViewElevationProfile = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewElevationProfile == null) {
        break missingId;
      }

      id = R.id.steepness_chart;
      CombinedChart steepnessChart = ViewBindings.findChildViewById(rootView, id);
      if (steepnessChart == null) {
        break missingId;
      }

      id = R.id.steepness_title;
      TextView steepnessTitle = ViewBindings.findChildViewById(rootView, id);
      if (steepnessTitle == null) {
        break missingId;
      }

      id = R.id.surfaces_chart;
      CombinedChart surfacesChart = ViewBindings.findChildViewById(rootView, id);
      if (surfacesChart == null) {
        break missingId;
      }

      id = R.id.surfaces_title;
      TextView surfacesTitle = ViewBindings.findChildViewById(rootView, id);
      if (surfacesTitle == null) {
        break missingId;
      }

      id = R.id.table_view;
      SortableClimbTableView tableView = ViewBindings.findChildViewById(rootView, id);
      if (tableView == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout. Binding some other view type whose children
      // happen to carry these ids throws a ClassCastException here.
      return new RouteProfilePanelBinding((RelativeLayout) rootView, buttonsContainer,
          climbDetailsTitle, elevationChart, exitBackButtonNoHeaderLayout, exitButton,
          headerContainer, headerTitleFragment, highlightedRoad, highlightedSteepnessImage,
          highlightedSteepnessText, highlightedSurface, roadsChart, roadsTitle,
          scrollViewElevationProfile, steepnessChart, steepnessTitle, surfacesChart, surfacesTitle,
          tableView);
    }
    // Reached only by breaking out of the block. getResourceName gives the package:type/entry
    // form, for example ending in "id/table_view". If the id is unknown to rootView's resources,
    // it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
