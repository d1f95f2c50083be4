package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the tracking_alarm_panel layout. The root must be a ConstraintLayout, and all
 * four child ids must exist somewhere beneath it.
 */
public final class TrackingAlarmPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout alarmDistanceContainer;

  @NonNull
  public final ImageView alarmIcon;

  @NonNull
  public final TextView distanceToAlarm;

  @NonNull
  public final TextView distanceToAlarmUnit;

  private TrackingAlarmPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout alarmDistanceContainer, @NonNull ImageView alarmIcon,
      @NonNull TextView distanceToAlarm, @NonNull TextView distanceToAlarmUnit) {
    this.rootView = rootView;
    this.alarmDistanceContainer = alarmDistanceContainer;
    this.alarmIcon = alarmIcon;
    this.distanceToAlarm = distanceToAlarm;
    this.distanceToAlarmUnit = distanceToAlarmUnit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackingAlarmPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackingAlarmPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching is left to the next step, so the
    // returned root is always the inflated view.
    View root = inflater.inflate(R.layout.tracking_alarm_panel, parent, false);
    // Passing true with a null parent throws a NullPointerException on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackingAlarmPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in field order. A break leaves id set to the first view that could not be
    // found.
    missingId: {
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

      // Any other root type fails with a ClassCastException here, after all children were found.
      return new TrackingAlarmPanelBinding((ConstraintLayout) rootView, alarmDistanceContainer,
          alarmIcon, distanceToAlarm, distanceToAlarmUnit);
    }
    // The message names the resource, which makes a layout and binding mismatch readable in the
    // crash.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
