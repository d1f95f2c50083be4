package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.lorvonex.androidsphere.R;

/**
 * Header row with a toggle group and three buttons. All four must exist under the FrameLayout
 * root, or bind throws NullPointerException.
 */
public final class FavouritesChapterHeaderListItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButtonToggleGroup buttonsGroup;

  @NonNull
  public final MaterialButton leftButton;

  @NonNull
  public final MaterialButton middleButton;

  @NonNull
  public final MaterialButton rightButton;

  private FavouritesChapterHeaderListItemBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButtonToggleGroup buttonsGroup, @NonNull MaterialButton leftButton,
      @NonNull MaterialButton middleButton, @NonNull MaterialButton rightButton) {
    this.rootView = rootView;
    this.buttonsGroup = buttonsGroup;
    this.leftButton = leftButton;
    this.middleButton = middleButton;
    this.rightButton = rightButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavouritesChapterHeaderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavouritesChapterHeaderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws NullPointerException, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.favourites_chapter_header_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavouritesChapterHeaderListItemBinding bind(@NonNull View rootView) {
    // id holds the first missing view's id when the block is left early
    int id;
    // Views are checked in the order buttons_group, left, middle, right. The first one missing is
    // the id reported.
    missingId: {
      id = R.id.buttons_group;
      MaterialButtonToggleGroup buttonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonsGroup == null) {
        break missingId;
      }

      id = R.id.left_button;
      // Each button is searched for from rootView, not from buttonsGroup, so bind does not check
      // that the buttons sit inside the toggle group.
      MaterialButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.middle_button;
      MaterialButton middleButton = ViewBindings.findChildViewById(rootView, id);
      if (middleButton == null) {
        break missingId;
      }

      id = R.id.right_button;
      MaterialButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a FrameLayout.
      return new FavouritesChapterHeaderListItemBinding((FrameLayout) rootView, buttonsGroup,
          leftButton, middleButton, rightButton);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
