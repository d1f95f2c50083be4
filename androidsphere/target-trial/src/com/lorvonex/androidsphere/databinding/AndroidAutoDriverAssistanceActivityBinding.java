package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorvonex.androidsphere.R;

/**
 * View binding for android_auto_driver_assistance_activity. All three child views are required, so
 * bind either finds every one or throws.
 */
@SuppressWarnings("deprecation")
public final class AndroidAutoDriverAssistanceActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout adasContainer;

  @NonNull
  public final ImageView adasImage;

  @NonNull
  public final TextView adasText;

  private AndroidAutoDriverAssistanceActivityBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout adasContainer, @NonNull ImageView adasImage,
      @NonNull TextView adasText) {
    this.rootView = rootView;
    this.adasContainer = adasContainer;
    this.adasImage = adasImage;
    this.adasText = adasText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AndroidAutoDriverAssistanceActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AndroidAutoDriverAssistanceActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root instead of
    // parent. The parent still supplies layout params. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.android_auto_driver_assistance_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AndroidAutoDriverAssistanceActivityBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last ID looked up. After a break it therefore names the first missing
    // view in lookup order.
    missingId: {
      id = R.id.adas_container;
      LinearLayout adasContainer = ViewBindings.findChildViewById(rootView, id);
      if (adasContainer == null) {
        break missingId;
      }

      id = R.id.adas_image;
      ImageView adasImage = ViewBindings.findChildViewById(rootView, id);
      if (adasImage == null) {
        break missingId;
      }

      id = R.id.adas_text;
      TextView adasText = ViewBindings.findChildViewById(rootView, id);
      if (adasText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new AndroidAutoDriverAssistanceActivityBinding((FrameLayout) rootView, adasContainer,
          adasImage, adasText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
