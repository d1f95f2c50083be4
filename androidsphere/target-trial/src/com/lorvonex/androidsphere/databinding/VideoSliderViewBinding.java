package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.video_slider_view: the views that its callers use.
 */
public final class VideoSliderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton speedButton;

  @NonNull
  public final MaterialButton playPauseButton;

  @NonNull
  public final TextView timerTextView;

  @NonNull
  public final Slider videoSlider;

  private VideoSliderViewBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton speedButton, @NonNull MaterialButton playPauseButton, @NonNull TextView timerTextView, @NonNull Slider videoSlider) {
    this.rootView = rootView;
    this.speedButton = speedButton;
    this.playPauseButton = playPauseButton;
    this.timerTextView = timerTextView;
    this.videoSlider = videoSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoSliderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoSliderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.video_slider_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoSliderViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.speed_button;
      MaterialButton speedButton = ViewBindings.findChildViewById(rootView, id);
      if (speedButton == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      MaterialButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.timer_text_view;
      TextView timerTextView = ViewBindings.findChildViewById(rootView, id);
      if (timerTextView == null) {
        break missingId;
      }

      id = R.id.video_slider;
      Slider videoSlider = ViewBindings.findChildViewById(rootView, id);
      if (videoSlider == null) {
        break missingId;
      }

      return new VideoSliderViewBinding((ConstraintLayout) rootView, speedButton, playPauseButton, timerTextView, videoSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
