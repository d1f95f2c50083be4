package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for decimal_coordinates_fragment. It holds a combined latLong edit text as well as
 * separate lat and long edit texts, plus their labels. All ten views are required, so bind throws
 * if any one is absent from the layout.
 */
public final class DecimalCoordinatesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView detailedInputText;

  @NonNull
  public final MaterialTextView exampleText;

  @NonNull
  public final TextInputLayout larLongEditTextLayout;

  @NonNull
  public final TextInputEditText latEditText;

  @NonNull
  public final TextInputLayout latEditTextLayout;

  @NonNull
  public final TextInputEditText latLongEditText;

  @NonNull
  public final MaterialTextView latText;

  @NonNull
  public final TextInputEditText longEditText;

  @NonNull
  public final MaterialTextView longText;

  @NonNull
  public final MaterialTextView quickInputText;

  private DecimalCoordinatesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView detailedInputText, @NonNull MaterialTextView exampleText,
      @NonNull TextInputLayout larLongEditTextLayout, @NonNull TextInputEditText latEditText,
      @NonNull TextInputLayout latEditTextLayout, @NonNull TextInputEditText latLongEditText,
      @NonNull MaterialTextView latText, @NonNull TextInputEditText longEditText,
      @NonNull MaterialTextView longText, @NonNull MaterialTextView quickInputText) {
    this.rootView = rootView;
    this.detailedInputText = detailedInputText;
    this.exampleText = exampleText;
    this.larLongEditTextLayout = larLongEditTextLayout;
    this.latEditText = latEditText;
    this.latEditTextLayout = latEditTextLayout;
    this.latLongEditText = latLongEditText;
    this.latText = latText;
    this.longEditText = longEditText;
    this.longText = longText;
    this.quickInputText = quickInputText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DecimalCoordinatesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DecimalCoordinatesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters. Attaching is left to addView, which throws if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.decimal_coordinates_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DecimalCoordinatesFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing ID is reported.
    int id;
    missingId: {
      // Lookups go in alphabetical order of ID, not the order views appear in the layout. When
      // several views are missing, the first one in this order is the one reported.
      id = R.id.detailed_input_text;
      MaterialTextView detailedInputText = ViewBindings.findChildViewById(rootView, id);
      if (detailedInputText == null) {
        break missingId;
      }

      id = R.id.example_text;
      MaterialTextView exampleText = ViewBindings.findChildViewById(rootView, id);
      if (exampleText == null) {
        break missingId;
      }

      // The field name follows this ID as written. The layout must declare exactly
      // lar_long_edit_text_layout, or bind stops here.
      id = R.id.lar_long_edit_text_layout;
      TextInputLayout larLongEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (larLongEditTextLayout == null) {
        break missingId;
      }

      id = R.id.lat_edit_text;
      TextInputEditText latEditText = ViewBindings.findChildViewById(rootView, id);
      if (latEditText == null) {
        break missingId;
      }

      id = R.id.lat_edit_text_layout;
      TextInputLayout latEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (latEditTextLayout == null) {
        break missingId;
      }

      id = R.id.lat_long_edit_text;
      TextInputEditText latLongEditText = ViewBindings.findChildViewById(rootView, id);
      if (latLongEditText == null) {
        break missingId;
      }

      id = R.id.lat_text;
      MaterialTextView latText = ViewBindings.findChildViewById(rootView, id);
      if (latText == null) {
        break missingId;
      }

      id = R.id.long_edit_text;
      TextInputEditText longEditText = ViewBindings.findChildViewById(rootView, id);
      if (longEditText == null) {
        break missingId;
      }

      id = R.id.long_text;
      MaterialTextView longText = ViewBindings.findChildViewById(rootView, id);
      if (longText == null) {
        break missingId;
      }

      id = R.id.quick_input_text;
      MaterialTextView quickInputText = ViewBindings.findChildViewById(rootView, id);
      if (quickInputText == null) {
        break missingId;
      }

      // Several arguments share a type: five MaterialTextViews, three TextInputEditTexts and two
      // TextInputLayouts. Their order must match the constructor, because a swap still compiles
      // and wires the wrong view to a field.
      return new DecimalCoordinatesFragmentBinding((ConstraintLayout) rootView, detailedInputText,
          exampleText, larLongEditTextLayout, latEditText, latEditTextLayout, latLongEditText,
          latText, longEditText, longText, quickInputText);
    }
    // Only reached through a break, so id is the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
