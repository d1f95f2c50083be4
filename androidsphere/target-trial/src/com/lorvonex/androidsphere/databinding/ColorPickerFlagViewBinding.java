package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;
import com.skydoves.colorpickerview.AlphaTileView;

/**
 * Holds the views of color_picker_flag_view. The layout root is itself the card, so rootView and
 * colorPickerFlagCardView are the same object.
 */
public final class ColorPickerFlagViewBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView colorPickerFlagCardView;

  @NonNull
  public final MaterialTextView flagColorCode;

  @NonNull
  public final AlphaTileView flagColorLayout;

  private ColorPickerFlagViewBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView colorPickerFlagCardView, @NonNull MaterialTextView flagColorCode,
      @NonNull AlphaTileView flagColorLayout) {
    this.rootView = rootView;
    this.colorPickerFlagCardView = colorPickerFlagCardView;
    this.flagColorCode = flagColorCode;
    this.flagColorLayout = flagColorLayout;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerFlagViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerFlagViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the returned view is always the layout root. A null
    // parent with attachToParent true throws NullPointerException on addView.
    View root = inflater.inflate(R.layout.color_picker_flag_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerFlagViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The root doubles as the card field. A layout whose root is not a MaterialCardView fails
      // here with ClassCastException.
      MaterialCardView colorPickerFlagCardView = (MaterialCardView) rootView;

      id = R.id.flag_color_code;
      MaterialTextView flagColorCode = ViewBindings.findChildViewById(rootView, id);
      if (flagColorCode == null) {
        break missingId;
      }

      id = R.id.flag_color_layout;
      AlphaTileView flagColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (flagColorLayout == null) {
        break missingId;
      }

      return new ColorPickerFlagViewBinding((MaterialCardView) rootView, colorPickerFlagCardView,
          flagColorCode, flagColorLayout);
    }
    // id still holds the last id looked up, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
