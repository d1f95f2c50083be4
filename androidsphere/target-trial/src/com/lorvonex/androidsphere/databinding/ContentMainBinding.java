package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.lorvonex.androidsphere.R;
import com.lorvonex.androidsphere.map.MapSurfaceView;
import com.lorvonex.androidsphere.map.egl.MapTextureView;

/**
 * Holds direct references to every view with an id in the content_main layout, so callers look
 * each one up only once. Every reference is required, and an instance exists only when all of them
 * were found.
 */
public final class ContentMainBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot(). The public fields give access only to the
   * children.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton autoZoomButton;

  @NonNull
  public final TextView betterRouteText;

  @NonNull
  public final MaterialButton bottomCenterButton;

  @NonNull
  public final MaterialButton bottomLeftButton;

  @NonNull
  public final MaterialButton bottomRightButton;

  @NonNull
  public final Guideline bottomSheetGuideline;

  /**
   * Fields typed as a nested binding wrap an included layout. They expose that layout's own views
   * rather than its root view.
   */
  @NonNull
  public final BottomSheetPanelBinding bottomSheetPanel;

  @NonNull
  public final MaterialButton centerButton;

  @NonNull
  public final MaterialButton centerLeftButton;

  @NonNull
  public final RelativeLayout centerLeftButtonContainer;

  @NonNull
  public final MaterialButton centerLeftDownButton;

  @NonNull
  public final RelativeLayout centerLeftDownButtonContainer;

  @NonNull
  public final MaterialButton centerLeftUpButton;

  @NonNull
  public final RelativeLayout centerLeftUpButtonContainer;

  @NonNull
  public final MaterialButton centerRightButton;

  @NonNull
  public final RelativeLayout centerRightButtonContainer;

  @NonNull
  public final MaterialButton centerRightDownButton;

  @NonNull
  public final RelativeLayout centerRightDownButtonContainer;

  @NonNull
  public final MaterialButton centerRightUpButton;

  @NonNull
  public final RelativeLayout centerRightUpButtonContainer;

  @NonNull
  public final TextView cityText;

  @NonNull
  public final ShapeableImageView compass;

  @NonNull
  public final ConstraintLayout constraintLayoutContainer;

  @NonNull
  public final TextView currentCityText;

  @NonNull
  public final ImageView currentRoadCodeImage;

  @NonNull
  public final LinearLayout currentRoadCodeImageContainer;

  @NonNull
  public final TextView currentStreetText;

  @NonNull
  public final LinearLayout currentStreetTextContainer;

  @NonNull
  public final ConstraintLayout customBottomToolbar;

  @NonNull
  public final DefineRoadblockTopToolbarBinding defineRoadblockTopToolbar;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RecyclerView horizontalMapList;

  @NonNull
  public final LocationDetailsWeatherPanelBinding locationDetailsWeatherPanel;

  @NonNull
  public final MapTopToolbarBinding mapTopToolbar;

  @NonNull
  public final MaterialButton menuButton;

  @NonNull
  public final TextView navigationDemoText;

  @NonNull
  public final NavigationLanePanelBinding navigationLanePanel;

  @NonNull
  public final NavigationBottomSheetPanelBinding navigationMenuBottomSheet;

  @NonNull
  public final NavigationSpeedPanelBinding navigationSpeedPanel;

  @NonNull
  public final NavigationTopPanelBinding navigationTopPanel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton recordGpxTrackButton;

  @NonNull
  public final MaterialButton reportSocialEventButton;

  @NonNull
  public final RecyclerView routeDescriptionHorizontalList;

  @NonNull
  public final RouteOverviewTopToolbarBinding routeOverviewTopToolbar;

  @NonNull
  public final RouteProfilePanelBinding routeProfilePanel;

  @NonNull
  public final MaterialButton saveRecordingButton;

  @NonNull
  public final ImageView socialEventButton;

  @NonNull
  public final FrameLayout socialEventButtonBackground;

  @NonNull
  public final SocialEventViewBinding socialEventView;

  @NonNull
  public final TextView statusText;

  /**
   * Both map views are required at the same time. A layout that keeps only one of them makes
   * bind() fail.
   */
  @NonNull
  public final MapSurfaceView surfaceView;

  @NonNull
  public final MapTextureView textureView;

  @NonNull
  public final TrackingAlarmPanelBinding trackingAlarmPanel;

  @NonNull
  public final TrackingSocialPanelBinding trackingSocialAlarmPanel;

  @NonNull
  public final AppCompatImageView trafficSignRecognitionImage;

  @NonNull
  public final VideoSliderViewBinding videoSliderView;

  @NonNull
  public final WaypointSelectionTopToolbarBinding waypointSelectionTopToolbar;

  /**
   * Private, so bind() is the only way to get an instance. That keeps the rule that no field is
   * ever null.
   */
  private ContentMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton autoZoomButton, @NonNull TextView betterRouteText,
      @NonNull MaterialButton bottomCenterButton, @NonNull MaterialButton bottomLeftButton,
      @NonNull MaterialButton bottomRightButton, @NonNull Guideline bottomSheetGuideline,
      @NonNull BottomSheetPanelBinding bottomSheetPanel, @NonNull MaterialButton centerButton,
      @NonNull MaterialButton centerLeftButton, @NonNull RelativeLayout centerLeftButtonContainer,
      @NonNull MaterialButton centerLeftDownButton,
      @NonNull RelativeLayout centerLeftDownButtonContainer,
      @NonNull MaterialButton centerLeftUpButton,
      @NonNull RelativeLayout centerLeftUpButtonContainer,
      @NonNull MaterialButton centerRightButton,
      @NonNull RelativeLayout centerRightButtonContainer,
      @NonNull MaterialButton centerRightDownButton,
      @NonNull RelativeLayout centerRightDownButtonContainer,
      @NonNull MaterialButton centerRightUpButton,
      @NonNull RelativeLayout centerRightUpButtonContainer, @NonNull TextView cityText,
      @NonNull ShapeableImageView compass, @NonNull ConstraintLayout constraintLayoutContainer,
      @NonNull TextView currentCityText, @NonNull ImageView currentRoadCodeImage,
      @NonNull LinearLayout currentRoadCodeImageContainer, @NonNull TextView currentStreetText,
      @NonNull LinearLayout currentStreetTextContainer,
      @NonNull ConstraintLayout customBottomToolbar,
      @NonNull DefineRoadblockTopToolbarBinding defineRoadblockTopToolbar,
      @NonNull Guideline guideline, @NonNull RecyclerView horizontalMapList,
      @NonNull LocationDetailsWeatherPanelBinding locationDetailsWeatherPanel,
      @NonNull MapTopToolbarBinding mapTopToolbar, @NonNull MaterialButton menuButton,
      @NonNull TextView navigationDemoText, @NonNull NavigationLanePanelBinding navigationLanePanel,
      @NonNull NavigationBottomSheetPanelBinding navigationMenuBottomSheet,
      @NonNull NavigationSpeedPanelBinding navigationSpeedPanel,
      @NonNull NavigationTopPanelBinding navigationTopPanel, @NonNull ProgressBar progressBar,
      @NonNull MaterialButton recordGpxTrackButton,
      @NonNull MaterialButton reportSocialEventButton,
      @NonNull RecyclerView routeDescriptionHorizontalList,
      @NonNull RouteOverviewTopToolbarBinding routeOverviewTopToolbar,
      @NonNull RouteProfilePanelBinding routeProfilePanel,
      @NonNull MaterialButton saveRecordingButton, @NonNull ImageView socialEventButton,
      @NonNull FrameLayout socialEventButtonBackground,
      @NonNull SocialEventViewBinding socialEventView, @NonNull TextView statusText,
      @NonNull MapSurfaceView surfaceView, @NonNull MapTextureView textureView,
      @NonNull TrackingAlarmPanelBinding trackingAlarmPanel,
      @NonNull TrackingSocialPanelBinding trackingSocialAlarmPanel,
      @NonNull AppCompatImageView trafficSignRecognitionImage,
      @NonNull VideoSliderViewBinding videoSliderView,
      @NonNull WaypointSelectionTopToolbarBinding waypointSelectionTopToolbar) {
    this.rootView = rootView;
    this.autoZoomButton = autoZoomButton;
    this.betterRouteText = betterRouteText;
    this.bottomCenterButton = bottomCenterButton;
    this.bottomLeftButton = bottomLeftButton;
    this.bottomRightButton = bottomRightButton;
    this.bottomSheetGuideline = bottomSheetGuideline;
    this.bottomSheetPanel = bottomSheetPanel;
    this.centerButton = centerButton;
    this.centerLeftButton = centerLeftButton;
    this.centerLeftButtonContainer = centerLeftButtonContainer;
    this.centerLeftDownButton = centerLeftDownButton;
    this.centerLeftDownButtonContainer = centerLeftDownButtonContainer;
    this.centerLeftUpButton = centerLeftUpButton;
    this.centerLeftUpButtonContainer = centerLeftUpButtonContainer;
    this.centerRightButton = centerRightButton;
    this.centerRightButtonContainer = centerRightButtonContainer;
    this.centerRightDownButton = centerRightDownButton;
    this.centerRightDownButtonContainer = centerRightDownButtonContainer;
    this.centerRightUpButton = centerRightUpButton;
    this.centerRightUpButtonContainer = centerRightUpButtonContainer;
    this.cityText = cityText;
    this.compass = compass;
    this.constraintLayoutContainer = constraintLayoutContainer;
    this.currentCityText = currentCityText;
    this.currentRoadCodeImage = currentRoadCodeImage;
    this.currentRoadCodeImageContainer = currentRoadCodeImageContainer;
    this.currentStreetText = currentStreetText;
    this.currentStreetTextContainer = currentStreetTextContainer;
    this.customBottomToolbar = customBottomToolbar;
    this.defineRoadblockTopToolbar = defineRoadblockTopToolbar;
    this.guideline = guideline;
    this.horizontalMapList = horizontalMapList;
    this.locationDetailsWeatherPanel = locationDetailsWeatherPanel;
    this.mapTopToolbar = mapTopToolbar;
    this.menuButton = menuButton;
    this.navigationDemoText = navigationDemoText;
    this.navigationLanePanel = navigationLanePanel;
    this.navigationMenuBottomSheet = navigationMenuBottomSheet;
    this.navigationSpeedPanel = navigationSpeedPanel;
    this.navigationTopPanel = navigationTopPanel;
    this.progressBar = progressBar;
    this.recordGpxTrackButton = recordGpxTrackButton;
    this.reportSocialEventButton = reportSocialEventButton;
    this.routeDescriptionHorizontalList = routeDescriptionHorizontalList;
    this.routeOverviewTopToolbar = routeOverviewTopToolbar;
    this.routeProfilePanel = routeProfilePanel;
    this.saveRecordingButton = saveRecordingButton;
    this.socialEventButton = socialEventButton;
    this.socialEventButtonBackground = socialEventButtonBackground;
    this.socialEventView = socialEventView;
    this.statusText = statusText;
    this.surfaceView = surfaceView;
    this.textureView = textureView;
    this.trackingAlarmPanel = trackingAlarmPanel;
    this.trackingSocialAlarmPanel = trackingSocialAlarmPanel;
    this.trafficSignRecognitionImage = trafficSignRecognitionImage;
    this.videoSliderView = videoSliderView;
    this.waypointSelectionTopToolbar = waypointSelectionTopToolbar;
  }

  /**
   * Narrows the return type to CoordinatorLayout, which bind() enforces with its cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container until it is added
   * to one.
   */
  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because it is dereferenced to add the
   * view.
   */
  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attaching. With true the inflater would return the
    // parent instead of the inflated root, and bind() would search the wrong view. Passing the
    // parent still lets the root's layout params be built for that parent type.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    // Adding the view by hand after inflating gives the same final tree as attaching during
    // inflation, while bind() still receives the layout's own root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required child of rootView, in a fixed order. It stops at the first one that is
   * absent. rootView itself must be a CoordinatorLayout. A different root passes all the lookups
   * and then fails with ClassCastException at the final cast.
   */
  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a failed lookup it still names the view that could
    // not be found. The exception message relies on this.
    int id;
    // Every failed lookup leaves this labeled block through break. Only the success path reaches
    // the return inside it, so any code after the block handles failure alone.
    missingId: {
      id = R.id.auto_zoom_button;
      // The result type is inferred from the variable it is assigned to. If the id exists but
      // belongs to a view of another class, this throws ClassCastException instead of taking the
      // null branch.
      MaterialButton autoZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (autoZoomButton == null) {
        break missingId;
      }

      id = R.id.better_route_text;
      TextView betterRouteText = ViewBindings.findChildViewById(rootView, id);
      if (betterRouteText == null) {
        break missingId;
      }

      id = R.id.bottom_center_button;
      MaterialButton bottomCenterButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomCenterButton == null) {
        break missingId;
      }

      id = R.id.bottom_left_button;
      MaterialButton bottomLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftButton == null) {
        break missingId;
      }

      id = R.id.bottom_right_button;
      MaterialButton bottomRightButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightButton == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_guideline;
      Guideline bottomSheetGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGuideline == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_panel;
      // An included layout is fetched as a plain View because only its root is needed here. Its
      // own binding class checks the children below.
      View bottomSheetPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPanel == null) {
        break missingId;
      }
      // Can throw for a missing view inside the included layout. That happens before the remaining
      // ids of this layout are checked, so the message names the nested id.
      BottomSheetPanelBinding bindingBottomSheetPanel = BottomSheetPanelBinding.bind(bottomSheetPanel);

      id = R.id.center_button;
      MaterialButton centerButton = ViewBindings.findChildViewById(rootView, id);
      if (centerButton == null) {
        break missingId;
      }

      id = R.id.center_left_button;
      MaterialButton centerLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (centerLeftButton == null) {
        break missingId;
      }

      id = R.id.center_left_button_container;
      RelativeLayout centerLeftButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerLeftButtonContainer == null) {
        break missingId;
      }

      id = R.id.center_left_down_button;
      MaterialButton centerLeftDownButton = ViewBindings.findChildViewById(rootView, id);
      if (centerLeftDownButton == null) {
        break missingId;
      }

      id = R.id.center_left_down_button_container;
      RelativeLayout centerLeftDownButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerLeftDownButtonContainer == null) {
        break missingId;
      }

      id = R.id.center_left_up_button;
      MaterialButton centerLeftUpButton = ViewBindings.findChildViewById(rootView, id);
      if (centerLeftUpButton == null) {
        break missingId;
      }

      id = R.id.center_left_up_button_container;
      RelativeLayout centerLeftUpButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerLeftUpButtonContainer == null) {
        break missingId;
      }

      id = R.id.center_right_button;
      MaterialButton centerRightButton = ViewBindings.findChildViewById(rootView, id);
      if (centerRightButton == null) {
        break missingId;
      }

      id = R.id.center_right_button_container;
      RelativeLayout centerRightButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerRightButtonContainer == null) {
        break missingId;
      }

      id = R.id.center_right_down_button;
      MaterialButton centerRightDownButton = ViewBindings.findChildViewById(rootView, id);
      if (centerRightDownButton == null) {
        break missingId;
      }

      id = R.id.center_right_down_button_container;
      RelativeLayout centerRightDownButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerRightDownButtonContainer == null) {
        break missingId;
      }

      id = R.id.center_right_up_button;
      MaterialButton centerRightUpButton = ViewBindings.findChildViewById(rootView, id);
      if (centerRightUpButton == null) {
        break missingId;
      }

      id = R.id.center_right_up_button_container;
      RelativeLayout centerRightUpButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerRightUpButtonContainer == null) {
        break missingId;
      }

      id = R.id.city_text;
      TextView cityText = ViewBindings.findChildViewById(rootView, id);
      if (cityText == null) {
        break missingId;
      }

      id = R.id.compass;
      ShapeableImageView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.constraint_layout_container;
      ConstraintLayout constraintLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutContainer == null) {
        break missingId;
      }

      id = R.id.current_city_text;
      TextView currentCityText = ViewBindings.findChildViewById(rootView, id);
      if (currentCityText == null) {
        break missingId;
      }

      id = R.id.current_road_code_image;
      ImageView currentRoadCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (currentRoadCodeImage == null) {
        break missingId;
      }

      id = R.id.current_road_code_image_container;
      LinearLayout currentRoadCodeImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (currentRoadCodeImageContainer == null) {
        break missingId;
      }

      id = R.id.current_street_text;
      TextView currentStreetText = ViewBindings.findChildViewById(rootView, id);
      if (currentStreetText == null) {
        break missingId;
      }

      id = R.id.current_street_text_container;
      LinearLayout currentStreetTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (currentStreetTextContainer == null) {
        break missingId;
      }

      id = R.id.custom_bottom_toolbar;
      ConstraintLayout customBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customBottomToolbar == null) {
        break missingId;
      }

      id = R.id.define_roadblock_top_toolbar;
      View defineRoadblockTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (defineRoadblockTopToolbar == null) {
        break missingId;
      }
      // Same pattern as the other included panels: the null check on the include root comes first,
      // then the nested bind, which may fail on its own children.
      DefineRoadblockTopToolbarBinding bindingDefineRoadblockTopToolbar = DefineRoadblockTopToolbarBinding.bind(defineRoadblockTopToolbar);

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.horizontal_map_list;
      RecyclerView horizontalMapList = ViewBindings.findChildViewById(rootView, id);
      if (horizontalMapList == null) {
        break missingId;
      }

      id = R.id.location_details_weather_panel;
      View locationDetailsWeatherPanel = ViewBindings.findChildViewById(rootView, id);
      if (locationDetailsWeatherPanel == null) {
        break missingId;
      }
      LocationDetailsWeatherPanelBinding bindingLocationDetailsWeatherPanel = LocationDetailsWeatherPanelBinding.bind(locationDetailsWeatherPanel);

      id = R.id.map_top_toolbar;
      View mapTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mapTopToolbar == null) {
        break missingId;
      }
      MapTopToolbarBinding bindingMapTopToolbar = MapTopToolbarBinding.bind(mapTopToolbar);

      id = R.id.menu_button;
      MaterialButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.navigation_demo_text;
      TextView navigationDemoText = ViewBindings.findChildViewById(rootView, id);
      if (navigationDemoText == null) {
        break missingId;
      }

      id = R.id.navigation_lane_panel;
      View navigationLanePanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationLanePanel == null) {
        break missingId;
      }
      NavigationLanePanelBinding bindingNavigationLanePanel = NavigationLanePanelBinding.bind(navigationLanePanel);

      id = R.id.navigation_menu_bottom_sheet;
      View navigationMenuBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (navigationMenuBottomSheet == null) {
        break missingId;
      }
      NavigationBottomSheetPanelBinding bindingNavigationMenuBottomSheet = NavigationBottomSheetPanelBinding.bind(navigationMenuBottomSheet);

      id = R.id.navigation_speed_panel;
      View navigationSpeedPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationSpeedPanel == null) {
        break missingId;
      }
      NavigationSpeedPanelBinding bindingNavigationSpeedPanel = NavigationSpeedPanelBinding.bind(navigationSpeedPanel);

      id = R.id.navigation_top_panel;
      View navigationTopPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationTopPanel == null) {
        break missingId;
      }
      NavigationTopPanelBinding bindingNavigationTopPanel = NavigationTopPanelBinding.bind(navigationTopPanel);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.record_gpx_track_button;
      MaterialButton recordGpxTrackButton = ViewBindings.findChildViewById(rootView, id);
      if (recordGpxTrackButton == null) {
        break missingId;
      }

      id = R.id.report_social_event_button;
      MaterialButton reportSocialEventButton = ViewBindings.findChildViewById(rootView, id);
      if (reportSocialEventButton == null) {
        break missingId;
      }

      id = R.id.route_description_horizontal_list;
      RecyclerView routeDescriptionHorizontalList = ViewBindings.findChildViewById(rootView, id);
      if (routeDescriptionHorizontalList == null) {
        break missingId;
      }

      id = R.id.route_overview_top_toolbar;
      View routeOverviewTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (routeOverviewTopToolbar == null) {
        break missingId;
      }
      RouteOverviewTopToolbarBinding bindingRouteOverviewTopToolbar = RouteOverviewTopToolbarBinding.bind(routeOverviewTopToolbar);

      id = R.id.route_profile_panel;
      View routeProfilePanel = ViewBindings.findChildViewById(rootView, id);
      if (routeProfilePanel == null) {
        break missingId;
      }
      RouteProfilePanelBinding bindingRouteProfilePanel = RouteProfilePanelBinding.bind(routeProfilePanel);

      id = R.id.save_recording_button;
      MaterialButton saveRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (saveRecordingButton == null) {
        break missingId;
      }

      id = R.id.social_event_button;
      ImageView socialEventButton = ViewBindings.findChildViewById(rootView, id);
      if (socialEventButton == null) {
        break missingId;
      }

      id = R.id.social_event_button_background;
      FrameLayout socialEventButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (socialEventButtonBackground == null) {
        break missingId;
      }

      id = R.id.social_event_view;
      View socialEventView = ViewBindings.findChildViewById(rootView, id);
      if (socialEventView == null) {
        break missingId;
      }
      SocialEventViewBinding bindingSocialEventView = SocialEventViewBinding.bind(socialEventView);

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.surface_view;
      // The declared type must match the class used in the layout for this id. Replacing either
      // map view class in the XML without changing the type here makes the assignment throw.
      MapSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.texture_view;
      MapTextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.tracking_alarm_panel;
      View trackingAlarmPanel = ViewBindings.findChildViewById(rootView, id);
      if (trackingAlarmPanel == null) {
        break missingId;
      }
      TrackingAlarmPanelBinding bindingTrackingAlarmPanel = TrackingAlarmPanelBinding.bind(trackingAlarmPanel);

      id = R.id.tracking_social_alarm_panel;
      View trackingSocialAlarmPanel = ViewBindings.findChildViewById(rootView, id);
      if (trackingSocialAlarmPanel == null) {
        break missingId;
      }
      TrackingSocialPanelBinding bindingTrackingSocialAlarmPanel = TrackingSocialPanelBinding.bind(trackingSocialAlarmPanel);

      id = R.id.traffic_sign_recognition_image;
      AppCompatImageView trafficSignRecognitionImage = ViewBindings.findChildViewById(rootView, id);
      if (trafficSignRecognitionImage == null) {
        break missingId;
      }

      id = R.id.video_slider_view;
      View videoSliderView = ViewBindings.findChildViewById(rootView, id);
      if (videoSliderView == null) {
        break missingId;
      }
      VideoSliderViewBinding bindingVideoSliderView = VideoSliderViewBinding.bind(videoSliderView);

      id = R.id.waypoint_selection_top_toolbar;
      View waypointSelectionTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (waypointSelectionTopToolbar == null) {
        break missingId;
      }
      WaypointSelectionTopToolbarBinding bindingWaypointSelectionTopToolbar = WaypointSelectionTopToolbarBinding.bind(waypointSelectionTopToolbar);

      // Reached only when every lookup and every nested bind has succeeded. The argument order
      // must match the constructor's parameter order. Adjacent arguments of the same type, such as
      // the many MaterialButton and RelativeLayout values, would still compile if swapped.
      return new ContentMainBinding((CoordinatorLayout) rootView, autoZoomButton, betterRouteText,
          bottomCenterButton, bottomLeftButton, bottomRightButton, bottomSheetGuideline,
          bindingBottomSheetPanel, centerButton, centerLeftButton, centerLeftButtonContainer,
          centerLeftDownButton, centerLeftDownButtonContainer, centerLeftUpButton,
          centerLeftUpButtonContainer, centerRightButton, centerRightButtonContainer,
          centerRightDownButton, centerRightDownButtonContainer, centerRightUpButton,
          centerRightUpButtonContainer, cityText, compass, constraintLayoutContainer,
          currentCityText, currentRoadCodeImage, currentRoadCodeImageContainer, currentStreetText,
          currentStreetTextContainer, customBottomToolbar, bindingDefineRoadblockTopToolbar,
          guideline, horizontalMapList, bindingLocationDetailsWeatherPanel, bindingMapTopToolbar,
          menuButton, navigationDemoText, bindingNavigationLanePanel,
          bindingNavigationMenuBottomSheet, bindingNavigationSpeedPanel,
          bindingNavigationTopPanel, progressBar, recordGpxTrackButton, reportSocialEventButton,
          routeDescriptionHorizontalList, bindingRouteOverviewTopToolbar,
          bindingRouteProfilePanel, saveRecordingButton, socialEventButton,
          socialEventButtonBackground, bindingSocialEventView, statusText, surfaceView, textureView,
          bindingTrackingAlarmPanel, bindingTrackingSocialAlarmPanel, trafficSignRecognitionImage,
          bindingVideoSliderView, bindingWaypointSelectionTopToolbar);
    }
    // Turns the numeric id into its full resource name in the form package:type/entry, for example
    // "com.lorvonex.androidsphere:id/compass". The message then points at the XML id instead of
    // an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException with the resource name appended. Only the
    // first missing id is ever reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
