/*
 * Looks up the four views of the history_activity layout once and keeps them in final fields, so
 * callers reach them without repeated findViewById calls. Both inflate methods end in bind, which
 * either returns a complete binding or throws, so a binding never holds a null view. The root is
 * cast to LinearLayout, so the layout's top element must be one.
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
import android.widget.ProgressBar;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.search.SearchView;
import com.google.android.material.tabs.TabLayout;
import com.lorvonex.androidsphere.R;

/**
 * Binds history_activity: the search view, the tabs, the history pager and the progress bar.
 */
public final class HistoryActivityBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns the narrower LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 historyPagerView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private HistoryActivityBinding(@NonNull LinearLayout rootView, @NonNull SearchView searchView, @NonNull TabLayout tabLayout, @NonNull ViewPager2 historyPagerView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.searchView = searchView;
    this.tabLayout = tabLayout;
    this.historyPagerView = historyPagerView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes take no effect until the root is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below; the parent still gives
    // the root its layout params. attachToParent true requires a non-null parent, since
    // parent.addView is called on it.
    View root = inflater.inflate(R.layout.history_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryActivityBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.history_pager_view;
      ViewPager2 historyPagerView = ViewBindings.findChildViewById(rootView, id);
      if (historyPagerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new HistoryActivityBinding((LinearLayout) rootView, searchView, tabLayout, historyPagerView, progressBar);
    }
    // Reached only through a break, so id holds the first lookup that came back null, and
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
