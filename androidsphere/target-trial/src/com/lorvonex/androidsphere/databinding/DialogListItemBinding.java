package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.lorvonex.androidsphere.R;

/**
 * Binding for dialog_list_item with four required children. A layout missing any of them makes
 * bind throw instead of returning a partial binding.
 */
@SuppressWarnings("unused")
public final class DialogListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogListItemDescription;

  @NonNull
  public final ImageView dialogListItemIcon;

  @NonNull
  public final MaterialRadioButton dialogListItemRadioButton;

  @NonNull
  public final TextView dialogListItemText;

  private DialogListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogListItemDescription, @NonNull ImageView dialogListItemIcon,
      @NonNull MaterialRadioButton dialogListItemRadioButton,
      @NonNull TextView dialogListItemText) {
    this.rootView = rootView;
    this.dialogListItemDescription = dialogListItemDescription;
    this.dialogListItemIcon = dialogListItemIcon;
    this.dialogListItemRadioButton = dialogListItemRadioButton;
    this.dialogListItemText = dialogListItemText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below gives the root parent's layout params without
    // attaching it during inflation.
    View root = inflater.inflate(R.layout.dialog_list_item, parent, false);
    if (attachToParent) {
      // parent is dereferenced only here, so a null parent is fine unless attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListItemBinding bind(@NonNull View rootView) {
    // Any missing required view leaves the block with its ID still in "id".
    int id;
    // Lookups run in field order, so when several views are missing, the exception names the first
    // of them, the description.
    missingId: {
      id = R.id.dialog_list_item_description;
      TextView dialogListItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogListItemDescription == null) {
        break missingId;
      }

      id = R.id.dialog_list_item_icon;
      ImageView dialogListItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialogListItemIcon == null) {
        break missingId;
      }

      id = R.id.dialog_list_item_radio_button;
      MaterialRadioButton dialogListItemRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogListItemRadioButton == null) {
        break missingId;
      }

      id = R.id.dialog_list_item_text;
      TextView dialogListItemText = ViewBindings.findChildViewById(rootView, id);
      if (dialogListItemText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new DialogListItemBinding((ConstraintLayout) rootView, dialogListItemDescription,
          dialogListItemIcon, dialogListItemRadioButton, dialogListItemText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
