package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * View binding for android_auto_status_activity, which has a ScrollView root. All nine child views
 * are required.
 */
@SuppressWarnings("deprecation")
public final class AndroidAutoStatusActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ShapeableImageView appLogo;

  @NonNull
  public final MaterialTextView appName;

  @NonNull
  public final ConstraintLayout bottomContainer;

  @NonNull
  public final MaterialTextView connectedText;

  @NonNull
  public final MaterialButton disconnectButton;

  @NonNull
  public final MaterialButton iAmNotDrivingButton;

  @NonNull
  public final MaterialTextView iAmNotDrivingDescription;

  @NonNull
  public final ShapeableImageView poweredByImage;

  @NonNull
  public final ConstraintLayout topContainer;

  private AndroidAutoStatusActivityBinding(@NonNull ScrollView rootView,
      @NonNull ShapeableImageView appLogo, @NonNull MaterialTextView appName,
      @NonNull ConstraintLayout bottomContainer, @NonNull MaterialTextView connectedText,
      @NonNull MaterialButton disconnectButton, @NonNull MaterialButton iAmNotDrivingButton,
      @NonNull MaterialTextView iAmNotDrivingDescription,
      @NonNull ShapeableImageView poweredByImage, @NonNull ConstraintLayout topContainer) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.appName = appName;
    this.bottomContainer = bottomContainer;
    this.connectedText = connectedText;
    this.disconnectButton = disconnectButton;
    this.iAmNotDrivingButton = iAmNotDrivingButton;
    this.iAmNotDrivingDescription = iAmNotDrivingDescription;
    this.poweredByImage = poweredByImage;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AndroidAutoStatusActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached. The caller is responsible for adding the returned root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndroidAutoStatusActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root, which bind then casts.
    // If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.android_auto_status_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndroidAutoStatusActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null. Only that one ID is reported, even if
    // later views are missing as well.
    missingId: {
      id = R.id.app_logo;
      ShapeableImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.app_name;
      MaterialTextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      ConstraintLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.connected_text;
      MaterialTextView connectedText = ViewBindings.findChildViewById(rootView, id);
      if (connectedText == null) {
        break missingId;
      }

      id = R.id.disconnect_button;
      MaterialButton disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.i_am_not_driving_button;
      MaterialButton iAmNotDrivingButton = ViewBindings.findChildViewById(rootView, id);
      if (iAmNotDrivingButton == null) {
        break missingId;
      }

      id = R.id.i_am_not_driving_description;
      MaterialTextView iAmNotDrivingDescription = ViewBindings.findChildViewById(rootView, id);
      if (iAmNotDrivingDescription == null) {
        break missingId;
      }

      id = R.id.powered_by_image;
      ShapeableImageView poweredByImage = ViewBindings.findChildViewById(rootView, id);
      if (poweredByImage == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView.
      return new AndroidAutoStatusActivityBinding((ScrollView) rootView, appLogo, appName,
          bottomContainer, connectedText, disconnectButton, iAmNotDrivingButton,
          iAmNotDrivingDescription, poweredByImage, topContainer);
    }
    // getResourceName turns the numeric ID into its readable resource name so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks any required view is reported as a NullPointerException carrying that
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
