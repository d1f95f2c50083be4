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

import com.lorvonex.androidsphere.R;

/**
 * View binding for bottom_sheet_panel, with a ConstraintLayout root. Both child views are
 * required.
 */
@SuppressWarnings("deprecation")
public final class BottomSheetPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View dragLine;

  @NonNull
  public final FrameLayout navigationBottomPanel;

  private BottomSheetPanelBinding(@NonNull ConstraintLayout rootView, @NonNull View dragLine,
      @NonNull FrameLayout navigationBottomPanel) {
    this.rootView = rootView;
    this.dragLine = dragLine;
    this.navigationBottomPanel = navigationBottomPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the ConstraintLayout root is returned. parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drag_line;
      View dragLine = ViewBindings.findChildViewById(rootView, id);
      if (dragLine == null) {
        break missingId;
      }

      // The resource ID is camelCase, so the field name matches it exactly instead of being
      // converted from snake_case.
      id = R.id.navigationBottomPanel;
      FrameLayout navigationBottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationBottomPanel == null) {
        break missingId;
      }

      return new BottomSheetPanelBinding((ConstraintLayout) rootView, dragLine,
          navigationBottomPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
