package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.github.mikephil.charting.charts.BarChart;
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.location_info_activity: the views that its callers use.
 */
public final class LocationInfoActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView exitButton;

  @NonNull
  public final TextView inViewText;

  @NonNull
  public final TextView inViewValue;

  @NonNull
  public final TextView inUseText;

  @NonNull
  public final TextView inUseValue;

  @NonNull
  public final TextView accuracyText;

  @NonNull
  public final TextView accuracyValue;

  @NonNull
  public final TextView averageSnrText;

  @NonNull
  public final TextView averageSnrValue;

  @NonNull
  public final BarChart satellitesChart;

  private LocationInfoActivityBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title, @NonNull ImageView exitButton, @NonNull TextView inViewText, @NonNull TextView inViewValue, @NonNull TextView inUseText, @NonNull TextView inUseValue, @NonNull TextView accuracyText, @NonNull TextView accuracyValue, @NonNull TextView averageSnrText, @NonNull TextView averageSnrValue, @NonNull BarChart satellitesChart) {
    this.rootView = rootView;
    this.title = title;
    this.exitButton = exitButton;
    this.inViewText = inViewText;
    this.inViewValue = inViewValue;
    this.inUseText = inUseText;
    this.inUseValue = inUseValue;
    this.accuracyText = accuracyText;
    this.accuracyValue = accuracyValue;
    this.averageSnrText = averageSnrText;
    this.averageSnrValue = averageSnrValue;
    this.satellitesChart = satellitesChart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationInfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationInfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.location_info_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationInfoActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.exit_button;
      ImageView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.in_view_text;
      TextView inViewText = ViewBindings.findChildViewById(rootView, id);
      if (inViewText == null) {
        break missingId;
      }

      id = R.id.in_view_value;
      TextView inViewValue = ViewBindings.findChildViewById(rootView, id);
      if (inViewValue == null) {
        break missingId;
      }

      id = R.id.in_use_text;
      TextView inUseText = ViewBindings.findChildViewById(rootView, id);
      if (inUseText == null) {
        break missingId;
      }

      id = R.id.in_use_value;
      TextView inUseValue = ViewBindings.findChildViewById(rootView, id);
      if (inUseValue == null) {
        break missingId;
      }

      id = R.id.accuracy_text;
      TextView accuracyText = ViewBindings.findChildViewById(rootView, id);
      if (accuracyText == null) {
        break missingId;
      }

      id = R.id.accuracy_value;
      TextView accuracyValue = ViewBindings.findChildViewById(rootView, id);
      if (accuracyValue == null) {
        break missingId;
      }

      id = R.id.average_snr_text;
      TextView averageSnrText = ViewBindings.findChildViewById(rootView, id);
      if (averageSnrText == null) {
        break missingId;
      }

      id = R.id.average_snr_value;
      TextView averageSnrValue = ViewBindings.findChildViewById(rootView, id);
      if (averageSnrValue == null) {
        break missingId;
      }

      id = R.id.satellites_chart;
      BarChart satellitesChart = ViewBindings.findChildViewById(rootView, id);
      if (satellitesChart == null) {
        break missingId;
      }

      return new LocationInfoActivityBinding((ConstraintLayout) rootView, title, exitButton, inViewText, inViewValue, inUseText, inUseValue, accuracyText, accuracyValue, averageSnrText, averageSnrValue, satellitesChart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
