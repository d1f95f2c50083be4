package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binding for directions_activity. directionsGuideline and waypointsFrame are nullable; every
 * other field is required and never null once bind returns.
 */
@SuppressWarnings("unused")
public final class DirectionsActivityBinding implements ViewBinding {
  /**
   * Typed as plain View, so bind accepts any root class and does no cast, unlike the bindings
   * whose roots are ConstraintLayout or FrameLayout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Chip chooseTransportModeButton;

  /**
   * Null when the inflated layout has no directions_guideline, so callers must check before use.
   */
  @Nullable
  public final Guideline directionsGuideline;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final MaterialCardView itemsListCard;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final MaterialTextView publicTransportBarText;

  @NonNull
  public final ConstraintLayout publicTransportSettingsBar;

  @NonNull
  public final MaterialCardView publicTransportSettingsBarCard;

  @NonNull
  public final MaterialButton routeButton;

  @NonNull
  public final MaterialCardView routeNameContainerCard;

  @NonNull
  public final TextInputEditText routeNameEditText;

  @NonNull
  public final TextInputLayout routeNameEditTextLayout;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final ShapeableImageView settings;

  @NonNull
  public final ShapeableImageView settingsIcon;

  @NonNull
  public final MaterialToolbar titleToolbar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  /**
   * Null when the inflated layout has no waypoints_frame, so callers must check before use.
   */
  @Nullable
  public final FrameLayout waypointsFrame;

  @NonNull
  public final RecyclerView waypointsList;

  @NonNull
  public final MaterialCardView waypointsListCard;

  private DirectionsActivityBinding(@NonNull View rootView,
      @NonNull Chip chooseTransportModeButton, @Nullable Guideline directionsGuideline,
      @NonNull RecyclerView itemsList, @NonNull MaterialCardView itemsListCard,
      @NonNull LinearProgressIndicator progressBar,
      @NonNull MaterialTextView publicTransportBarText,
      @NonNull ConstraintLayout publicTransportSettingsBar,
      @NonNull MaterialCardView publicTransportSettingsBarCard,
      @NonNull MaterialButton routeButton, @NonNull MaterialCardView routeNameContainerCard,
      @NonNull TextInputEditText routeNameEditText,
      @NonNull TextInputLayout routeNameEditTextLayout, @NonNull MaterialButton saveButton,
      @NonNull ShapeableImageView settings, @NonNull ShapeableImageView settingsIcon,
      @NonNull MaterialToolbar titleToolbar, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialTextView toolbarTitle, @Nullable FrameLayout waypointsFrame,
      @NonNull RecyclerView waypointsList, @NonNull MaterialCardView waypointsListCard) {
    this.rootView = rootView;
    this.chooseTransportModeButton = chooseTransportModeButton;
    this.directionsGuideline = directionsGuideline;
    this.itemsList = itemsList;
    this.itemsListCard = itemsListCard;
    this.progressBar = progressBar;
    this.publicTransportBarText = publicTransportBarText;
    this.publicTransportSettingsBar = publicTransportSettingsBar;
    this.publicTransportSettingsBarCard = publicTransportSettingsBarCard;
    this.routeButton = routeButton;
    this.routeNameContainerCard = routeNameContainerCard;
    this.routeNameEditText = routeNameEditText;
    this.routeNameEditTextLayout = routeNameEditTextLayout;
    this.saveButton = saveButton;
    this.settings = settings;
    this.settingsIcon = settingsIcon;
    this.titleToolbar = titleToolbar;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.waypointsFrame = waypointsFrame;
    this.waypointsList = waypointsList;
    this.waypointsListCard = waypointsListCard;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DirectionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DirectionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that parent supplies layout params; attaching happens only through
    // addView below.
    View root = inflater.inflate(R.layout.directions_activity, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DirectionsActivityBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block with its ID still in "id".
    int id;
    // Required views are checked in field order and the first absent one is reported. Every layout
    // variant must contain all required IDs, or bind throws NullPointerException.
    missingId: {
      id = R.id.choose_transport_mode_button;
      Chip chooseTransportModeButton = ViewBindings.findChildViewById(rootView, id);
      if (chooseTransportModeButton == null) {
        break missingId;
      }

      // Present only in some layout variants.
      Guideline directionsGuideline = ViewBindings.findChildViewById(rootView, R.id.directions_guideline);

      // The optional lookup above never assigns id and never breaks, so a missing guideline cannot
      // reach the throw. id is set again here before the next required check.
      id = R.id.items_list;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.items_list_card;
      MaterialCardView itemsListCard = ViewBindings.findChildViewById(rootView, id);
      if (itemsListCard == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.public_transport_bar_text;
      MaterialTextView publicTransportBarText = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportBarText == null) {
        break missingId;
      }

      id = R.id.public_transport_settings_bar;
      ConstraintLayout publicTransportSettingsBar = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportSettingsBar == null) {
        break missingId;
      }

      id = R.id.public_transport_settings_bar_card;
      MaterialCardView publicTransportSettingsBarCard = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportSettingsBarCard == null) {
        break missingId;
      }

      id = R.id.route_button;
      MaterialButton routeButton = ViewBindings.findChildViewById(rootView, id);
      if (routeButton == null) {
        break missingId;
      }

      id = R.id.route_name_container_card;
      MaterialCardView routeNameContainerCard = ViewBindings.findChildViewById(rootView, id);
      if (routeNameContainerCard == null) {
        break missingId;
      }

      id = R.id.route_name_edit_text;
      TextInputEditText routeNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (routeNameEditText == null) {
        break missingId;
      }

      id = R.id.route_name_edit_text_layout;
      TextInputLayout routeNameEditTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (routeNameEditTextLayout == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.settings;
      ShapeableImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      ShapeableImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.title_toolbar;
      MaterialToolbar titleToolbar = ViewBindings.findChildViewById(rootView, id);
      if (titleToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      MaterialTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Present only in some layout variants.
      FrameLayout waypointsFrame = ViewBindings.findChildViewById(rootView, R.id.waypoints_frame);

      // As with the guideline, a null waypointsFrame is kept as is and does not stop the binding.
      id = R.id.waypoints_list;
      RecyclerView waypointsList = ViewBindings.findChildViewById(rootView, id);
      if (waypointsList == null) {
        break missingId;
      }

      id = R.id.waypoints_list_card;
      MaterialCardView waypointsListCard = ViewBindings.findChildViewById(rootView, id);
      if (waypointsListCard == null) {
        break missingId;
      }

      // Both optional views are passed through unchanged, so their fields are null exactly when
      // the layout lacks those IDs.
      return new DirectionsActivityBinding(rootView, chooseTransportModeButton, directionsGuideline,
          itemsList, itemsListCard, progressBar, publicTransportBarText,
          publicTransportSettingsBar, publicTransportSettingsBarCard, routeButton,
          routeNameContainerCard, routeNameEditText, routeNameEditTextLayout, saveButton, settings,
          settingsIcon, titleToolbar, toolbar, toolbarTitle, waypointsFrame, waypointsList,
          waypointsListCard);
    }
    // Reached only through a break, so id still holds the required ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
