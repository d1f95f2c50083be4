package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.section_header. The root is exposed twice, through getRoot and
 * through genericListItemStatusImage.
 */
public final class SectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout genericListItemStatusImage;

  @NonNull
  public final MaterialTextView settingsHeaderText;

  private SectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout genericListItemStatusImage,
      @NonNull MaterialTextView settingsHeaderText) {
    this.rootView = rootView;
    this.genericListItemStatusImage = genericListItemStatusImage;
    this.settingsHeaderText = settingsHeaderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup. A root that is not a ConstraintLayout therefore throws
      // ClassCastException before settings_header_text is checked.
      ConstraintLayout genericListItemStatusImage = (ConstraintLayout) rootView;

      id = R.id.settings_header_text;
      MaterialTextView settingsHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeaderText == null) {
        break missingId;
      }

      return new SectionHeaderBinding((ConstraintLayout) rootView, genericListItemStatusImage,
          settingsHeaderText);
    }
    // Only settings_header_text can be missing here, because the other field is the root itself.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
