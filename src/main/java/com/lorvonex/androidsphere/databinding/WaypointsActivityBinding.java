/*
 * Gives typed access to the toolbar, its title and the RecyclerView of route info in the waypoints
 * layout. The inflate overloads create that layout and call bind. bind looks up the three views
 * under the root and stops at the first absent one with a NullPointerException that carries its
 * resource name. When all three are found, it returns them together with the LinearLayout root.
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
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binds waypoints_activity: the toolbar, its title and the route info list.
 */
public final class WaypointsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  @NonNull
  public final RecyclerView routeInfoList;

  private WaypointsActivityBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView toolbarTitle, @NonNull RecyclerView routeInfoList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.routeInfoList = routeInfoList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaypointsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places the returned root, for example with
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaypointsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.waypoints_activity, parent, false);
    // The root is added only after it was inflated unattached, which needs a non-null parent when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaypointsActivityBinding bind(@NonNull View rootView) {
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

      id = R.id.route_info_list;
      RecyclerView routeInfoList = ViewBindings.findChildViewById(rootView, id);
      if (routeInfoList == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new WaypointsActivityBinding((LinearLayout) rootView, toolbar, toolbarTitle, routeInfoList);
    }
    // id is whichever lookup broke out. For example, with the toolbar found but the title missing,
    // it is R.id.toolbar_title, and getResourceName gives that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
