package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.agencies_info_item, with a MaterialCardView root. The name, phone, url
 * and fare url views, their icons and their dividers are all required, so a layout variant that
 * leaves one out cannot be bound.
 */
public final class AgenciesInfoItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView agencyFareUrl;

  @NonNull
  public final MaterialTextView agencyName;

  @NonNull
  public final MaterialTextView agencyPhone;

  @NonNull
  public final MaterialTextView agencyUrl;

  @NonNull
  public final MaterialDivider dividerFareUrl;

  @NonNull
  public final MaterialDivider dividerName;

  @NonNull
  public final MaterialDivider dividerPhone;

  @NonNull
  public final ShapeableImageView fareUrlIcon;

  @NonNull
  public final ShapeableImageView phoneIcon;

  @NonNull
  public final ShapeableImageView urlIcon;

  /**
   * Fields are assigned in the order given. The bind method passes them alphabetically by id, and
   * that order must stay aligned with the parameters here.
   */
  private AgenciesInfoItemBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView agencyFareUrl, @NonNull MaterialTextView agencyName,
      @NonNull MaterialTextView agencyPhone, @NonNull MaterialTextView agencyUrl,
      @NonNull MaterialDivider dividerFareUrl, @NonNull MaterialDivider dividerName,
      @NonNull MaterialDivider dividerPhone, @NonNull ShapeableImageView fareUrlIcon,
      @NonNull ShapeableImageView phoneIcon, @NonNull ShapeableImageView urlIcon) {
    this.rootView = rootView;
    this.agencyFareUrl = agencyFareUrl;
    this.agencyName = agencyName;
    this.agencyPhone = agencyPhone;
    this.agencyUrl = agencyUrl;
    this.dividerFareUrl = dividerFareUrl;
    this.dividerName = dividerName;
    this.dividerPhone = dividerPhone;
    this.fareUrlIcon = fareUrlIcon;
    this.phoneIcon = phoneIcon;
    this.urlIcon = urlIcon;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AgenciesInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgenciesInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so bind always receives the layout root.
    // attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.agencies_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgenciesInfoItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of that view.
    int id;
    // Ten lookups, each storing its id first. The first missing view ends the block, so the
    // exception names only that id even when several are absent.
    missingId: {
      id = R.id.agency_fare_url;
      MaterialTextView agencyFareUrl = ViewBindings.findChildViewById(rootView, id);
      if (agencyFareUrl == null) {
        break missingId;
      }

      id = R.id.agency_name;
      MaterialTextView agencyName = ViewBindings.findChildViewById(rootView, id);
      if (agencyName == null) {
        break missingId;
      }

      id = R.id.agency_phone;
      MaterialTextView agencyPhone = ViewBindings.findChildViewById(rootView, id);
      if (agencyPhone == null) {
        break missingId;
      }

      id = R.id.agency_url;
      MaterialTextView agencyUrl = ViewBindings.findChildViewById(rootView, id);
      if (agencyUrl == null) {
        break missingId;
      }

      id = R.id.divider_fare_url;
      MaterialDivider dividerFareUrl = ViewBindings.findChildViewById(rootView, id);
      if (dividerFareUrl == null) {
        break missingId;
      }

      id = R.id.divider_name;
      MaterialDivider dividerName = ViewBindings.findChildViewById(rootView, id);
      if (dividerName == null) {
        break missingId;
      }

      id = R.id.divider_phone;
      MaterialDivider dividerPhone = ViewBindings.findChildViewById(rootView, id);
      if (dividerPhone == null) {
        break missingId;
      }

      id = R.id.fare_url_icon;
      ShapeableImageView fareUrlIcon = ViewBindings.findChildViewById(rootView, id);
      if (fareUrlIcon == null) {
        break missingId;
      }

      id = R.id.phone_icon;
      ShapeableImageView phoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneIcon == null) {
        break missingId;
      }

      id = R.id.url_icon;
      ShapeableImageView urlIcon = ViewBindings.findChildViewById(rootView, id);
      if (urlIcon == null) {
        break missingId;
      }

      // The cast assumes the layout root is a MaterialCardView; any other root throws
      // ClassCastException.
      return new AgenciesInfoItemBinding((MaterialCardView) rootView, agencyFareUrl, agencyName,
          agencyPhone, agencyUrl, dividerFareUrl, dividerName, dividerPhone, fareUrlIcon, phoneIcon,
          urlIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
