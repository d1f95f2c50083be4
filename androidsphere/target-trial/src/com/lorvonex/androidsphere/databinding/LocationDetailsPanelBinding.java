package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Typed references to the 19 child views of location_details_panel. Every one is required,
 * including all four RecyclerViews and the wiki views. A layout variant that leaves any of them
 * out makes bind throw instead of returning a partial binding.
 */
public final class LocationDetailsPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView buttonsList;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final MaterialDivider divider;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final ImageView favoritesIcon;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final FrameLayout iconContainer;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView publicTransportClearButton;

  @NonNull
  public final RecyclerView publicTransportLinesList;

  @NonNull
  public final RecyclerView publicTransportList;

  @NonNull
  public final MaterialTextView text;

  @NonNull
  public final ConstraintLayout wiki;

  @NonNull
  public final TextView wikiDescription;

  @NonNull
  public final RecyclerView wikiImageList;

  @NonNull
  public final NestedScrollView wikiScrollContainer;

  @NonNull
  public final TextView wikiTitle;

  /**
   * Private. Only bind calls it, once every argument has been found.
   */
  private LocationDetailsPanelBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView buttonsList, @NonNull MaterialTextView description,
      @NonNull MaterialDivider divider, @NonNull MaterialButton exitButton,
      @NonNull ImageView favoritesIcon, @NonNull ConstraintLayout header, @NonNull ImageView icon,
      @NonNull FrameLayout iconContainer, @NonNull RecyclerView itemsList,
      @NonNull ProgressBar progressBar, @NonNull ImageView publicTransportClearButton,
      @NonNull RecyclerView publicTransportLinesList, @NonNull RecyclerView publicTransportList,
      @NonNull MaterialTextView text, @NonNull ConstraintLayout wiki,
      @NonNull TextView wikiDescription, @NonNull RecyclerView wikiImageList,
      @NonNull NestedScrollView wikiScrollContainer, @NonNull TextView wikiTitle) {
    this.rootView = rootView;
    this.buttonsList = buttonsList;
    this.description = description;
    this.divider = divider;
    this.exitButton = exitButton;
    this.favoritesIcon = favoritesIcon;
    this.header = header;
    this.icon = icon;
    this.iconContainer = iconContainer;
    this.itemsList = itemsList;
    this.progressBar = progressBar;
    this.publicTransportClearButton = publicTransportClearButton;
    this.publicTransportLinesList = publicTransportLinesList;
    this.publicTransportList = publicTransportList;
    this.text = text;
    this.wiki = wiki;
    this.wikiDescription = wikiDescription;
    this.wikiImageList = wikiImageList;
    this.wikiScrollContainer = wikiScrollContainer;
    this.wikiTitle = wikiTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationDetailsPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach. The XML root's layout_ attributes then
    // have no parent to resolve against and are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationDetailsPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so that attaching is controlled only by attachToParent. The parent is still
    // used to create layout params from the XML.
    View root = inflater.inflate(R.layout.location_details_panel, parent, false);
    // parent must be non-null when this is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationDetailsPanelBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field-name order and stop at the first miss. If several views are absent,
    // only the first in this order is reported. id is updated before each lookup so the message
    // names the view that was not found.
    missingId: {
      id = R.id.buttons_list;
      // findChildViewById searches below the root only. A view whose id matches the root itself is
      // not found.
      RecyclerView buttonsList = ViewBindings.findChildViewById(rootView, id);
      if (buttonsList == null) {
        break missingId;
      }

      id = R.id.description;
      MaterialTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider;
      MaterialDivider divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      // Ids in this layout mix camelCase and snake_case names. The R.id constant must match the
      // XML exactly.
      id = R.id.favoritesIcon;
      ImageView favoritesIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoritesIcon == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iconContainer;
      FrameLayout iconContainer = ViewBindings.findChildViewById(rootView, id);
      if (iconContainer == null) {
        break missingId;
      }

      id = R.id.items_list;
      RecyclerView itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.public_transport_clear_button;
      ImageView publicTransportClearButton = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportClearButton == null) {
        break missingId;
      }

      id = R.id.public_transport_lines_list;
      RecyclerView publicTransportLinesList = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportLinesList == null) {
        break missingId;
      }

      id = R.id.public_transport_list;
      RecyclerView publicTransportList = ViewBindings.findChildViewById(rootView, id);
      if (publicTransportList == null) {
        break missingId;
      }

      id = R.id.text;
      MaterialTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.wiki;
      ConstraintLayout wiki = ViewBindings.findChildViewById(rootView, id);
      if (wiki == null) {
        break missingId;
      }

      id = R.id.wiki_description;
      TextView wikiDescription = ViewBindings.findChildViewById(rootView, id);
      if (wikiDescription == null) {
        break missingId;
      }

      id = R.id.wiki_image_list;
      RecyclerView wikiImageList = ViewBindings.findChildViewById(rootView, id);
      if (wikiImageList == null) {
        break missingId;
      }

      id = R.id.wiki_scroll_container;
      NestedScrollView wikiScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (wikiScrollContainer == null) {
        break missingId;
      }

      id = R.id.wiki_title;
      TextView wikiTitle = ViewBindings.findChildViewById(rootView, id);
      if (wikiTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all lookups
      // have succeeded.
      return new LocationDetailsPanelBinding((LinearLayout) rootView, buttonsList, description,
          divider, exitButton, favoritesIcon, header, icon, iconContainer, itemsList, progressBar,
          publicTransportClearButton, publicTransportLinesList, publicTransportList, text, wiki,
          wikiDescription, wikiImageList, wikiScrollContainer, wikiTitle);
    }
    // Reached only through a break. Resources.getResourceName gives the full resource name of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
