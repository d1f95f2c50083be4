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
 * Typed view references for the dms_coordinates_fragment layout. There is one mirrored group for
 * latitude and one for longitude. Each group has degree, minute and second inputs with their
 * layouts and labels, an input container, a spinner button and a text view. Instances come only
 * from bind, which checks every view first, so no field is ever null.
 */
public final class DmsCoordinatesFragmentBinding implements ViewBinding {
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
  public final TextInputEditText latSecondsEditText;

  @NonNull
  public final TextInputLayout latSecondsEditTextLayout;

  @NonNull
  public final MaterialTextView latSecondsString;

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
  public final TextInputEditText longSecondsEditText;

  @NonNull
  public final TextInputLayout longSecondsEditTextLayout;

  @NonNull
  public final MaterialTextView longSecondsString;

  @NonNull
  public final MaterialButton longSpinner;

  @NonNull
  public final MaterialTextView longText;

  /**
   * Private so that an instance can only be built by bind, after all 26 child lookups have
   * succeeded.
   */
  private DmsCoordinatesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout latContainer, @NonNull TextInputEditText latDegreesEditText,
      @NonNull TextInputLayout latDegreesEditTextLayout,
      @NonNull MaterialTextView latDegreesString, @NonNull FrameLayout latInputContainer,
      @NonNull TextInputEditText latMinutesEditText,
      @NonNull TextInputLayout latMinutesEditTextLayout,
      @NonNull MaterialTextView latMinutesString, @NonNull TextInputEditText latSecondsEditText,
      @NonNull TextInputLayout latSecondsEditTextLayout,
      @NonNull MaterialTextView latSecondsString, @NonNull MaterialButton latSpinner,
      @NonNull MaterialTextView latText, @NonNull ConstraintLayout longContainer,
      @NonNull TextInputEditText longDegreesEditText,
      @NonNull TextInputLayout longDegreesEditTextLayout,
      @NonNull MaterialTextView longDegreesString, @NonNull FrameLayout longInputContainer,
      @NonNull TextInputEditText longMinutesEditText,
      @NonNull TextInputLayout longMinutesEditTextLayout,
      @NonNull MaterialTextView longMinutesString, @NonNull TextInputEditText longSecondsEditText,
      @NonNull TextInputLayout longSecondsEditTextLayout,
      @NonNull MaterialTextView longSecondsString, @NonNull MaterialButton longSpinner,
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
    this.latSecondsEditText = latSecondsEditText;
    this.latSecondsEditTextLayout = latSecondsEditTextLayout;
    this.latSecondsString = latSecondsString;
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
    this.longSecondsEditText = longSecondsEditText;
    this.longSecondsEditTextLayout = longSecondsEditTextLayout;
    this.longSecondsString = longSecondsString;
    this.longSpinner = longSpinner;
    this.longText = longText;
  }

  /**
   * Returns the view that was passed to bind, already cast to ConstraintLayout there.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root gets no layout params from a container. Whoever
   * adds it somewhere must supply them.
   */
  @NonNull
  public static DmsCoordinatesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DmsCoordinatesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params suited to it. Attaching is
    // left false here and done below, so the same root view is bound either way.
    View root = inflater.inflate(R.layout.dms_coordinates_fragment, parent, false);
    // A non-null parent is required whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required child in a fixed order and throws on the first one that is absent, so
   * a returned binding never holds a null. The given view must be a ConstraintLayout, or the cast
   * at construction fails after all lookups succeed.
   */
  @NonNull
  public static DmsCoordinatesFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still holding the id it looked for. Success
    // returns from inside, so the code after the block runs only after a break.
    missingId: {
      id = R.id.lat_container;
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

      id = R.id.lat_seconds_edit_text;
      TextInputEditText latSecondsEditText = ViewBindings.findChildViewById(rootView, id);
      if (latSecondsEditText == null) {
        break missingId;
      }

      id = R.id.lat_seconds_edit_text_layout;
      TextInputLayout latSecondsEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (latSecondsEditTextLayout == null) {
        break missingId;
      }

      id = R.id.lat_seconds_string;
      MaterialTextView latSecondsString = ViewBindings.findChildViewById(rootView, id);
      if (latSecondsString == null) {
        break missingId;
      }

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

      // The longitude group is looked up in the same sequence as the latitude group above. Both
      // must stay in step with the layout and with the constructor's parameter order.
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

      id = R.id.long_seconds_edit_text;
      TextInputEditText longSecondsEditText = ViewBindings.findChildViewById(rootView, id);
      if (longSecondsEditText == null) {
        break missingId;
      }

      id = R.id.long_seconds_edit_text_layout;
      TextInputLayout longSecondsEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (longSecondsEditTextLayout == null) {
        break missingId;
      }

      id = R.id.long_seconds_string;
      MaterialTextView longSecondsString = ViewBindings.findChildViewById(rootView, id);
      if (longSecondsString == null) {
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

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new DmsCoordinatesFragmentBinding((ConstraintLayout) rootView, latContainer,
          latDegreesEditText, latDegreesEditTextLayout, latDegreesString, latInputContainer,
          latMinutesEditText, latMinutesEditTextLayout, latMinutesString, latSecondsEditText,
          latSecondsEditTextLayout, latSecondsString, latSpinner, latText, longContainer,
          longDegreesEditText, longDegreesEditTextLayout, longDegreesString, longInputContainer,
          longMinutesEditText, longMinutesEditTextLayout, longMinutesString, longSecondsEditText,
          longSecondsEditTextLayout, longSecondsString, longSpinner, longText);
    }
    // id is the first missing view, turned into its full resource name for the message. Only that
    // first one is reported, even if more are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
