package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the eighteen named child views of roadblocks_list_item under a MaterialCardView root. bind
 * sets every field or throws, so none is ever null once constructed.
 */
public final class RoadblocksListItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView checkbox;

  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialTextView fromText;

  @NonNull
  public final MaterialTextView fromValue;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final ShapeableImageView roadblockImage;

  @NonNull
  public final MaterialTextView roadblockLength;

  @NonNull
  public final MaterialTextView roadblockName;

  @NonNull
  public final MaterialTextView toText;

  @NonNull
  public final MaterialTextView toValue;

  @NonNull
  public final ShapeableImageView transportMode;

  @NonNull
  public final MaterialDivider validFromDivider;

  @NonNull
  public final MaterialTextView validFromText;

  @NonNull
  public final MaterialTextView validFromValue;

  @NonNull
  public final MaterialTextView validUntilText;

  @NonNull
  public final MaterialTextView validUntilValue;

  /**
   * Parameter order must match the argument list in bind. Many neighbouring parameters share the
   * MaterialTextView type, so a swap would still compile and bind the wrong views.
   */
  private RoadblocksListItemBinding(@NonNull MaterialCardView rootView, @NonNull ImageView checkbox,
      @NonNull ConstraintLayout constraintContainer, @NonNull MaterialButton deleteButton,
      @NonNull MaterialTextView fromText, @NonNull MaterialTextView fromValue,
      @NonNull ConstraintLayout header, @NonNull FrameLayout iconContainer,
      @NonNull ShapeableImageView roadblockImage, @NonNull MaterialTextView roadblockLength,
      @NonNull MaterialTextView roadblockName, @NonNull MaterialTextView toText,
      @NonNull MaterialTextView toValue, @NonNull ShapeableImageView transportMode,
      @NonNull MaterialDivider validFromDivider, @NonNull MaterialTextView validFromText,
      @NonNull MaterialTextView validFromValue, @NonNull MaterialTextView validUntilText,
      @NonNull MaterialTextView validUntilValue) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.constraintContainer = constraintContainer;
    this.deleteButton = deleteButton;
    this.fromText = fromText;
    this.fromValue = fromValue;
    this.header = header;
    this.iconContainer = iconContainer;
    this.roadblockImage = roadblockImage;
    this.roadblockLength = roadblockLength;
    this.roadblockName = roadblockName;
    this.toText = toText;
    this.toValue = toValue;
    this.transportMode = transportMode;
    this.validFromDivider = validFromDivider;
    this.validFromText = validFromText;
    this.validFromValue = validFromValue;
    this.validUntilText = validUntilText;
    this.validUntilValue = validUntilValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    // Returns the card itself, not constraintContainer; that is the view to place in a parent.
    return rootView;
  }

  @NonNull
  public static RoadblocksListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RoadblocksListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a passed parent only shapes the root's layout
    // params. When attachToParent is true, the root is added afterwards, and a null parent then
    // throws.
    View root = inflater.inflate(R.layout.roadblocks_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoadblocksListItemBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out to report the ID of the first missing view.
    int id;
    // Lookups run in declaration order and stop at the first null. A layout missing several IDs
    // reports only the earliest: with checkbox and header both absent, the message names checkbox.
    missingId: {
      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.constraint_container;
      ConstraintLayout constraintContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintContainer == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.from_text;
      MaterialTextView fromText = ViewBindings.findChildViewById(rootView, id);
      if (fromText == null) {
        break missingId;
      }

      id = R.id.from_value;
      MaterialTextView fromValue = ViewBindings.findChildViewById(rootView, id);
      if (fromValue == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // Unlike its neighbours this ID is not underscored, so the field name equals the ID as
      // written.
      id = R.id.iconContainer;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.roadblock_image;
      ShapeableImageView roadblockImage = ViewBindings.findChildViewById(rootView, id);
      if (roadblockImage == null) {
        break missingId;
      }

      id = R.id.roadblock_length;
      MaterialTextView roadblockLength = ViewBindings.findChildViewById(rootView, id);
      if (roadblockLength == null) {
        break missingId;
      }

      id = R.id.roadblock_name;
      MaterialTextView roadblockName = ViewBindings.findChildViewById(rootView, id);
      if (roadblockName == null) {
        break missingId;
      }

      id = R.id.to_text;
      MaterialTextView toText = ViewBindings.findChildViewById(rootView, id);
      if (toText == null) {
        break missingId;
      }

      id = R.id.to_value;
      MaterialTextView toValue = ViewBindings.findChildViewById(rootView, id);
      if (toValue == null) {
        break missingId;
      }

      id = R.id.transport_mode;
      ShapeableImageView transportMode = ViewBindings.findChildViewById(rootView, id);
      if (transportMode == null) {
        break missingId;
      }

      id = R.id.valid_from_divider;
      MaterialDivider validFromDivider = ViewBindings.findChildViewById(rootView, id);
      if (validFromDivider == null) {
        break missingId;
      }

      id = R.id.valid_from_text;
      MaterialTextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.valid_from_value;
      MaterialTextView validFromValue = ViewBindings.findChildViewById(rootView, id);
      if (validFromValue == null) {
        break missingId;
      }

      id = R.id.valid_until_text;
      MaterialTextView validUntilText = ViewBindings.findChildViewById(rootView, id);
      if (validUntilText == null) {
        break missingId;
      }

      id = R.id.valid_until_value;
      MaterialTextView validUntilValue = ViewBindings.findChildViewById(rootView, id);
      if (validUntilValue == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException, not the missing-view error, if the layout root
      // is not a MaterialCardView. This runs only after all eighteen children are found.
      return new RoadblocksListItemBinding((MaterialCardView) rootView, checkbox, constraintContainer,
          deleteButton, fromText, fromValue, header, iconContainer, roadblockImage, roadblockLength,
          roadblockName, toText, toValue, transportMode, validFromDivider, validFromText,
          validFromValue, validUntilText, validUntilValue);
    }
    // getResourceName turns the failing ID into its full resource name for the message. At this
    // point id always holds the last ID tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
