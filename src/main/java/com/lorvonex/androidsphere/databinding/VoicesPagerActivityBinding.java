/*
 * Exposes the toolbar, its title, the tab strip, the ViewPager2 of voices and the progress bar of
 * the voices pager layout as non-null fields. Both inflate overloads create the layout and then
 * call bind, which also works on a root inflated elsewhere. bind checks the five ids in order and
 * carries the current id in one variable. The first failed lookup jumps past the constructor call
 * and is reported by resource name in a NullPointerException, so a binding never holds a missing
 * view.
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
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Binds voices_pager_activity: the toolbar, its title, the tabs, the voices pager and the progress bar.
 */
public final class VoicesPagerActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot, and typed as LinearLayout since bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView toolbarTitle;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 voicesPager;

  @NonNull
  public final ProgressBar progressBar;

  private VoicesPagerActivityBinding(@NonNull LinearLayout rootView, @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView toolbarTitle, @NonNull TabLayout tabLayout, @NonNull ViewPager2 voicesPager, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tabLayout = tabLayout;
    this.voicesPager = voicesPager;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VoicesPagerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VoicesPagerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent shapes the root's layout params even though the root is not attached at
    // this step; the addView below does the attaching and needs that parent.
    View root = inflater.inflate(R.layout.voices_pager_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VoicesPagerActivityBinding bind(@NonNull View rootView) {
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

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Example: if tab_layout is present but voices_pager is absent, id holds R.id.voices_pager
      // when the break happens, so the exception names voices_pager.
      id = R.id.voices_pager;
      ViewPager2 voicesPager = ViewBindings.findChildViewById(rootView, id);
      if (voicesPager == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new VoicesPagerActivityBinding((LinearLayout) rootView, toolbar, toolbarTitle, tabLayout, voicesPager, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
