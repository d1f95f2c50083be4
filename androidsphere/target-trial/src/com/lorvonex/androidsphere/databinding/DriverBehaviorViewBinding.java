package com.lorvonex.androidsphere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.lorvonex.androidsphere.R;

/**
 * Holds one reference per required child of the driver_behavior_view layout. All are looked up
 * once in bind, and none of them is ever null.
 */
public final class DriverBehaviorViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LineChart aggregatesChart;

  @NonNull
  public final MaterialCardView aggregatesInfoCard;

  @NonNull
  public final TextView aggregatesInfoName;

  @NonNull
  public final ProgressBar aggregatesProgressBar;

  @NonNull
  public final TextView aggregatesScore;

  @NonNull
  public final MaterialCardView aggregatesScoreCard;

  @NonNull
  public final TextView aggregatesScoreText;

  @NonNull
  public final NestedScrollView driverBehaviorScrollView;

  @NonNull
  public final MaterialButton exitButton;

  @NonNull
  public final MaterialTextView headerTitleFragment;

  @NonNull
  public final BarChart instantChart;

  @NonNull
  public final MaterialCardView instantInfoCard;

  @NonNull
  public final TextView instantInfoName;

  @NonNull
  public final BarChart lastChart;

  @NonNull
  public final MaterialCardView lastInfoCard;

  @NonNull
  public final TextView lastInfoName;

  @NonNull
  public final BarChart ongoingChart;

  @NonNull
  public final MaterialCardView ongoingInfoCard;

  @NonNull
  public final TextView ongoingInfoName;

  @NonNull
  public final BarChart overallChart;

  @NonNull
  public final MaterialCardView overallInfoCard;

  @NonNull
  public final TextView overallInfoName;

  @NonNull
  public final ConstraintLayout toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DriverBehaviorViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull LineChart aggregatesChart, @NonNull MaterialCardView aggregatesInfoCard,
      @NonNull TextView aggregatesInfoName, @NonNull ProgressBar aggregatesProgressBar,
      @NonNull TextView aggregatesScore, @NonNull MaterialCardView aggregatesScoreCard,
      @NonNull TextView aggregatesScoreText, @NonNull NestedScrollView driverBehaviorScrollView,
      @NonNull MaterialButton exitButton, @NonNull MaterialTextView headerTitleFragment,
      @NonNull BarChart instantChart, @NonNull MaterialCardView instantInfoCard,
      @NonNull TextView instantInfoName, @NonNull BarChart lastChart,
      @NonNull MaterialCardView lastInfoCard, @NonNull TextView lastInfoName,
      @NonNull BarChart ongoingChart, @NonNull MaterialCardView ongoingInfoCard,
      @NonNull TextView ongoingInfoName, @NonNull BarChart overallChart,
      @NonNull MaterialCardView overallInfoCard, @NonNull TextView overallInfoName,
      @NonNull ConstraintLayout toolbar) {
    this.rootView = rootView;
    this.aggregatesChart = aggregatesChart;
    this.aggregatesInfoCard = aggregatesInfoCard;
    this.aggregatesInfoName = aggregatesInfoName;
    this.aggregatesProgressBar = aggregatesProgressBar;
    this.aggregatesScore = aggregatesScore;
    this.aggregatesScoreCard = aggregatesScoreCard;
    this.aggregatesScoreText = aggregatesScoreText;
    this.driverBehaviorScrollView = driverBehaviorScrollView;
    this.exitButton = exitButton;
    this.headerTitleFragment = headerTitleFragment;
    this.instantChart = instantChart;
    this.instantInfoCard = instantInfoCard;
    this.instantInfoName = instantInfoName;
    this.lastChart = lastChart;
    this.lastInfoCard = lastInfoCard;
    this.lastInfoName = lastInfoName;
    this.ongoingChart = ongoingChart;
    this.ongoingInfoCard = ongoingInfoCard;
    this.ongoingInfoName = ongoingInfoName;
    this.overallChart = overallChart;
    this.overallInfoCard = overallInfoCard;
    this.overallInfoName = overallInfoName;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DriverBehaviorViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the layout_* attributes on the XML root, and the view
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DriverBehaviorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that the root's layout params are built for it. attachToRoot stays
    // false because an attaching inflate returns the parent, while bind needs the layout root. The
    // view is then added as the parent's last child.
    View root = inflater.inflate(R.layout.driver_behavior_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DriverBehaviorViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id so the error can name it.
    int id;
    // Lookups run in a fixed order and stop at the first miss. If several views are absent, only
    // the first one in this order is reported.
    missingId: {
      // id is reassigned before every lookup so that, after a break, it still holds the id that
      // failed.
      id = R.id.aggregates_chart;
      LineChart aggregatesChart = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesChart == null) {
        break missingId;
      }

      id = R.id.aggregates_info_card;
      MaterialCardView aggregatesInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesInfoCard == null) {
        break missingId;
      }

      id = R.id.aggregates_info_name;
      TextView aggregatesInfoName = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesInfoName == null) {
        break missingId;
      }

      id = R.id.aggregates_progress_bar;
      ProgressBar aggregatesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesProgressBar == null) {
        break missingId;
      }

      id = R.id.aggregates_score;
      TextView aggregatesScore = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesScore == null) {
        break missingId;
      }

      id = R.id.aggregates_score_card;
      MaterialCardView aggregatesScoreCard = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesScoreCard == null) {
        break missingId;
      }

      id = R.id.aggregates_score_text;
      TextView aggregatesScoreText = ViewBindings.findChildViewById(rootView, id);
      if (aggregatesScoreText == null) {
        break missingId;
      }

      id = R.id.driver_behavior_scroll_view;
      NestedScrollView driverBehaviorScrollView = ViewBindings.findChildViewById(rootView, id);
      if (driverBehaviorScrollView == null) {
        break missingId;
      }

      id = R.id.exit_button;
      MaterialButton exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header_title_fragment;
      MaterialTextView headerTitleFragment = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleFragment == null) {
        break missingId;
      }

      id = R.id.instant_chart;
      BarChart instantChart = ViewBindings.findChildViewById(rootView, id);
      if (instantChart == null) {
        break missingId;
      }

      id = R.id.instant_info_card;
      MaterialCardView instantInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (instantInfoCard == null) {
        break missingId;
      }

      id = R.id.instant_info_name;
      TextView instantInfoName = ViewBindings.findChildViewById(rootView, id);
      if (instantInfoName == null) {
        break missingId;
      }

      id = R.id.last_chart;
      BarChart lastChart = ViewBindings.findChildViewById(rootView, id);
      if (lastChart == null) {
        break missingId;
      }

      id = R.id.last_info_card;
      MaterialCardView lastInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (lastInfoCard == null) {
        break missingId;
      }

      id = R.id.last_info_name;
      TextView lastInfoName = ViewBindings.findChildViewById(rootView, id);
      if (lastInfoName == null) {
        break missingId;
      }

      id = R.id.ongoing_chart;
      BarChart ongoingChart = ViewBindings.findChildViewById(rootView, id);
      if (ongoingChart == null) {
        break missingId;
      }

      id = R.id.ongoing_info_card;
      MaterialCardView ongoingInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (ongoingInfoCard == null) {
        break missingId;
      }

      id = R.id.ongoing_info_name;
      TextView ongoingInfoName = ViewBindings.findChildViewById(rootView, id);
      if (ongoingInfoName == null) {
        break missingId;
      }

      id = R.id.overall_chart;
      BarChart overallChart = ViewBindings.findChildViewById(rootView, id);
      if (overallChart == null) {
        break missingId;
      }

      id = R.id.overall_info_card;
      MaterialCardView overallInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (overallInfoCard == null) {
        break missingId;
      }

      id = R.id.overall_info_name;
      TextView overallInfoName = ViewBindings.findChildViewById(rootView, id);
      if (overallInfoName == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is a separate ConstraintLayout inside the layout, not the root.
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast is reached only when every child was found. A root of another type then
      // throws ClassCastException instead of the missing-view error.
      return new DriverBehaviorViewBinding((ConstraintLayout) rootView, aggregatesChart,
          aggregatesInfoCard, aggregatesInfoName, aggregatesProgressBar, aggregatesScore,
          aggregatesScoreCard, aggregatesScoreText, driverBehaviorScrollView, exitButton,
          headerTitleFragment, instantChart, instantInfoCard, instantInfoName, lastChart,
          lastInfoCard, lastInfoName, ongoingChart, ongoingInfoCard, ongoingInfoName, overallChart,
          overallInfoCard, overallInfoName, toolbar);
    }
    // The name has the form "package:type/entry", for example
    // "com.lorvonex.androidsphere:id/exit_button".
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws rather than returning null, so its @NonNull return always holds.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
