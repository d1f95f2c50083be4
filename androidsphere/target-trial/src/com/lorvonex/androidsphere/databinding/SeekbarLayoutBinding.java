package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Data-binding base for R.layout.seekbar_layout. Instances come from inflateInternal or bind,
 * which create the concrete subclass.
 */
public abstract class SeekbarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final MaterialTextView currentValueText;

  @NonNull
  public final MaterialTextView maxValueText;

  @NonNull
  public final MaterialTextView minValueText;

  @NonNull
  public final Slider seekBar;

  @NonNull
  public final MaterialTextView seekBarText;

  @NonNull
  public final ConstraintLayout sliderTexts;

  /**
   * _localFieldCount is the number of observed fields the subclass tracks.
   * SeekbarLayoutBindingImpl passes 0.
   */
  protected SeekbarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialTextView currentValueText, MaterialTextView maxValueText,
      MaterialTextView minValueText, Slider seekBar, MaterialTextView seekBarText,
      ConstraintLayout sliderTexts) {
    super(_bindingComponent, _root, _localFieldCount);
    this.currentValueText = currentValueText;
    this.maxValueText = maxValueText;
    this.minValueText = minValueText;
    this.seekBar = seekBar;
    this.seekBarText = seekBarText;
    this.sliderTexts = sliderTexts;
  }

  @NonNull
  public static SeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever component was set as the default through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike the view-binding classes, this passes attachToRoot straight through to inflation.
    return ViewDataBinding.<SeekbarLayoutBinding>inflateInternal(inflater, R.layout.seekbar_layout, root, attachToRoot, component);
  }

  @NonNull
  public static SeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SeekbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root gets no layout params from a container.
    return ViewDataBinding.<SeekbarLayoutBinding>inflateInternal(inflater, R.layout.seekbar_layout, null, false, component);
  }

  @NonNull
  public static SeekbarLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SeekbarLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds against R.layout.seekbar_layout, so the view must come from that layout.
    return (SeekbarLayoutBinding)bind(component, view, R.layout.seekbar_layout);
  }
}
