package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for degrees_decimal_minutes_coordinates_fragment. Latitude and longitude each have a
 * container, an input container, degree and minute edit texts with their layouts, degree and
 * minute labels, a spinner button and a title. That makes twenty views, every one of them
 * required.
 */
public final class DegreesDecimalMinutesCoordinatesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout latContainer;

  @NonNull
  public final TextInputEditText latDegreesEditText;

  @NonNull
  public final TextInputLayout latDegreesEditTextLayout;

  @NonNull
  public final MaterialTextView latDegreesString;

  @NonNull
  public final FrameLayout latInputContainer;

  @NonNull
  public final TextInputEditText latMinutesEditText;

  @NonNull
  public final TextInputLayout latMinutesEditTextLayout;

  @NonNull
  public final MaterialTextView latMinutesString;

  @NonNull
  public final MaterialButton latSpinner;

  @NonNull
  public final MaterialTextView latText;

  @NonNull
  public final ConstraintLayout longContainer;

  @NonNull
  public final TextInputEditText longDegreesEditText;

  @NonNull
  public final TextInputLayout longDegreesEditTextLayout;

  @NonNull
  public final MaterialTextView longDegreesString;

  @NonNull
  public final FrameLayout longInputContainer;

  @NonNull
  public final TextInputEditText longMinutesEditText;

  @NonNull
  public final TextInputLayout longMinutesEditTextLayout;

  @NonNull
  public final MaterialTextView longMinutesString;

  @NonNull
  public final MaterialButton longSpinner;

  @NonNull
  public final MaterialTextView longText;

  /**
   * Parameters come in lat and long pairs of identical types. Only this order keeps them apart,
   * because swapping a lat and a long argument still compiles and binds the wrong side.
   */
  private DegreesDecimalMinutesCoordinatesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout latContainer, @NonNull TextInputEditText latDegreesEditText,
      @NonNull TextInputLayout latDegreesEditTextLayout, @NonNull MaterialTextView latDegreesString,
      @NonNull FrameLayout latInputContainer, @NonNull TextInputEditText latMinutesEditText,
      @NonNull TextInputLayout latMinutesEditTextLayout, @NonNull MaterialTextView latMinutesString,
      @NonNull MaterialButton latSpinner, @NonNull MaterialTextView latText,
      @NonNull ConstraintLayout longContainer,
      @NonNull TextInputEditText longDegreesEditText,
      @NonNull TextInputLayout longDegreesEditTextLayout,
      @NonNull MaterialTextView longDegreesString, @NonNull FrameLayout longInputContainer,
      @NonNull TextInputEditText longMinutesEditText,
      @NonNull TextInputLayout longMinutesEditTextLayout,
      @NonNull MaterialTextView longMinutesString, @NonNull MaterialButton longSpinner,
      @NonNull MaterialTextView longText) {
    this.rootView = rootView;
    this.latContainer = latContainer;
    this.latDegreesEditText = latDegreesEditText;
    this.latDegreesEditTextLayout = latDegreesEditTextLayout;
    this.latDegreesString = latDegreesString;
    this.latInputContainer = latInputContainer;
    this.latMinutesEditText = latMinutesEditText;
    this.latMinutesEditTextLayout = latMinutesEditTextLayout;
    this.latMinutesString = latMinutesString;
    this.latSpinner = latSpinner;
    this.latText = latText;
    this.longContainer = longContainer;
    this.longDegreesEditText = longDegreesEditText;
    this.longDegreesEditTextLayout = longDegreesEditTextLayout;
    this.longDegreesString = longDegreesString;
    this.longInputContainer = longInputContainer;
    this.longMinutesEditText = longMinutesEditText;
    this.longMinutesEditTextLayout = longMinutesEditTextLayout;
    this.longMinutesString = longMinutesString;
    this.longSpinner = longSpinner;
    this.longText = longText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DegreesDecimalMinutesCoordinatesFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DegreesDecimalMinutesCoordinatesFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching stays false so the parent supplies only layout parameters. Passing true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.degrees_decimal_minutes_coordinates_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DegreesDecimalMinutesCoordinatesFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      // Lookups run in alphabetical order of ID, so every lat_ view is checked before any long_
      // view. Only the first missing ID in this order reaches the message.
      id = R.id.lat_container;
      // findChildViewById searches every descendant of the root, so views inside these nested
      // containers are still found from the root.
      ConstraintLayout latContainer = ViewBindings.findChildViewById(rootView, id);
      if (latContainer == null) {
        break missingId;
      }

      id = R.id.lat_degrees_edit_text;
      TextInputEditText latDegreesEditText = ViewBindings.findChildViewById(rootView, id);
      if (latDegreesEditText == null) {
        break missingId;
      }

      id = R.id.lat_degrees_edit_text_layout;
      TextInputLayout latDegreesEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (latDegreesEditTextLayout == null) {
        break missingId;
      }

      id = R.id.lat_degrees_string;
      MaterialTextView latDegreesString = ViewBindings.findChildViewById(rootView, id);
      if (latDegreesString == null) {
        break missingId;
      }

      id = R.id.lat_input_container;
      FrameLayout latInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (latInputContainer == null) {
        break missingId;
      }

      id = R.id.lat_minutes_edit_text;
      TextInputEditText latMinutesEditText = ViewBindings.findChildViewById(rootView, id);
      if (latMinutesEditText == null) {
        break missingId;
      }

      id = R.id.lat_minutes_edit_text_layout;
      TextInputLayout latMinutesEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (latMinutesEditTextLayout == null) {
        break missingId;
      }

      id = R.id.lat_minutes_string;
      MaterialTextView latMinutesString = ViewBindings.findChildViewById(rootView, id);
      if (latMinutesString == null) {
        break missingId;
      }

      // lat_spinner is bound as a MaterialButton. The lookup result is cast unchecked to the
      // declared type, so a different view class in the layout shows up as ClassCastException on
      // this line, not as a missing-ID error.
      id = R.id.lat_spinner;
      MaterialButton latSpinner = ViewBindings.findChildViewById(rootView, id);
      if (latSpinner == null) {
        break missingId;
      }

      id = R.id.lat_text;
      MaterialTextView latText = ViewBindings.findChildViewById(rootView, id);
      if (latText == null) {
        break missingId;
      }

      id = R.id.long_container;
      ConstraintLayout longContainer = ViewBindings.findChildViewById(rootView, id);
      if (longContainer == null) {
        break missingId;
      }

      id = R.id.long_degrees_edit_text;
      TextInputEditText longDegreesEditText = ViewBindings.findChildViewById(rootView, id);
      if (longDegreesEditText == null) {
        break missingId;
      }

      id = R.id.long_degrees_edit_text_layout;
      TextInputLayout longDegreesEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (longDegreesEditTextLayout == null) {
        break missingId;
      }

      id = R.id.long_degrees_string;
      MaterialTextView longDegreesString = ViewBindings.findChildViewById(rootView, id);
      if (longDegreesString == null) {
        break missingId;
      }

      id = R.id.long_input_container;
      FrameLayout longInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (longInputContainer == null) {
        break missingId;
      }

      id = R.id.long_minutes_edit_text;
      TextInputEditText longMinutesEditText = ViewBindings.findChildViewById(rootView, id);
      if (longMinutesEditText == null) {
        break missingId;
      }

      id = R.id.long_minutes_edit_text_layout;
      TextInputLayout longMinutesEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (longMinutesEditTextLayout == null) {
        break missingId;
      }

      id = R.id.long_minutes_string;
      MaterialTextView longMinutesString = ViewBindings.findChildViewById(rootView, id);
      if (longMinutesString == null) {
        break missingId;
      }

      id = R.id.long_spinner;
      MaterialButton longSpinner = ViewBindings.findChildViewById(rootView, id);
      if (longSpinner == null) {
        break missingId;
      }

      id = R.id.long_text;
      MaterialTextView longText = ViewBindings.findChildViewById(rootView, id);
      if (longText == null) {
        break missingId;
      }

      // The argument order must mirror the constructor exactly. Many neighbours share a type, so a
      // misordered pair would compile and misbind.
      return new DegreesDecimalMinutesCoordinatesFragmentBinding((ConstraintLayout) rootView,
          latContainer, latDegreesEditText, latDegreesEditTextLayout, latDegreesString,
          latInputContainer, latMinutesEditText, latMinutesEditTextLayout, latMinutesString,
          latSpinner, latText, longContainer, longDegreesEditText, longDegreesEditTextLayout,
          longDegreesString, longInputContainer, longMinutesEditText, longMinutesEditTextLayout,
          longMinutesString, longSpinner, longText);
    }
    // Reached only by a break, so id names the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
