package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorvonex.androidsphere.R;

/**
 * The layout root is itself the TextView, so rootView and editFavouriteSuggestionsText are the
 * same object.
 */
public final class EditFavouriteFolderListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView editFavouriteSuggestionsText;

  private EditFavouriteFolderListItemBinding(@NonNull TextView rootView,
      @NonNull TextView editFavouriteSuggestionsText) {
    this.rootView = rootView;
    this.editFavouriteSuggestionsText = editFavouriteSuggestionsText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFavouriteFolderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditFavouriteFolderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root rather than the parent, which bind
    // needs. attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.edit_favourite_folder_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditFavouriteFolderListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView editFavouriteSuggestionsText = (TextView) rootView;

    return new EditFavouriteFolderListItemBinding((TextView) rootView, editFavouriteSuggestionsText);
  }
}
