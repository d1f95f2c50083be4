package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * genericListItemStatusImage is not a child view. It is the root ConstraintLayout itself, the same
 * object getRoot returns.
 */
public final class SortHeaderChapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout genericListItemStatusImage;

  @NonNull
  public final RecyclerView sectionRecyclerView;

  @NonNull
  public final LinearLayout sortButtonsContainer;

  @NonNull
  public final FrameLayout sortHeaderFrame;

  private SortHeaderChapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout genericListItemStatusImage,
      @NonNull RecyclerView sectionRecyclerView, @NonNull LinearLayout sortButtonsContainer,
      @NonNull FrameLayout sortHeaderFrame) {
    this.rootView = rootView;
    this.genericListItemStatusImage = genericListItemStatusImage;
    this.sectionRecyclerView = sectionRecyclerView;
    this.sortButtonsContainer = sortButtonsContainer;
    this.sortHeaderFrame = sortHeaderFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortHeaderChapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortHeaderChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. A non-null parent is needed when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.sort_header_chapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortHeaderChapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root without a search, so it can never be the missing view. The cast throws
      // for any root that is not a ConstraintLayout.
      ConstraintLayout genericListItemStatusImage = (ConstraintLayout) rootView;

      id = R.id.section_recycler_view;
      RecyclerView sectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sectionRecyclerView == null) {
        break missingId;
      }

      // The id is sortButtonsContainer in camel case, unlike the other ids here. The layout must
      // use that exact name.
      id = R.id.sortButtonsContainer;
      LinearLayout sortButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (sortButtonsContainer == null) {
        break missingId;
      }

      id = R.id.sort_header_frame;
      FrameLayout sortHeaderFrame = ViewBindings.findChildViewById(rootView, id);
      if (sortHeaderFrame == null) {
        break missingId;
      }

      return new SortHeaderChapterBinding((ConstraintLayout) rootView,
          genericListItemStatusImage, sectionRecyclerView, sortButtonsContainer, sortHeaderFrame);
    }
    // id still holds whichever of the three searches failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
