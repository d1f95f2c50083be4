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
import com.lorvonex.androidsphere.R;

/**
 * View binding for R.layout.hud_speed_limit_sign: the views that its callers use.
 */
public final class HudSpeedLimitSignBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView navCurrentSpeedLimit;

  private HudSpeedLimitSignBinding(@NonNull ConstraintLayout rootView, @NonNull TextView navCurrentSpeedLimit) {
    this.rootView = rootView;
    this.navCurrentSpeedLimit = navCurrentSpeedLimit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HudSpeedLimitSignBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HudSpeedLimitSignBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.hud_speed_limit_sign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HudSpeedLimitSignBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.nav_current_speed_limit;
      TextView navCurrentSpeedLimit = ViewBindings.findChildViewById(rootView, id);
      if (navCurrentSpeedLimit == null) {
        break missingId;
      }

      return new HudSpeedLimitSignBinding((ConstraintLayout) rootView, navCurrentSpeedLimit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
