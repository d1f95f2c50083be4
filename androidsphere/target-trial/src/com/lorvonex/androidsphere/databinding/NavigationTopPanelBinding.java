package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.navigation_top_panel. It holds the root FrameLayout and one reference
 * per child view with an id. Only bind calls the private constructor, and only after every lookup
 * has succeeded. So no field is ever null on a constructed instance.
 */
public final class NavigationTopPanelBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. The layout's top element must be a FrameLayout, because bind
   * casts the root to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adasContainer;

  @NonNull
  public final ImageView adasImage;

  @NonNull
  public final TextView adasText;

  @NonNull
  public final LinearLayout alarmDistanceContainer;

  @NonNull
  public final ImageView alarmIcon;

  @NonNull
  public final RelativeLayout alarmIconContainer;

  @NonNull
  public final LinearLayout alarmPanel;

  @NonNull
  public final TextView alarmScore;

  @NonNull
  public final TextView distanceToAlarm;

  @NonNull
  public final TextView distanceToAlarmUnit;

  @NonNull
  public final TextView distanceToTraffic;

  @NonNull
  public final TextView distanceToTrafficPrefix;

  @NonNull
  public final TextView distanceToTrafficSuffix;

  @NonNull
  public final TextView distanceToTrafficUnit;

  @NonNull
  public final ImageView endOfSection;

  @NonNull
  public final CombinedChart navElevationChart;

  @NonNull
  public final RelativeLayout navigationPanel;

  @NonNull
  public final RelativeLayout navigationPanelContainer;

  @NonNull
  public final ImageView recordImage;

  @NonNull
  public final ImageView roadCode;

  @NonNull
  public final FrameLayout roadInstructionContainer;

  @NonNull
  public final ImageView signPost;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout steepnessContainer;

  @NonNull
  public final ShapeableImageView steepnessImage;

  @NonNull
  public final MaterialTextView steepnessText;

  @NonNull
  public final ImageView thumbDown;

  @NonNull
  public final FrameLayout thumbDownBackground;

  @NonNull
  public final ImageView thumbUp;

  @NonNull
  public final FrameLayout thumbUpBackground;

  @NonNull
  public final TextView trafficDelayDistance;

  @NonNull
  public final TextView trafficDelayDistanceUnit;

  @NonNull
  public final TextView trafficDelayTime;

  @NonNull
  public final TextView trafficDelayTimeUnit;

  @NonNull
  public final TextView trafficEventDescription;

  @NonNull
  public final ImageView trafficImage;

  @NonNull
  public final LinearLayout trafficPanel;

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

  @NonNull
  public final LinearLayout votingPanel;

  /**
   * Parameters arrive in the same order bind finds the views, and bind's argument list must match
   * this signature position by position. Many neighbours share a type such as TextView or
   * ImageView, so two swapped arguments would still compile and silently bind the wrong views.
   */
  private NavigationTopPanelBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout adasContainer, @NonNull ImageView adasImage, @NonNull TextView adasText,
      @NonNull LinearLayout alarmDistanceContainer, @NonNull ImageView alarmIcon,
      @NonNull RelativeLayout alarmIconContainer, @NonNull LinearLayout alarmPanel,
      @NonNull TextView alarmScore, @NonNull TextView distanceToAlarm,
      @NonNull TextView distanceToAlarmUnit, @NonNull TextView distanceToTraffic,
      @NonNull TextView distanceToTrafficPrefix, @NonNull TextView distanceToTrafficSuffix,
      @NonNull TextView distanceToTrafficUnit, @NonNull ImageView endOfSection,
      @NonNull CombinedChart navElevationChart, @NonNull RelativeLayout navigationPanel,
      @NonNull RelativeLayout navigationPanelContainer, @NonNull ImageView recordImage,
      @NonNull ImageView roadCode, @NonNull FrameLayout roadInstructionContainer,
      @NonNull ImageView signPost, @NonNull TextView statusText,
      @NonNull LinearLayout steepnessContainer, @NonNull ShapeableImageView steepnessImage,
      @NonNull MaterialTextView steepnessText, @NonNull ImageView thumbDown,
      @NonNull FrameLayout thumbDownBackground, @NonNull ImageView thumbUp,
      @NonNull FrameLayout thumbUpBackground, @NonNull TextView trafficDelayDistance,
      @NonNull TextView trafficDelayDistanceUnit, @NonNull TextView trafficDelayTime,
      @NonNull TextView trafficDelayTimeUnit, @NonNull TextView trafficEventDescription,
      @NonNull ImageView trafficImage, @NonNull LinearLayout trafficPanel,
      @NonNull TextView turnDistance, @NonNull TextView turnDistanceUnit,
      @NonNull ImageView turnImage, @NonNull TextView turnInstruction,
      @NonNull RelativeLayout turnPanel, @NonNull LinearLayout votingPanel) {
    this.rootView = rootView;
    this.adasContainer = adasContainer;
    this.adasImage = adasImage;
    this.adasText = adasText;
    this.alarmDistanceContainer = alarmDistanceContainer;
    this.alarmIcon = alarmIcon;
    this.alarmIconContainer = alarmIconContainer;
    this.alarmPanel = alarmPanel;
    this.alarmScore = alarmScore;
    this.distanceToAlarm = distanceToAlarm;
    this.distanceToAlarmUnit = distanceToAlarmUnit;
    this.distanceToTraffic = distanceToTraffic;
    this.distanceToTrafficPrefix = distanceToTrafficPrefix;
    this.distanceToTrafficSuffix = distanceToTrafficSuffix;
    this.distanceToTrafficUnit = distanceToTrafficUnit;
    this.endOfSection = endOfSection;
    this.navElevationChart = navElevationChart;
    this.navigationPanel = navigationPanel;
    this.navigationPanelContainer = navigationPanelContainer;
    this.recordImage = recordImage;
    this.roadCode = roadCode;
    this.roadInstructionContainer = roadInstructionContainer;
    this.signPost = signPost;
    this.statusText = statusText;
    this.steepnessContainer = steepnessContainer;
    this.steepnessImage = steepnessImage;
    this.steepnessText = steepnessText;
    this.thumbDown = thumbDown;
    this.thumbDownBackground = thumbDownBackground;
    this.thumbUp = thumbUp;
    this.thumbUpBackground = thumbUpBackground;
    this.trafficDelayDistance = trafficDelayDistance;
    this.trafficDelayDistanceUnit = trafficDelayDistanceUnit;
    this.trafficDelayTime = trafficDelayTime;
    this.trafficDelayTimeUnit = trafficDelayTimeUnit;
    this.trafficEventDescription = trafficEventDescription;
    this.trafficImage = trafficImage;
    this.trafficPanel = trafficPanel;
    this.turnDistance = turnDistance;
    this.turnDistanceUnit = turnDistanceUnit;
    this.turnImage = turnImage;
    this.turnInstruction = turnInstruction;
    this.turnPanel = turnPanel;
    this.votingPanel = votingPanel;
  }

  /**
   * Returns the view that was passed to bind, which is the inflated layout's top element and not
   * any of the child fields.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. With a null parent LayoutInflater cannot build layout params for the
   * root, so layout_width, layout_height and other layout_* attributes on the root element are
   * dropped. Use the three-argument form when those matter.
   */
  @NonNull
  public static NavigationTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With attachToParent true and a null
   * parent, the addView call below throws NullPointerException.
   */
  @NonNull
  public static NavigationTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so parent only supplies layout params and the returned
    // View is the layout root rather than the parent. The root is then added by hand, which lets
    // bind receive the same root in both cases.
    View root = inflater.inflate(R.layout.navigation_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an already inflated view tree. rootView must be a FrameLayout, or the final cast throws
   * ClassCastException. Every id below must exist among its descendants, or a NullPointerException
   * names the first missing one.
   */
  @NonNull
  public static NavigationTopPanelBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id whose lookup
    // failed. That id is what the error message reports.
    int id;
    // Each lookup breaks out of this block on the first null, and only the return at its end
    // leaves bind normally. The checks run in this fixed order, so when several views are missing
    // only the earliest one checked is reported.
    missingId: {
      id = R.id.adas_container;
      // findChildViewById searches the children of rootView and their subtrees, never rootView
      // itself, and returns null if rootView is not a ViewGroup. The generic result is cast to the
      // declared type on assignment. A view of a different class carrying this id therefore throws
      // ClassCastException here instead of producing null.
      FrameLayout adasContainer = ViewBindings.findChildViewById(rootView, id);
      if (adasContainer == null) {
        break missingId;
      }

      id = R.id.adas_image;
      ImageView adasImage = ViewBindings.findChildViewById(rootView, id);
      if (adasImage == null) {
        break missingId;
      }

      id = R.id.adas_text;
      TextView adasText = ViewBindings.findChildViewById(rootView, id);
      if (adasText == null) {
        break missingId;
      }

      id = R.id.alarm_distance_container;
      LinearLayout alarmDistanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmDistanceContainer == null) {
        break missingId;
      }

      id = R.id.alarm_icon;
      ImageView alarmIcon = ViewBindings.findChildViewById(rootView, id);
      if (alarmIcon == null) {
        break missingId;
      }

      id = R.id.alarm_icon_container;
      RelativeLayout alarmIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmIconContainer == null) {
        break missingId;
      }

      id = R.id.alarm_panel;
      LinearLayout alarmPanel = ViewBindings.findChildViewById(rootView, id);
      if (alarmPanel == null) {
        break missingId;
      }

      id = R.id.alarm_score;
      TextView alarmScore = ViewBindings.findChildViewById(rootView, id);
      if (alarmScore == null) {
        break missingId;
      }

      id = R.id.distance_to_alarm;
      TextView distanceToAlarm = ViewBindings.findChildViewById(rootView, id);
      if (distanceToAlarm == null) {
        break missingId;
      }

      id = R.id.distance_to_alarm_unit;
      TextView distanceToAlarmUnit = ViewBindings.findChildViewById(rootView, id);
      if (distanceToAlarmUnit == null) {
        break missingId;
      }

      id = R.id.distance_to_traffic;
      TextView distanceToTraffic = ViewBindings.findChildViewById(rootView, id);
      if (distanceToTraffic == null) {
        break missingId;
      }

      id = R.id.distance_to_traffic_prefix;
      TextView distanceToTrafficPrefix = ViewBindings.findChildViewById(rootView, id);
      if (distanceToTrafficPrefix == null) {
        break missingId;
      }

      id = R.id.distance_to_traffic_suffix;
      TextView distanceToTrafficSuffix = ViewBindings.findChildViewById(rootView, id);
      if (distanceToTrafficSuffix == null) {
        break missingId;
      }

      id = R.id.distance_to_traffic_unit;
      TextView distanceToTrafficUnit = ViewBindings.findChildViewById(rootView, id);
      if (distanceToTrafficUnit == null) {
        break missingId;
      }

      id = R.id.end_of_section;
      ImageView endOfSection = ViewBindings.findChildViewById(rootView, id);
      if (endOfSection == null) {
        break missingId;
      }

      id = R.id.nav_elevation_chart;
      CombinedChart navElevationChart = ViewBindings.findChildViewById(rootView, id);
      if (navElevationChart == null) {
        break missingId;
      }

      id = R.id.navigation_panel;
      RelativeLayout navigationPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationPanel == null) {
        break missingId;
      }

      id = R.id.navigation_panel_container;
      RelativeLayout navigationPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationPanelContainer == null) {
        break missingId;
      }

      id = R.id.record_image;
      ImageView recordImage = ViewBindings.findChildViewById(rootView, id);
      if (recordImage == null) {
        break missingId;
      }

      id = R.id.road_code;
      ImageView roadCode = ViewBindings.findChildViewById(rootView, id);
      if (roadCode == null) {
        break missingId;
      }

      id = R.id.road_instruction_container;
      FrameLayout roadInstructionContainer = ViewBindings.findChildViewById(rootView, id);
      if (roadInstructionContainer == null) {
        break missingId;
      }

      id = R.id.sign_post;
      ImageView signPost = ViewBindings.findChildViewById(rootView, id);
      if (signPost == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.steepness_container;
      LinearLayout steepnessContainer = ViewBindings.findChildViewById(rootView, id);
      if (steepnessContainer == null) {
        break missingId;
      }

      id = R.id.steepness_image;
      ShapeableImageView steepnessImage = ViewBindings.findChildViewById(rootView, id);
      if (steepnessImage == null) {
        break missingId;
      }

      id = R.id.steepness_text;
      MaterialTextView steepnessText = ViewBindings.findChildViewById(rootView, id);
      if (steepnessText == null) {
        break missingId;
      }

      id = R.id.thumb_down;
      ImageView thumbDown = ViewBindings.findChildViewById(rootView, id);
      if (thumbDown == null) {
        break missingId;
      }

      id = R.id.thumb_down_background;
      FrameLayout thumbDownBackground = ViewBindings.findChildViewById(rootView, id);
      if (thumbDownBackground == null) {
        break missingId;
      }

      id = R.id.thumb_up;
      ImageView thumbUp = ViewBindings.findChildViewById(rootView, id);
      if (thumbUp == null) {
        break missingId;
      }

      id = R.id.thumb_up_background;
      FrameLayout thumbUpBackground = ViewBindings.findChildViewById(rootView, id);
      if (thumbUpBackground == null) {
        break missingId;
      }

      id = R.id.traffic_delay_distance;
      TextView trafficDelayDistance = ViewBindings.findChildViewById(rootView, id);
      if (trafficDelayDistance == null) {
        break missingId;
      }

      id = R.id.traffic_delay_distance_unit;
      TextView trafficDelayDistanceUnit = ViewBindings.findChildViewById(rootView, id);
      if (trafficDelayDistanceUnit == null) {
        break missingId;
      }

      id = R.id.traffic_delay_time;
      TextView trafficDelayTime = ViewBindings.findChildViewById(rootView, id);
      if (trafficDelayTime == null) {
        break missingId;
      }

      id = R.id.traffic_delay_time_unit;
      TextView trafficDelayTimeUnit = ViewBindings.findChildViewById(rootView, id);
      if (trafficDelayTimeUnit == null) {
        break missingId;
      }

      id = R.id.traffic_event_description;
      TextView trafficEventDescription = ViewBindings.findChildViewById(rootView, id);
      if (trafficEventDescription == null) {
        break missingId;
      }

      id = R.id.traffic_image;
      ImageView trafficImage = ViewBindings.findChildViewById(rootView, id);
      if (trafficImage == null) {
        break missingId;
      }

      id = R.id.traffic_panel;
      LinearLayout trafficPanel = ViewBindings.findChildViewById(rootView, id);
      if (trafficPanel == null) {
        break missingId;
      }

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

      id = R.id.turn_panel;
      RelativeLayout turnPanel = ViewBindings.findChildViewById(rootView, id);
      if (turnPanel == null) {
        break missingId;
      }

      id = R.id.voting_panel;
      LinearLayout votingPanel = ViewBindings.findChildViewById(rootView, id);
      if (votingPanel == null) {
        break missingId;
      }

      // Reached only when all forty-three lookups returned non-null views. Adding a view to the
      // layout means adding a lookup above, a constructor parameter and an argument here, all in
      // the same position.
      return new NavigationTopPanelBinding((FrameLayout) rootView, adasContainer, adasImage,
          adasText, alarmDistanceContainer, alarmIcon, alarmIconContainer, alarmPanel, alarmScore,
          distanceToAlarm, distanceToAlarmUnit, distanceToTraffic, distanceToTrafficPrefix,
          distanceToTrafficSuffix, distanceToTrafficUnit, endOfSection, navElevationChart,
          navigationPanel, navigationPanelContainer, recordImage, roadCode, roadInstructionContainer,
          signPost, statusText, steepnessContainer, steepnessImage, steepnessText, thumbDown,
          thumbDownBackground, thumbUp, thumbUpBackground, trafficDelayDistance,
          trafficDelayDistanceUnit, trafficDelayTime, trafficDelayTimeUnit, trafficEventDescription,
          trafficImage, trafficPanel, turnDistance, turnDistanceUnit, turnImage, turnInstruction,
          turnPanel, votingPanel);
    }
    // Turns the numeric id into its full resource name, in the form package:id/entry_name. The
    // message then points at the layout entry rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException to match the null the lookup returned. A caller that catches
    // it has no partially bound instance, since the constructor was never reached.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
