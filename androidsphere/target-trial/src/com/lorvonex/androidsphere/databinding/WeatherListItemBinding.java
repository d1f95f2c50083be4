package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.weather_list_item, whose root is a MaterialCardView rather than a
 * ConstraintLayout. All five child fields are non-null once bind returns.
 */
public final class WeatherListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView highTemperature;

  @NonNull
  public final TextView lowTemperature;

  @NonNull
  public final TextView text;

  @NonNull
  public final ImageView weatherIcon;

  private WeatherListItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView description,
      @NonNull TextView highTemperature, @NonNull TextView lowTemperature, @NonNull TextView text,
      @NonNull ImageView weatherIcon) {
    this.rootView = rootView;
    this.description = description;
    this.highTemperature = highTemperature;
    this.lowTemperature = lowTemperature;
    this.text = text;
    this.weatherIcon = weatherIcon;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the card as the returned view. Passing a parent with attachToParent
    // false gives the card layout params from that parent without adding it. attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.weather_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.high_temperature;
      TextView highTemperature = ViewBindings.findChildViewById(rootView, id);
      if (highTemperature == null) {
        break missingId;
      }

      id = R.id.low_temperature;
      TextView lowTemperature = ViewBindings.findChildViewById(rootView, id);
      if (lowTemperature == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // R.id.weather_icon is also bound by WaypointsInfoListItemBinding, which expects a
      // ShapeableImageView there. Here any ImageView passes.
      id = R.id.weather_icon;
      ImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherIcon == null) {
        break missingId;
      }

      // The root must be the MaterialCardView, or this cast throws.
      return new WeatherListItemBinding((MaterialCardView) rootView, description, highTemperature,
          lowTemperature, text, weatherIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
