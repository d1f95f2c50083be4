package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.aggregates_marker_view, which has a LinearLayout root and one required
 * text view.
 */
public final class AggregatesMarkerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView markerText;

  private AggregatesMarkerViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView markerText) {
    this.rootView = rootView;
    this.markerText = markerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AggregatesMarkerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AggregatesMarkerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so bind receives the layout root. attachToParent
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.aggregates_marker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AggregatesMarkerViewBinding bind(@NonNull View rootView) {
    int id;

    // If marker_text is absent, id still holds its value, so the exception names it.
    missingId: {
      id = R.id.marker_text;
      TextView markerText = ViewBindings.findChildViewById(rootView, id);
      if (markerText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new AggregatesMarkerViewBinding((LinearLayout) rootView, markerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
