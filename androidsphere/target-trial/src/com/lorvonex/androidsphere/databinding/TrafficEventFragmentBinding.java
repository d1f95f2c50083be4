package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds the 23 child views of the traffic_event_fragment layout plus its ConstraintLayout root.
 * bind succeeds only if every one of them is present, so an id made optional or removed in the
 * layout makes bind throw.
 */
public final class TrafficEventFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final MaterialTextView delayText;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final MaterialDivider fromDivider;

  @NonNull
  public final MaterialTextView fromText;

  @NonNull
  public final MaterialTextView fromValue;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final MaterialDivider lengthDelayDivider;

  @NonNull
  public final MaterialTextView lengthText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ShapeableImageView roadblockImage;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final MaterialTextView toText;

  @NonNull
  public final MaterialTextView toValue;

  @NonNull
  public final MaterialTextView trafficEventDescription;

  @NonNull
  public final ShapeableImageView trafficEventImage;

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
   * The argument order matches the field order and the order of the lookups in bind. Adding a view
   * means keeping all three in step.
   */
  private TrafficEventFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContainer, @NonNull MaterialTextView delayText,
      @NonNull MaterialButton deleteButton, @NonNull MaterialButton exitButton,
      @NonNull MaterialDivider fromDivider, @NonNull MaterialTextView fromText,
      @NonNull MaterialTextView fromValue, @NonNull FrameLayout iconContainer,
      @NonNull MaterialDivider lengthDelayDivider, @NonNull MaterialTextView lengthText,
      @NonNull ProgressBar progressBar, @NonNull ShapeableImageView roadblockImage,
      @NonNull NestedScrollView scrollContainer, @NonNull MaterialTextView toText,
      @NonNull MaterialTextView toValue, @NonNull MaterialTextView trafficEventDescription,
      @NonNull ShapeableImageView trafficEventImage, @NonNull ShapeableImageView transportMode,
      @NonNull MaterialDivider validFromDivider, @NonNull MaterialTextView validFromText,
      @NonNull MaterialTextView validFromValue, @NonNull MaterialTextView validUntilText,
      @NonNull MaterialTextView validUntilValue) {
    this.rootView = rootView;
    this.constraintContainer = constraintContainer;
    this.delayText = delayText;
    this.deleteButton = deleteButton;
    this.exitButton = exitButton;
    this.fromDivider = fromDivider;
    this.fromText = fromText;
    this.fromValue = fromValue;
    this.iconContainer = iconContainer;
    this.lengthDelayDivider = lengthDelayDivider;
    this.lengthText = lengthText;
    this.progressBar = progressBar;
    this.roadblockImage = roadblockImage;
    this.scrollContainer = scrollContainer;
    this.toText = toText;
    this.toValue = toValue;
    this.trafficEventDescription = trafficEventDescription;
    this.trafficEventImage = trafficEventImage;
    this.transportMode = transportMode;
    this.validFromDivider = validFromDivider;
    this.validFromText = validFromText;
    this.validFromValue = validFromValue;
    this.validUntilText = validUntilText;
    this.validUntilValue = validUntilValue;
  }

  /**
   * This returns the inflated layout root, not constraintContainer, which is a separate child
   * found by id.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrafficEventFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, the returned root has no parent and the caller must add it.
   */
  @NonNull
  public static TrafficEventFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a non-null parent only contributes layout params. Attaching
    // happens only through the addView below.
    View root = inflater.inflate(R.layout.traffic_event_fragment, parent, false);
    // A true flag with a null parent throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrafficEventFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The lookups run in field order. After a break, id holds the id of the first view not found,
    // and it is turned into a readable name below.
    missingId: {
      // findChildViewById searches only the descendants of rootView. An element carrying this id
      // on the root itself would not be found.
      id = R.id.constraint_container;
      ConstraintLayout constraintContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintContainer == null) {
        break missingId;
      }

      id = R.id.delay_text;
      MaterialTextView delayText = ViewBindings.findChildViewById(rootView, id);
      if (delayText == null) {
        break missingId;
      }

      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.from_divider;
      MaterialDivider fromDivider = ViewBindings.findChildViewById(rootView, id);
      if (fromDivider == null) {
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

      id = R.id.icon_container;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.length_delay_divider;
      MaterialDivider lengthDelayDivider = ViewBindings.findChildViewById(rootView, id);
      if (lengthDelayDivider == null) {
        break missingId;
      }

      id = R.id.length_text;
      MaterialTextView lengthText = ViewBindings.findChildViewById(rootView, id);
      if (lengthText == null) {
        break missingId;
      }

      // progress_bar is also used by other layouts. The lookup is limited to this root, so only
      // the progress bar inside this layout is bound.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.roadblock_image;
      ShapeableImageView roadblockImage = ViewBindings.findChildViewById(rootView, id);
      if (roadblockImage == null) {
        break missingId;
      }

      // Views nested inside the scroll container are still found from rootView, because the search
      // covers the whole subtree.
      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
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

      id = R.id.traffic_event_description;
      MaterialTextView trafficEventDescription = ViewBindings.findChildViewById(rootView, id);
      if (trafficEventDescription == null) {
        break missingId;
      }

      id = R.id.traffic_event_image;
      ShapeableImageView trafficEventImage = ViewBindings.findChildViewById(rootView, id);
      if (trafficEventImage == null) {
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

      // The cast runs only after all children were found. A root of any other type fails with a
      // ClassCastException rather than the missing-view error.
      return new TrafficEventFragmentBinding((ConstraintLayout) rootView, constraintContainer,
          delayText, deleteButton, exitButton, fromDivider, fromText, fromValue, iconContainer,
          lengthDelayDivider, lengthText, progressBar, roadblockImage, scrollContainer, toText,
          toValue, trafficEventDescription, trafficEventImage, transportMode, validFromDivider,
          validFromText, validFromValue, validUntilText, validUntilValue);
    }
    // getResourceName turns the stored id into its package:type/name form for the message. Only
    // the first missing view is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
