package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for a slider row: title and value texts, min, max and current value labels, a slider, a
 * guideline and a divider.
 */
public final class SettingsListItemSeekbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView currentValueText;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final MaterialTextView maxValueText;

  @NonNull
  public final MaterialTextView minValueText;

  @NonNull
  public final Slider seekBar;

  @NonNull
  public final MaterialDivider settingsDivider;

  @NonNull
  public final MaterialTextView settingsText;

  @NonNull
  public final MaterialTextView settingsTextValue;

  private SettingsListItemSeekbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView currentValueText, @NonNull Guideline guideline,
      @NonNull MaterialTextView maxValueText, @NonNull MaterialTextView minValueText,
      @NonNull Slider seekBar, @NonNull MaterialDivider settingsDivider,
      @NonNull MaterialTextView settingsText, @NonNull MaterialTextView settingsTextValue) {
    this.rootView = rootView;
    this.currentValueText = currentValueText;
    this.guideline = guideline;
    this.maxValueText = maxValueText;
    this.minValueText = minValueText;
    this.seekBar = seekBar;
    this.settingsDivider = settingsDivider;
    this.settingsText = settingsText;
    this.settingsTextValue = settingsTextValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListItemSeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent supplies layout params only; it receives the view only when attachToParent is
   * true, and must then be non-null.
   */
  @NonNull
  public static SettingsListItemSeekbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is the row's own ConstraintLayout.
    View root = inflater.inflate(R.layout.settings_list_item_seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListItemSeekbarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.current_value_text;
      MaterialTextView currentValueText = ViewBindings.findChildViewById(rootView, id);
      if (currentValueText == null) {
        break missingId;
      }

      // The guideline draws nothing but is still required; a layout without it makes bind throw.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.max_value_text;
      MaterialTextView maxValueText = ViewBindings.findChildViewById(rootView, id);
      if (maxValueText == null) {
        break missingId;
      }

      id = R.id.min_value_text;
      MaterialTextView minValueText = ViewBindings.findChildViewById(rootView, id);
      if (minValueText == null) {
        break missingId;
      }

      // The field named seekBar holds a Material Slider bound from the id seek_bar, so callers use
      // the Slider API on it.
      id = R.id.seek_bar;
      Slider seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.settings_divider;
      MaterialDivider settingsDivider = ViewBindings.findChildViewById(rootView, id);
      if (settingsDivider == null) {
        break missingId;
      }

      id = R.id.settings_text;
      MaterialTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      id = R.id.settings_text_value;
      MaterialTextView settingsTextValue = ViewBindings.findChildViewById(rootView, id);
      if (settingsTextValue == null) {
        break missingId;
      }

      // Root type is checked only here; a root other than ConstraintLayout throws
      // ClassCastException.
      return new SettingsListItemSeekbarBinding((ConstraintLayout) rootView, currentValueText,
          guideline, maxValueText, minValueText, seekBar, settingsDivider, settingsText,
          settingsTextValue);
    }
    // Only the first absent id is reported; later ids are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
