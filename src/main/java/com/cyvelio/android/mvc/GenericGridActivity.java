/*
 * Shows an engine-described view as a grid in its own activity, tracked by view id. onCreate reads
 * the view data and an activity id from the intent, wraps the data in a CachedViewData, fills a
 * CustomGEMGridView through a CustomGridAdapter, and registers both with JNI_Callbacks under the
 * view id so engine updates can reach them. reloadData merges such updates and refreshes the
 * adapter, and getInstance finds the activity by view id through instancesMap. onDestroy tells the
 * native side the popover grid is hidden and drops registrations only where they still point at
 * this instance.
 */
package com.cyvelio.android.mvc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.widgets.CustomGEMGridView;

import java.util.HashMap;
import java.util.Map;

public class GenericGridActivity extends GEMGenericActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		data = (UIGenericViewData) getIntent().getSerializableExtra("gem.viewId");
		long activityId = getIntent().getLongExtra("gem.activityId", -1);
		
		// Runs before super.onCreate, so isThemable() already returns its final value while the
		// base class starts.
		setActivityThemable();
		
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		// The style type's ordinal reaches the base onCreate through the bundle under
		// "gem.activity.type"; a fresh bundle is made for a first launch.
		savedInstanceState.putInt("gem.activity.type", data.getStyleType().ordinal());

		super.onCreate(savedInstanceState);
		setContentView(ThemeManager.areNightColorsSet() ? R.layout.popover_grid_view_night : R.layout.popover_grid_view);
		// A missing view data gives the id -1, the key then used for every registration below.
		mViewId = data != null ? data.getViewId() : -1;

		addActivityToStack(activityId, this);
		instancesMap.put(mViewId, this);

		cachedViewData = new CachedViewData(data, false, false);

		addTitleToActionBar(cachedViewData.getTitle());

		mGridView = (CustomGEMGridView) findViewById(R.id.generic_grid_view);
		if (mGridView != null)
		{
			// Offsets the grid by the action bar plus status bar height so its cells start below
			// both.
			mGridView.setTopOffset(getActionBarHeight(true) + getStatusBarHeight());
			// The count comes from chapter 0 only, matching the single chapter the tap handler
			// reports.
			mGridView.setItemsCount(data.getItemsCount(0));
			mAdapter = new CustomGridAdapter(this, cachedViewData, mGridView.getItemSize(), ThemeManager.areNightColorsSet());
			mGridView.setAdapter(mAdapter);
			mGridView.setNumColumns(cachedViewData.getNumColumns());
			mGridView.invalidate();
		}

		setGenericGridView();

		JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
		JNI_Callbacks.registerGridAdapter(mViewId, mAdapter);
		Native.setPopoverGridViewVisibilityState(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (cachedViewData != null)
		{
			cachedViewData.setActivity(this);
			cachedViewData.reloadData();
		}

		if (mGridView != null)
		{
			// Redraws once more 50 ms after resume on the UI handler.
			GEMApplication.getInstance().getUIHandler().postDelayed(new Runnable()
			{
				public void run()
				{
					mGridView.invalidate();
				}
			}, 50);

		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Native.setPopoverGridViewVisibilityState(false);

		if (cachedViewData != null)
		{
			// Another instance with the same view id may have registered its own data since, so
			// only this instance's entries are removed.
			if (cachedViewData == JNI_Callbacks.getCachedViewData(mViewId))
			{
				JNI_Callbacks.unregisterMapCachedViewData(mViewId);
				JNI_Callbacks.unregisterGridAdapter(mViewId);
			}

			if (notifyCloseView())
				cachedViewData.notifyCloseView();
			// Clears the activity reference that onResume set, after releasing the data's MVC
			// link.
			cachedViewData.releaseMVC();
			cachedViewData.setActivity(null);
		}

		if (instancesMap.get(mViewId) == this)
			instancesMap.remove(mViewId);
		removeActivityFromStack(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mGridView != null)
			mGridView.invalidate();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key goes to the engine as EHBBack; true means it was consumed and the
			// default handling is skipped.
			if (cachedViewData.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
				return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	public static GenericGridActivity getInstance(long viewID)
	{
		return instancesMap.get(viewID);
	}

	private void setGenericGridView()
	{
		// A tapped cell goes to the engine as an item of chapter 0, the adapter's only chapter.
		if (mGridView != null)
		{
			mGridView.setOnItemClickListener((parent, view, position, id) -> cachedViewData.onTap(0, position));
		}
	}

	// reload when data has changed
	public void reloadData(CachedViewData updatedCachedData)
	{
		if (updatedCachedData == null)
			return;

		// Only pending updates are merged, then cleared so a later call does not apply them twice.
		if (updatedCachedData.getUpdatedData() != null)
		{
			cachedViewData.updateCachedData(updatedCachedData.getUpdatedData());
			cachedViewData.clearUpdatedData();

			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isThemable()
	{
		return isThemable;
	}

	private void setActivityThemable()
	{
		isThemable = true;

		if (data != null && data.getStyleType() == UIGenericViewData.TViewStyle.EVSPopover)
			isThemable = false;
	}

	private CustomGEMGridView mGridView;
	private UIGenericViewData data;
	private CachedViewData cachedViewData;
	private long mViewId;
	private CustomGridAdapter mAdapter;
	private boolean isThemable;

	/**
	 * Shared by all instances; a newer activity with the same view id replaces the older entry,
	 * which is why onDestroy checks identity before removing.
	 */
	static Map<Long, GenericGridActivity> instancesMap = new HashMap<Long, GenericGridActivity>();
}
