package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of the tracking_social_panel layout. The root is a LinearLayout, and it is also
 * exposed as alarmPanel.
 */
public final class TrackingSocialPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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
  public final ImageView thumbDown;

  @NonNull
  public final ImageView thumbUp;

  @NonNull
  public final LinearLayout votingPanel;

  /**
   * rootView and alarmPanel always refer to the same object when built by bind.
   */
  private TrackingSocialPanelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alarmDistanceContainer, @NonNull ImageView alarmIcon,
      @NonNull RelativeLayout alarmIconContainer, @NonNull LinearLayout alarmPanel,
      @NonNull TextView alarmScore, @NonNull TextView distanceToAlarm,
      @NonNull TextView distanceToAlarmUnit, @NonNull ImageView thumbDown,
      @NonNull ImageView thumbUp, @NonNull LinearLayout votingPanel) {
    this.rootView = rootView;
    this.alarmDistanceContainer = alarmDistanceContainer;
    this.alarmIcon = alarmIcon;
    this.alarmIconContainer = alarmIconContainer;
    this.alarmPanel = alarmPanel;
    this.alarmScore = alarmScore;
    this.distanceToAlarm = distanceToAlarm;
    this.distanceToAlarmUnit = distanceToAlarmUnit;
    this.thumbDown = thumbDown;
    this.thumbUp = thumbUp;
    this.votingPanel = votingPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackingSocialPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackingSocialPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that a non-null parent only supplies layout params. The explicit
    // addView below decides attachment.
    View root = inflater.inflate(R.layout.tracking_social_panel, parent, false);
    // A true flag with a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackingSocialPanelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup first stores its id. A failed lookup breaks out with id naming the first missing
    // view in field order.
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

      id = R.id.alarm_icon_container;
      RelativeLayout alarmIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmIconContainer == null) {
        break missingId;
      }

      // alarmPanel is the root itself, not a descendant. findChildViewById does not match the
      // root, so the root is cast directly. A non-LinearLayout root throws a ClassCastException
      // here, before the remaining lookups run.
      LinearLayout alarmPanel = (LinearLayout) rootView;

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

      id = R.id.thumb_down;
      ImageView thumbDown = ViewBindings.findChildViewById(rootView, id);
      if (thumbDown == null) {
        break missingId;
      }

      id = R.id.thumb_up;
      ImageView thumbUp = ViewBindings.findChildViewById(rootView, id);
      if (thumbUp == null) {
        break missingId;
      }

      id = R.id.voting_panel;
      LinearLayout votingPanel = ViewBindings.findChildViewById(rootView, id);
      if (votingPanel == null) {
        break missingId;
      }

      // The same root object is passed twice: once as the root and once as alarmPanel.
      return new TrackingSocialPanelBinding((LinearLayout) rootView, alarmDistanceContainer,
          alarmIcon, alarmIconContainer, alarmPanel, alarmScore, distanceToAlarm,
          distanceToAlarmUnit, thumbDown, thumbUp, votingPanel);
    }
    // Only the first absent view is reported. Views later in the order are not checked once one is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
