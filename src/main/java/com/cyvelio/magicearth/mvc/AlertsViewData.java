/*
 * Pairs a view id with its CachedViewData, GenericFormData and AlertsActivity. A static map links
 * each view id to its instance. The static release and update methods post work to the UI handler
 * and look up the view id there, so calls for an unregistered id do nothing. Registering the same
 * id again replaces the earlier entry.
 */
package com.cyvelio.magicearth.mvc;

import com.cyvelio.magicearth.app.R66Application;

import java.util.HashMap;

public class AlertsViewData {

	private CachedViewData cachedViewData;
	private GenericFormData genericFormData;
	private AlertsActivity activity;
	private long viewId;
	/**
	 * Shared by all instances. registerAlertsViewData fills it and unregisterAlertsViewData
	 * empties it, and it is read only inside runnables posted to the UI handler.
	 */
	private static HashMap<Long, AlertsViewData> mapAlertsData = new HashMap<Long, AlertsViewData>();
	
	public AlertsViewData(long viewId) {
		this.viewId = viewId;
	}

	public static void registerAlertsViewData(AlertsViewData alertsViewData){
		if(alertsViewData != null) {
			AlertsViewData.mapAlertsData.put(alertsViewData.getViewId(), alertsViewData);
		}
	}
	
	public static void unregisterAlertsViewData(long viewId){
		AlertsViewData.mapAlertsData.remove(viewId);
	}
	
	public void initGenericFormData(long viewId) {
		genericFormData = new GenericFormData(viewId);
	}
	
	
	public void initCachedViewData(UIGenericViewData genericViewData, boolean hasStatusIValue, boolean isBackgroundViewData) {
		cachedViewData = new CachedViewData(genericViewData, hasStatusIValue, isBackgroundViewData);
	}
	
	public GenericFormData getGenericFormData() {
		return genericFormData;
	}
	
	public CachedViewData getCachedViewData() {
		return cachedViewData;
	}
	
	public void setActivity(AlertsActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Finishes the attached screen; with no activity set it does nothing.
	 */
	public void _releaseAlertsView() {
		if (activity != null){
			activity.finish();
		}
	}
	
	public long getViewId(){
		return viewId;
	}

	private static void releaseAlertsView(final long viewId) {
		// The work is posted so the activity is finished on the UI thread, whatever thread calls
		// this.
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				if (AlertsViewData.mapAlertsData != null) {
					AlertsViewData alertsViewData = AlertsViewData.mapAlertsData.get(viewId);
					if (alertsViewData != null) {
						alertsViewData._releaseAlertsView();
					}
				}
			}
		});
	}
	
	private static void didUpdateValue(final long viewId, final int viewPosition, final int group, final int row) {
		R66Application.getInstance().getUIHandler().post(new Runnable(){
			public void run(){
				if(AlertsViewData.mapAlertsData != null) {
					AlertsViewData alertsViewData = AlertsViewData.mapAlertsData.get(viewId);
					if (alertsViewData != null) {
						GenericFormData genericFormData = alertsViewData.getGenericFormData();
						genericFormData.didUpdateValue(group, row);
					}
				}
			}
		});
	}
	
	private static void didUpdateAllValues(final long viewId, final int viewPosition) {
		R66Application.getInstance().getUIHandler().post(new Runnable(){
			public void run(){
				if(AlertsViewData.mapAlertsData != null) {
					AlertsViewData alertsViewData = AlertsViewData.mapAlertsData.get(viewId);
					if (alertsViewData != null) {
						// viewPosition is read as a TViewPosition ordinal. Only an in-range value
						// naming VPBottom reloads the cached grid data. Any other value, such as
						// -1 or one past the end, takes the form branch and refreshes all form
						// values.
						boolean isBottomView = (viewPosition >= 0 && viewPosition < UIGenericViewData.TViewPosition.values().length &&
								UIGenericViewData.TViewPosition.values()[viewPosition] == UIGenericViewData.TViewPosition.VPBottom ? true : false);
						if(isBottomView) {
							alertsViewData.getCachedViewData().reloadData();
						} else {
							alertsViewData.getGenericFormData();
							GenericFormData.didUpdateAllValues();
						}
					}
				}
			}
		});
	}
	
}
