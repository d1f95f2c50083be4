package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.title_edit_toolbar. It needs a Toolbar root with deleteIcon,
 * editOrDoneIcon, selectAllIcon and toolbarTitle below it. The three icon ids are shared with
 * SearchEditToolbarBinding.
 */
public final class TitleEditToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final ImageView editOrDoneIcon;

  @NonNull
  public final ImageView selectAllIcon;

  @NonNull
  public final TextView toolbarTitle;

  private TitleEditToolbarBinding(@NonNull Toolbar rootView, @NonNull ImageView deleteIcon,
      @NonNull ImageView editOrDoneIcon, @NonNull ImageView selectAllIcon,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.deleteIcon = deleteIcon;
    this.editOrDoneIcon = editOrDoneIcon;
    this.selectAllIcon = selectAllIcon;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleEditToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleEditToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the toolbar itself is bound. Attaching afterwards
    // keeps the parent's layout params.
    View root = inflater.inflate(R.layout.title_edit_toolbar, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleEditToolbarBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by id.
    int id;
    missingId: {
      // Checked in field order, so the first missing id is the one in the exception.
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
      ImageView selectAllIcon = ViewBindings.findChildViewById(rootView, R.id.selectAllIcon);
      if (selectAllIcon == null) {
        id = R.id.selectAllIcon;
        break missingId;
      }
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, R.id.toolbarTitle);
      if (toolbarTitle == null) {
        id = R.id.toolbarTitle;
        break missingId;
      }
      // Throws ClassCastException if the layout root is not a Toolbar, and only once all four
      // views have been found.
      return new TitleEditToolbarBinding((Toolbar) rootView, deleteIcon, editOrDoneIcon,
          selectAllIcon, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
