package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Binding for the settings dialog layout. It holds the root plus the title and list views, each
 * looked up once in bind.
 */
public final class SettingsDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView settingsDialogTitle;

  @NonNull
  public final RecyclerView settingsList;

  private SettingsDialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView settingsDialogTitle, @NonNull RecyclerView settingsList) {
    this.rootView = rootView;
    this.settingsDialogTitle = settingsDialogTitle;
    this.settingsList = settingsList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container.
   */
  @NonNull
  public static SettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because the inflater would return the parent, not the layout
    // root, when attaching.
    View root = inflater.inflate(R.layout.settings_dialog_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsDialogLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.settings_dialog_title;
      TextView settingsDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsDialogTitle == null) {
        break missingId;
      }

      id = R.id.settings_list;
      RecyclerView settingsList = ViewBindings.findChildViewById(rootView, id);
      if (settingsList == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type fails this cast with a
      // ClassCastException.
      return new SettingsDialogLayoutBinding((ConstraintLayout) rootView, settingsDialogTitle,
          settingsList);
    }
    // Only the first missing id is reported, since lookup stops at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
