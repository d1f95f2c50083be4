/*
 * Gives typed references to the toolbar, its title and the VideoView of the video playback layout.
 * The inflate overloads build the layout and call bind, which finds the three views under the root
 * one after another and passes them to the private constructor. The first id it cannot find ends
 * the lookup with a NullPointerException naming that id.
 */
package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.LinearLayout;
import android.widget.VideoView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binds video_playback_activity: the toolbar, its title and the video view.
 */
public final class VideoPlaybackActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  @NonNull
  public final VideoView video;

  private VideoPlaybackActivityBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView toolbarTitle, @NonNull VideoView video) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.video = video;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlaybackActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, as an activity uses before setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlaybackActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only lends layout params here; with attachToParent true the root is added
    // right after, which needs a non-null parent.
    View root = inflater.inflate(R.layout.video_playback_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlaybackActivityBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      MaterialTextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.video;
      // Looked up last, so when both the title and the video are missing, the message names the
      // title.
      VideoView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The root view must be a LinearLayout for this cast to succeed.
      return new VideoPlaybackActivityBinding((LinearLayout) rootView, toolbar, toolbarTitle, video);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
