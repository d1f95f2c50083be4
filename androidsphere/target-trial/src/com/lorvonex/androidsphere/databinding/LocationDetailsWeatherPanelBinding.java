package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Typed references for location_details_weather_panel: an air quality image and text, plus the
 * current condition icon, temperature and unit. None are optional.
 */
public final class LocationDetailsWeatherPanelBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ShapeableImageView airQualityIndexImage;

  @NonNull
  public final MaterialTextView airQualityIndexText;

  @NonNull
  public final ShapeableImageView currentConditionIcon;

  @NonNull
  public final MaterialTextView currentConditionTemperature;

  @NonNull
  public final MaterialTextView currentConditionTemperatureUnit;

  /**
   * Private so that every instance has passed through bind's null checks.
   */
  private LocationDetailsWeatherPanelBinding(@NonNull MaterialCardView rootView,
      @NonNull ShapeableImageView airQualityIndexImage,
      @NonNull MaterialTextView airQualityIndexText,
      @NonNull ShapeableImageView currentConditionIcon,
      @NonNull MaterialTextView currentConditionTemperature,
      @NonNull MaterialTextView currentConditionTemperatureUnit) {
    this.rootView = rootView;
    this.airQualityIndexImage = airQualityIndexImage;
    this.airQualityIndexText = airQualityIndexText;
    this.currentConditionIcon = currentConditionIcon;
    this.currentConditionTemperature = currentConditionTemperature;
    this.currentConditionTemperatureUnit = currentConditionTemperatureUnit;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationDetailsWeatherPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout_ attributes on the XML root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationDetailsWeatherPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent even when the view is not attached. Attaching with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.location_details_weather_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationDetailsWeatherPanelBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break carries the id of the first absent view out
    // of the block. The order of the steps decides which view is reported when several are
    // missing.
    missingId: {
      id = R.id.air_quality_index_image;
      ShapeableImageView airQualityIndexImage = ViewBindings.findChildViewById(rootView, id);
      if (airQualityIndexImage == null) {
        break missingId;
      }

      id = R.id.air_quality_index_text;
      MaterialTextView airQualityIndexText = ViewBindings.findChildViewById(rootView, id);
      if (airQualityIndexText == null) {
        break missingId;
      }

      id = R.id.current_condition_icon;
      ShapeableImageView currentConditionIcon = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionIcon == null) {
        break missingId;
      }

      id = R.id.current_condition_temperature;
      MaterialTextView currentConditionTemperature = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionTemperature == null) {
        break missingId;
      }

      id = R.id.current_condition_temperature_unit;
      MaterialTextView currentConditionTemperatureUnit = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionTemperatureUnit == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a MaterialCardView.
      return new LocationDetailsWeatherPanelBinding((MaterialCardView) rootView,
          airQualityIndexImage, airQualityIndexText, currentConditionIcon,
          currentConditionTemperature, currentConditionTemperatureUnit);
    }
    // Only a missing child reaches here. The message carries the resource name rather than the raw
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
