package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the twenty child views of R.layout.weather_activity. bind constructs it only after every
 * one is found, so all fields are non-null. A layout that drops any of them, divider and guideline
 * included, makes bind throw.
 */
public final class WeatherActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButtonToggleGroup buttonsContainer;

  @NonNull
  public final ConstraintLayout currentConditionContainer;

  @NonNull
  public final TextView currentConditionDescription;

  @NonNull
  public final ImageView currentConditionImage;

  @NonNull
  public final Button dailyButton;

  @NonNull
  public final View divider;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Button hourlyButton;

  @NonNull
  public final TextView localTime;

  @NonNull
  public final Button nowButton;

  @NonNull
  public final TextView place;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final FrameLayout temperatureContainer;

  @NonNull
  public final TextView temperatureDescription;

  @NonNull
  public final TextView temperatureUnit;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  @NonNull
  public final TextView updatedAt;

  @NonNull
  public final RecyclerView weatherList;

  /**
   * Private. Reached only from bind, which has already found each argument.
   */
  private WeatherActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButtonToggleGroup buttonsContainer,
      @NonNull ConstraintLayout currentConditionContainer,
      @NonNull TextView currentConditionDescription, @NonNull ImageView currentConditionImage,
      @NonNull Button dailyButton, @NonNull View divider, @NonNull Guideline guideline,
      @NonNull Button hourlyButton, @NonNull TextView localTime, @NonNull Button nowButton,
      @NonNull TextView place, @NonNull LinearProgressIndicator progressBar,
      @NonNull TextView temperature, @NonNull FrameLayout temperatureContainer,
      @NonNull TextView temperatureDescription, @NonNull TextView temperatureUnit,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView toolbarTitle,
      @NonNull TextView updatedAt, @NonNull RecyclerView weatherList) {
    this.rootView = rootView;
    this.buttonsContainer = buttonsContainer;
    this.currentConditionContainer = currentConditionContainer;
    this.currentConditionDescription = currentConditionDescription;
    this.currentConditionImage = currentConditionImage;
    this.dailyButton = dailyButton;
    this.divider = divider;
    this.guideline = guideline;
    this.hourlyButton = hourlyButton;
    this.localTime = localTime;
    this.nowButton = nowButton;
    this.place = place;
    this.progressBar = progressBar;
    this.temperature = temperature;
    this.temperatureContainer = temperatureContainer;
    this.temperatureDescription = temperatureDescription;
    this.temperatureUnit = temperatureUnit;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.updatedAt = updatedAt;
    this.weatherList = weatherList;
  }

  /**
   * Covariant return, so callers get the ConstraintLayout without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes get no parent-built params until
    // whoever adds the view supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false in every case, so inflate returns this layout's root. Attachment, if
    // asked for, is a separate addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.weather_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Twenty lookups in field order. The first null one decides which id the exception names, even
    // when later views are missing too.
    missingId: {
      id = R.id.buttons_container;
      MaterialButtonToggleGroup buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.current_condition_container;
      ConstraintLayout currentConditionContainer = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionContainer == null) {
        break missingId;
      }

      id = R.id.current_condition_description;
      TextView currentConditionDescription = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionDescription == null) {
        break missingId;
      }

      id = R.id.current_condition_image;
      ImageView currentConditionImage = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionImage == null) {
        break missingId;
      }

      id = R.id.daily_button;
      Button dailyButton = ViewBindings.findChildViewById(rootView, id);
      if (dailyButton == null) {
        break missingId;
      }

      // divider is typed as plain View, so any view class under this id passes the lookup.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The Guideline is a child view like any other and must be present for bind to succeed.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.hourly_button;
      Button hourlyButton = ViewBindings.findChildViewById(rootView, id);
      if (hourlyButton == null) {
        break missingId;
      }

      id = R.id.local_time;
      TextView localTime = ViewBindings.findChildViewById(rootView, id);
      if (localTime == null) {
        break missingId;
      }

      id = R.id.now_button;
      Button nowButton = ViewBindings.findChildViewById(rootView, id);
      if (nowButton == null) {
        break missingId;
      }

      id = R.id.place;
      TextView place = ViewBindings.findChildViewById(rootView, id);
      if (place == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = ViewBindings.findChildViewById(rootView, id);
      if (temperature == null) {
        break missingId;
      }

      id = R.id.temperature_container;
      FrameLayout temperatureContainer = ViewBindings.findChildViewById(rootView, id);
      if (temperatureContainer == null) {
        break missingId;
      }

      id = R.id.temperature_description;
      TextView temperatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (temperatureDescription == null) {
        break missingId;
      }

      id = R.id.temperature_unit;
      TextView temperatureUnit = ViewBindings.findChildViewById(rootView, id);
      if (temperatureUnit == null) {
        break missingId;
      }

      // R.id.toolbar and R.id.toolbar_title are also bound by WebActivityBinding. Both bindings
      // expect MaterialToolbar and MaterialTextView under these ids.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      MaterialTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.updated_at;
      TextView updatedAt = ViewBindings.findChildViewById(rootView, id);
      if (updatedAt == null) {
        break missingId;
      }

      id = R.id.weather_list;
      RecyclerView weatherList = ViewBindings.findChildViewById(rootView, id);
      if (weatherList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout. All children have
      // been found by this point.
      return new WeatherActivityBinding((ConstraintLayout) rootView, buttonsContainer,
          currentConditionContainer, currentConditionDescription, currentConditionImage,
          dailyButton, divider, guideline, hourlyButton, localTime, nowButton, place, progressBar,
          temperature, temperatureContainer, temperatureDescription, temperatureUnit, toolbar,
          toolbarTitle, updatedAt, weatherList);
    }
    // The id holds the first missing view. Its resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
