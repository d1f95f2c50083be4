package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.search_edit_toolbar. It needs a Toolbar root and seven required
 * child views. deleteIcon, editOrDoneIcon and selectAllIcon use the same ids that
 * TitleEditToolbarBinding requires.
 */
public final class SearchEditToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView editOrDoneIcon;

  @NonNull
  public final Button searchClearButton;

  @NonNull
  public final ConstraintLayout searchContainer;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final Toolbar searchEditToolbarRoot;

  @NonNull
  public final ImageView searchImage;

  @NonNull
  public final ImageView searchToolbarButton;

  @NonNull
  public final ImageView selectAllIcon;

  private SearchEditToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView editOrDoneIcon, @NonNull Button searchClearButton,
      @NonNull ConstraintLayout searchContainer, @NonNull EditText searchEditText,
      @NonNull Toolbar searchEditToolbarRoot, @NonNull ImageView searchImage,
      @NonNull ImageView searchToolbarButton, @NonNull ImageView selectAllIcon) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.editOrDoneIcon = editOrDoneIcon;
    this.searchClearButton = searchClearButton;
    this.searchContainer = searchContainer;
    this.searchEditText = searchEditText;
    this.searchEditToolbarRoot = searchEditToolbarRoot;
    this.searchImage = searchImage;
    this.searchToolbarButton = searchToolbarButton;
    this.selectAllIcon = selectAllIcon;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchEditToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchEditToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the toolbar itself, not parent, is bound. Attaching
    // afterwards keeps the parent's layout params.
    View root = inflater.inflate(R.layout.search_edit_toolbar, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchEditToolbarBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by id.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first missing view, so only one id is reported
      // even if several are absent.
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, R.id.deleteIcon);
      if (deleteIcon == null) {
        id = R.id.deleteIcon;
        break missingId;
      }
      ImageView editOrDoneIcon = ViewBindings.findChildViewById(rootView, R.id.editOrDoneIcon);
      if (editOrDoneIcon == null) {
        id = R.id.editOrDoneIcon;
        break missingId;
      }
      Button searchClearButton = ViewBindings.findChildViewById(rootView, R.id.search_clear_button);
      if (searchClearButton == null) {
        id = R.id.search_clear_button;
        break missingId;
      }
      ConstraintLayout searchContainer = ViewBindings.findChildViewById(rootView,
          R.id.search_container);
      if (searchContainer == null) {
        id = R.id.search_container;
        break missingId;
      }
      EditText searchEditText = ViewBindings.findChildViewById(rootView, R.id.search_edit_text);
      if (searchEditText == null) {
        id = R.id.search_edit_text;
        break missingId;
      }
      // searchEditToolbarRoot is not looked up; it is the root itself, the same object getRoot
      // returns. The cast comes after five lookups. A non-Toolbar root that lacks one of those
      // five views fails with the missing-id NullPointerException, not ClassCastException.
      Toolbar searchEditToolbarRoot = (Toolbar) rootView;
      ImageView searchImage = ViewBindings.findChildViewById(rootView, R.id.search_image);
      if (searchImage == null) {
        id = R.id.search_image;
        break missingId;
      }
      ImageView searchToolbarButton = ViewBindings.findChildViewById(rootView,
          R.id.search_toolbar_button);
      if (searchToolbarButton == null) {
        id = R.id.search_toolbar_button;
        break missingId;
      }
      ImageView selectAllIcon = ViewBindings.findChildViewById(rootView, R.id.selectAllIcon);
      if (selectAllIcon == null) {
        id = R.id.selectAllIcon;
        break missingId;
      }
      return new SearchEditToolbarBinding((Toolbar) rootView, deleteIcon, editOrDoneIcon,
          searchClearButton, searchContainer, searchEditText, searchEditToolbarRoot, searchImage,
          searchToolbarButton, selectAllIcon);
    }
    // Converts the numeric id into its resource name so the exception names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
