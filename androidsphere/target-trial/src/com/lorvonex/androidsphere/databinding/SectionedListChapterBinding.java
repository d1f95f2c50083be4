package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * Holds the views of R.layout.sectioned_list_chapter. genericListItemStatusImage and getRoot
 * return the same view.
 */
public final class SectionedListChapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout genericListItemStatusImage;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RecyclerView sectionRecyclerView;

  private SectionedListChapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout genericListItemStatusImage, @NonNull TextView headerText,
      @NonNull RecyclerView sectionRecyclerView) {
    this.rootView = rootView;
    this.genericListItemStatusImage = genericListItemStatusImage;
    this.headerText = headerText;
    this.sectionRecyclerView = sectionRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionedListChapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionedListChapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sectioned_list_chapter, parent, false);
    // The parent must be non-null when attaching. The view is added only after inflation
    // completes.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionedListChapterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast happens first, so a wrong root type throws ClassCastException before any
      // child is searched.
      ConstraintLayout genericListItemStatusImage = (ConstraintLayout) rootView;

      // Children are looked up in this order, so if both are missing the error names header_text.
      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.section_recycler_view;
      RecyclerView sectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sectionRecyclerView == null) {
        break missingId;
      }

      return new SectionedListChapterBinding((ConstraintLayout) rootView,
          genericListItemStatusImage, headerText, sectionRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
