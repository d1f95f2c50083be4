/*
 * Shows an alerts form screen whose bottom strip is a horizontal grid fed by a CachedViewData.
 * createView builds the launch intent with the view and activity ids and hands it over on the UI
 * thread. onCreate creates an AlertsViewData for the view id, registers it in the shared map so
 * later posted callbacks can find it, adds the grid and reloads the cached data. Refreshed data
 * comes back through onRefreshFilterDataFinished, and onDestroy undoes the registration and the
 * activity links. Form rows place a label beside the field in a 3 to 5 width ratio.
 */
package com.cyvelio.magicearth.mvc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.util.ThemeManager;
import com.cyvelio.magicearth.util.UIUtils;
import com.cyvelio.magicearth.widgets.horizontalscroll.CustomHorizontalListAdapter;
import com.cyvelio.magicearth.widgets.horizontalscroll.TwoWayAdapterView;
import com.cyvelio.magicearth.widgets.horizontalscroll.TwoWayGridView;

public class AlertsActivity extends GenericFormActivity implements CachedViewData.RefreshFilterDataListener, CustomHorizontalListAdapter.OnCellHeightChanged {

	private AlertsViewData alertsData;
	private CustomHorizontalListAdapter mAdapter;
	private TwoWayGridView mHorizontalScrollView;
	private boolean nightColors = false;
	private LinearLayout bottomContainer;
	
	/**
	 * Runs the launch at once when already on the UI handler's looper thread and otherwise posts
	 * it there, so GenericViewsManager always receives the intent on that thread. The ids travel
	 * as the r66.viewId and r66.activityId extras.
	 */
	private static void createView(final long activityId, final long viewId){
		Runnable r = new Runnable() {
	        public void run() {
	        	Intent intent = new Intent(Native.getTopActivity(), AlertsActivity.class);
	        	intent.putExtra("r66.viewId", viewId);
	                intent.putExtra("r66.activityId", activityId);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                GenericViewsManager.getInstance().display(intent);
	        }
		};
	    Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
			r.run();
		}
		else{
			uiHandler.post(r);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each early exit still calls super.onCreate, because Android requires it before onCreate
		// returns.
		if(!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
			super.onCreate(savedInstanceState);
			return;
		}
		Intent intent = getIntent();
		Bundle extras = null;
		if(intent != null) {
			extras = intent.getExtras();
		}
		
		if (extras == null) {
		    super.onCreate(savedInstanceState);
		    return ;
		}
		alertsData = new AlertsViewData(extras.getLong("r66.viewId"));
		if(alertsData == null) {
			super.onCreate(savedInstanceState);
			return;
		}
		// This is set before super.onCreate, so the value is already in place while the base
		// class's onCreate runs.
		hasButtonsInActionBar = true;
		super.onCreate(savedInstanceState);
		alertsData.setActivity(this);
		alertsData.initCachedViewData(new UIGenericViewData(alertsData.getViewId()), false, false);
		// The instance is registered by view id so the static callbacks in AlertsViewData, which
		// run later on the UI thread, can reach it.
		AlertsViewData.registerAlertsViewData(alertsData);
		nightColors = ThemeManager.areNightColorsSet();
		// This lookup runs after super.onCreate has set the content. addHorizontallScrollView
		// needs this container, and setupViews needs the grid that call creates, so the order
		// matters.
		bottomContainer = (LinearLayout)super.findViewById(R.id.bottom_container);
		addHorizontallScrollView();
		setupViews();
		// The listener is attached before reloadData, so a finished refresh reaches
		// onRefreshFilterDataFinished on this activity.
		if (alertsData.getCachedViewData() != null) {
			alertsData.getCachedViewData().setActivity(this);
			alertsData.getCachedViewData().setRefreshFilterDataListener(this);
			alertsData.getCachedViewData().reloadData();
		}
		
	}
	
	 @Override
	 public void onDestroy() {
		super.onDestroy();
		// Unregistering means callbacks already posted for this view id find nothing. Clearing the
		// activity and listener leaves the cached data with no links to this destroyed screen.
		if( alertsData != null) {
			AlertsViewData.unregisterAlertsViewData(alertsData.getViewId());
			CachedViewData cvd = alertsData.getCachedViewData();
			if (cvd != null) { 
		        	cvd.setActivity(null);
		        	cvd.setRefreshFilterDataListener(null);
		        	cvd.notifyCloseView();
		        }
		}
	}

	private void addHorizontallScrollView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The grid is inflated without a parent. If it or the bottom container is missing, nothing
		// is added and the container keeps its visibility.
		mHorizontalScrollView = (TwoWayGridView)inflater.inflate(R.layout.horizontal_scroll_view_layout, null);
		if(mHorizontalScrollView != null && bottomContainer != null) {
			mHorizontalScrollView.setSelector(R.drawable.r66_transparent);
			mHorizontalScrollView.setBackgroundResource(nightColors ? R.drawable.generic_horizontal_scroll_night_background : R.drawable.generic_horizontal_scroll_background);
			bottomContainer.addView(mHorizontalScrollView);
			bottomContainer.setVisibility(View.VISIBLE);
		}
	}
	
	public void setupViews() {
		mAdapter = new CustomHorizontalListAdapter(this, alertsData.getCachedViewData(), nightColors);
		mAdapter.setCellHeightChangedListener(this);
		mHorizontalScrollView.setAdapter(mAdapter);
		mHorizontalScrollView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
				// updateValues runs before the tap is forwarded. The tap then reaches the cached
				// data by the item's chapter and index, not by grid position.
				if( alertsData != null && alertsData.getCachedViewData() != null) {
					AlertsActivity.this.updateValues();
					Object objItem = mAdapter.getItem(position);
					if (objItem != null && objItem instanceof CachedViewData.Item) {
						CachedViewData.Item item = (CachedViewData.Item)objItem;
						alertsData.getCachedViewData().onTap(item.chapter, item.index);
					}
				}
			}
		});
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.generic_form_activity_root);
		if(root != null) {
			root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			 
			         @Override
			         public void onGlobalLayout() {
			        	if(bottomContainer != null) {
			        		// The root view also covers what lies outside the activity's root
			        		// layout, so a large gap means something like the soft keyboard has
			        		// shrunk the layout. For example, a 1920 px root view with an 1100 px
			        		// layout gives 820, which is above 640, so the strip is hidden.
			        		int heightDiff = root.getRootView().getHeight() - root.getHeight();
							if (heightDiff > root.getRootView().getHeight() / 3) { 
							   if(bottomContainer.isShown()) {
								   bottomContainer.setVisibility(View.GONE);
							   }
						   }
						   else { 
							   // The strip is shown again through a posted runnable, so the
							   // fade-in and visibility change happen after the current layout
							   // pass and not inside it.
							   if(!bottomContainer.isShown()) {
								   // The keypad has just disappeared.
								   R66Application.getInstance().getUIHandler().post(new Runnable() {
										
										@Override
										public void run() {
											Animation fadeInAnimation = AnimationUtils.loadAnimation(AlertsActivity.this, R.anim.fade_in);
											bottomContainer.startAnimation(fadeInAnimation);
											bottomContainer.setVisibility(View.VISIBLE);
									   }
								   });
								
							   } 
						   }
			        	}
			      }
			});
		}
	}
	
	
	@Override
	public void onRefreshFilterDataFinished() {
		CachedViewData cachedViewData = alertsData.getCachedViewData();
		if(cachedViewData != null) {
			// The pending updated data is applied before it is cleared, and then the adapter
			// redraws from the new cache.
			cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
			cachedViewData.clearUpdatedData();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected TextView getFieldLabel(int group, int row) {
		TextView tv = new TextView(this);
		// Width 0 with weight 3, beside edit fields of weight 5, gives the label three eighths of
		// the row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
		params.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(params);
		tv.setTextAppearance(this, R.style.Text);
		tv.setText(data != null ? data.getLabel(group, row) : "");
		tv.setMaxLines(2);
		// Labels get an end ellipsis only for left-to-right scripts; other scripts get none.
		// Labels are limited to two lines either way.
		tv.setEllipsize(UIUtils.IS_LTR_SCRIPT ?  TextUtils.TruncateAt.END : null); 
		tv.setClickable(false);
		tv.setFocusable(false);
		return tv;
	}

	
	@Override
	protected LinearLayout.LayoutParams getEditFieldLayoutParams(boolean addMargin) {
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f);
	}
	
	@Override
	public void onCellHeightChenged(int newCellHeight, int newRowSize) {
		if (mHorizontalScrollView != null) {
			LinearLayout.LayoutParams hScrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newCellHeight);
			mHorizontalScrollView.setLayoutParams(hScrollLayoutParams);
			mHorizontalScrollView.setRowHeight(newRowSize);
			int topPadding = mHorizontalScrollView.getPaddingTop();
			int bottomPadding = mHorizontalScrollView.getPaddingBottom();
			mHorizontalScrollView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding), topPadding, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding),  bottomPadding);
			mAdapter.setCellHeightChangedListener(null);
		}
	}
	@Override    
	protected LinearLayout setSeekBarFormView(int group, int row) {
		LinearLayout seekBarRowContainer = new LinearLayout(this);
		seekBarRowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		seekBarRowContainer.setOrientation(LinearLayout.HORIZONTAL);
	    // The base seek bar gets weight 5 so that, with the weight 3 label added first, this row
	    // matches the other form rows.
	    LinearLayout seekBarContainer = super.setSeekBarFormView(group, row);
	    if(seekBarContainer != null) {
	    	seekBarContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5f));
	    }
	    TextView seekBarLabel = getFieldLabel(group, row);
	    seekBarRowContainer.addView(seekBarLabel);
	    seekBarRowContainer.addView(seekBarContainer);
	    return seekBarRowContainer;
	}
}
