/*
 * Shows an alerts form whose bottom strip is a horizontal grid of items from a CachedViewData for
 * the view id in the intent. onCreate builds and registers an AlertsViewData, adds the grid, wires
 * it to the cached data and then reloads that data. When the reload finishes, the cache is swapped
 * in and the grid redraws. Grid taps go to the cached data, and the strip hides while the soft
 * keyboard appears open. On destroy the view is unregistered, and destroyActivity calls the cached
 * data's notifyCloseView once no view for that id remains registered.
 */
package com.cyvelio.android.mvc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.widgets.horizontalscroll.CustomHorizontalListAdapter;
import com.cyvelio.android.widgets.horizontalscroll.TwoWayAdapterView;
import com.cyvelio.android.widgets.horizontalscroll.TwoWayGridView;

public class AlertsActivity extends GenericFormActivity implements CachedViewData.RefreshFilterDataListener,
		CustomHorizontalListAdapter.OnCellHeightChanged {

	private AlertsViewData alertsData;
	private TwoWayGridView mHorizontalScrollView;
	private boolean nightColors = false;
	private LinearLayout bottomContainer;

	private CustomHorizontalListAdapter mAdapter;

	/**
	 * Runs the runnable inline when the caller is already on the UI handler's looper thread,
	 * comparing thread ids, and posts it otherwise. Either way the intent is built and displayed
	 * on the UI thread.
	 */
	private static void createView(final long activityId, final long viewId) {

		Runnable runnable = new Runnable() {
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), AlertsActivity.class);
				intent.putExtra("gem.viewId", viewId);
				intent.putExtra("gem.activityId", activityId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GenericViewsManager.getInstance().display(intent);
			}
		};

		Handler handler = GEMApplication.getInstance().getUIHandler();
		if (Thread
				.currentThread()
				.getId() == handler.getLooper().getThread().getId())
			runnable.run();
		else
			handler.post(runnable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// super.onCreate is still called on every early return, which Android requires. alertsData
		// stays null in that case, and onDestroy and destroyActivity both check for that.
		if (!GEMApplication.isSdCardPresent() || !GEMApplication.getInstance().isEngineInitialized()) {
			super.onCreate(savedInstanceState);
			return;
		}

		Intent intent = getIntent();
		Bundle extras = intent != null ? getIntent().getExtras() : null;

		if (extras == null) {
			super.onCreate(savedInstanceState);
			return;
		}

		alertsData = new AlertsViewData(extras.getLong("gem.viewId"));
		hasButtonsInActionBar = true;
		super.onCreate(savedInstanceState);
		
		alertsData.setActivity(AlertsActivity.this);
		
		// The cached view data sits over a UIGenericViewData for the same view id, with both flags
		// false. It feeds the grid adapter and later receives taps.
		alertsData.initCachedViewData(new UIGenericViewData(alertsData.getViewId()), false, false);
		
		AlertsViewData.registerAlertsViewData(alertsData);
		
		nightColors = ThemeManager.areNightColorsSet();
		// The lookup comes after super.onCreate, because this class never sets a content view
		// itself. The grid and the keyboard listener both depend on this container.
		bottomContainer = (LinearLayout) super.findViewById(R.id.bottom_container);

		addHorizontallScrollView();

		setupViews();

		// The activity and listener are attached before reloadData, so the finished reload can
		// reach onRefreshFilterDataFinished.
		if (alertsData.getCachedViewData() != null) {
			alertsData.getCachedViewData().setActivity(this);
			alertsData.getCachedViewData().setRefreshFilterDataListener(this);
			alertsData.getCachedViewData().reloadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (alertsData == null)
			return;

		// Unregistering before the close check means destroyActivity finds no registered view for
		// this id unless a newer AlertsActivity has registered it.
		AlertsViewData.unregisterAlertsViewData(alertsData.getViewId());
		
		CachedViewData cachedViewData = alertsData.getCachedViewData();
		if (cachedViewData != null) {
			// Clearing both references stops later refreshes from reaching this destroyed
			// instance.
			cachedViewData.setActivity(null);
			cachedViewData.setRefreshFilterDataListener(null);
			
			if (notifyCloseView()) {
				startDestroyActivityTimer();
			}
		}
	}

	@Override
	public void destroyActivity() {
		// Nothing is sent when onCreate bailed out early or while a view is still registered for
		// this id.
		if (alertsData == null || alertsData.getView() != null)
			return;
		
		CachedViewData cachedViewData = alertsData.getCachedViewData();
		if (cachedViewData != null) {
			cachedViewData.notifyCloseView();
		}
	}
	
	private void addHorizontallScrollView() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHorizontalScrollView = (TwoWayGridView) inflater.inflate(R.layout.horizontal_scroll_view_layout, null);
		// The grid is added, and the container made visible, only when both the inflated grid and
		// the container exist.
		if (mHorizontalScrollView != null && bottomContainer != null) {
			
			mHorizontalScrollView.setSelector(R.drawable.gem_transparent);
			mHorizontalScrollView.setBackgroundResource(nightColors ?
					R.drawable.generic_horizontal_scroll_night_background :
					R.drawable.generic_horizontal_scroll_background);

			bottomContainer.addView(mHorizontalScrollView);
			bottomContainer.setVisibility(View.VISIBLE);
		}
	}

	public void setupViews() {
		
		// The adapter reads its items from the cached view data and reports measured sizes back
		// through onCellHeightChenged.
		mAdapter = new CustomHorizontalListAdapter(this, alertsData.getCachedViewData(), nightColors);
		mAdapter.setCellHeightChangedListener(this);
		mHorizontalScrollView.setAdapter(mAdapter);
		
		mHorizontalScrollView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView parent, View view, int position, long id) {
				if (alertsData == null || alertsData.getCachedViewData() == null)
					return;

				// updateValues runs before the tap is forwarded. The item's chapter and index
				// identify the tapped cell to the cached view data.
				updateValues();
				Object object = mAdapter.getItem(position);
				if (object != null && object instanceof CachedViewData.Item) {
					CachedViewData.Item item = (CachedViewData.Item) object;
					alertsData.getCachedViewData().onTap(item.chapter, item.index);
				}
			}
		});

		// hide the bottom container while the keyboard is shown
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.generic_form_activity_root);
		if (root != null) {
			root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					
					if (bottomContainer == null)
						return;

					// The layout counts as keyboard-open when the root view exceeds the form root
					// by more than a third of its height. For example, a 1800 px root view and a
					// 1100 px form give 700 > 600, so the container hides.
					if (root.getRootView().getHeight() - root.getHeight() > root.getRootView().getHeight() / 3) {
						// the keyboard is probably shown
						if (bottomContainer.isShown())
							bottomContainer.setVisibility(View.GONE);
					} else {
						// the keyboard is probably closed
						if (bottomContainer.isShown())
							return;
						// This point is reached only when the container is not shown. Posting to
						// the UI handler runs the fade-in after this layout callback returns.
						GEMApplication.getInstance().getUIHandler().post(new Runnable() {
							@Override
							public void run() {
								Animation animation = AnimationUtils.loadAnimation(AlertsActivity.this,
										R.anim.fade_in);
								bottomContainer.startAnimation(animation);
								bottomContainer.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			});
		}
	}

	// RefreshFilterDataListener
	@Override
	public void onRefreshFilterDataFinished() {
		CachedViewData cachedViewData = alertsData.getCachedViewData();
		if (cachedViewData != null) {
			// The newly loaded data replaces the cache before it is cleared, and the adapter then
			// redraws from the cache.
			cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
			cachedViewData.clearUpdatedData();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected TextView getName(int groupIndex, int rowIndex) {
		TextView tv = super.getName(groupIndex, rowIndex);

		if (tv != null) {
			tv.setSingleLine(false);
			tv.setMaxLines(2);
		}

		return tv;
	}

	@Override
	protected LinearLayout.LayoutParams getEditFieldLayoutParams(boolean setWeight) {
		// setWeight is ignored here: edit fields always get zero width with weight 5, so they
		// share the row by weight.
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
	}

	// CustomHorizontalListAdapter.OnCellHeightChanged
	@Override
	public void onCellHeightChenged(int viewHeight, int rowHeight) {
		if (mHorizontalScrollView != null) {
			// The grid height becomes the reported view height and its rows take the row height.
			// Horizontal padding comes from a dimen, while the existing top and bottom padding is
			// kept.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
			mHorizontalScrollView.setLayoutParams(params);

			mHorizontalScrollView.setRowHeight(rowHeight);
			int topPadding = mHorizontalScrollView.getPaddingTop();
			int bottomPadding = mHorizontalScrollView.getPaddingBottom();
			int horizontalPadding = UIUtils
					.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding);
			mHorizontalScrollView.setPadding(horizontalPadding, topPadding, horizontalPadding,
					bottomPadding);

			// Dropping the listener after the first call means later cell measurements no longer
			// resize the grid.
			mAdapter.setCellHeightChangedListener(null);
		}
	}

	@Override
	protected LinearLayout setSeekBarFormView(int groupIndex, int rowIndex) {

		// Builds a horizontal row with the label from getName, which here allows two lines,
		// followed by the seek bar at zero width and weight 5 filling the rest.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout seekBarView = super.setSeekBarFormView(groupIndex, rowIndex);
		if (seekBarView != null) {
			seekBarView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
					5));
		}

		layout.addView(getName(groupIndex, rowIndex));
		layout.addView(seekBarView);

		return layout;
	}
}
