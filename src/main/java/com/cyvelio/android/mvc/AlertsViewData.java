/*
 * Holds per-view state for the alerts screen: the view id, its AlertsActivity, and GenericFormData
 * and CachedViewData helpers that exist only after their init methods run. Instances register in a
 * static map by view id. The static release and update callbacks post to the UI handler, look up
 * that map, and then finish the activity or route the update to the form data or the cached list.
 */
package com.cyvelio.android.mvc;

import com.cyvelio.android.app.GEMApplication;

import java.util.HashMap;

public class AlertsViewData {
	/**
	 * This registry is how the static callbacks below find the instance for a view id. A later
	 * registration for the same id replaces the earlier one.
	 */
	private static HashMap<Long, AlertsViewData> mapAlertsData = 
			new HashMap<Long, AlertsViewData>();
	
	private AlertsActivity activity = null;
	private long viewId = 0;
	
	private GenericFormData genericFormData;
	private CachedViewData cachedViewData;
	
	public static void registerAlertsViewData(AlertsViewData alertsViewData) {
		
		if (alertsViewData == null)
			return;
		
		mapAlertsData.put(alertsViewData.getViewId(), alertsViewData); 
	}

	public static void unregisterAlertsViewData(long viewId) {
		mapAlertsData.remove(viewId);
	}

	/**
	 * Reads through the registry rather than the activity field, so it returns null once the id is
	 * unregistered, even if the field is still set.
	 */
	public AlertsActivity getView() {
		AlertsViewData viewData = mapAlertsData.get(viewId);
		if (viewData != null)
			return viewData.activity;
		else
			return null;
	}
	public AlertsViewData(long viewId)
	{
		this.viewId = viewId;
	}
	
	public void initGenericFormData(long viewId) 
	{
		genericFormData = new GenericFormData(viewId);
	}

	public void initCachedViewData(UIGenericViewData uiGenericViewData, boolean keepSize, boolean drawSelectedIndex) 
	{
		cachedViewData = new CachedViewData(uiGenericViewData, keepSize, drawSelectedIndex);
	}
	
	public GenericFormData getGenericFormData() {
		return genericFormData;
	}
	
	public CachedViewData getCachedViewData() {
		return cachedViewData;
	}

	public void setActivity(AlertsActivity activity) {
		this.activity = activity;
	}

	public void _releaseAlertsView()
	{
		if (activity != null) {
			activity.finish();
		}
	}

	public long getViewId() {
		return viewId;
	}

	// -------------------- JNI ---------------------------
	
	private static void releaseAlertsView(final long viewId) {
		// Finishing is posted to the UI handler, so it happens later on the UI thread and does
		// nothing if the id was unregistered in between.
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapAlertsData != null) {
					AlertsViewData viewData = mapAlertsData.get(viewId);
		
					if (viewData != null)
						viewData._releaseAlertsView();
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private static void didUpdateValue(final long viewId, int index, final int groupIndex, final int rowIndex)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mapAlertsData != null)
				{
					AlertsViewData viewData = mapAlertsData.get(viewId);
		
					if (viewData != null)
					{
						viewData.getGenericFormData();
						// The update is forwarded by view id to GenericFormData's static handler,
						// with the row identified by groupIndex and rowIndex.
						GenericFormData.didUpdateValue(viewId, groupIndex, rowIndex);
					}
				}
			}
		});
	}

	@SuppressWarnings("unused")
	private static void didUpdateAllValues(final long viewId, final int viewPosition)
	{
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mapAlertsData != null) {
					AlertsViewData alertsViewData = mapAlertsData.get(viewId);

					if (alertsViewData == null)
						return;
					
					// viewPosition is read as a TViewPosition ordinal, and only VPBottom reloads
					// the cached list. Out-of-range values such as -1 count as not bottom and take
					// the form update path.
					boolean reloadData = (viewPosition >= 0)
							&& (viewPosition < UIGenericViewData.TViewPosition.values().length)
							&& (UIGenericViewData.TViewPosition.values()[viewPosition] == UIGenericViewData.TViewPosition.VPBottom);
					
					if (reloadData)
						alertsViewData.getCachedViewData().reloadData();
					else {
						alertsViewData.getGenericFormData();
						GenericFormData.didUpdateAllValues(viewId);
					}
				}
			}
		});
	}

}
