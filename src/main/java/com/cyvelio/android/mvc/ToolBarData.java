/*
 * Mirrors one native toolbar view on the Java side, keyed by its native view id, as a list of
 * ActionBarItem objects built from per-button engine queries. The static private methods post work
 * to the UI handler, which creates, reloads, refreshes or hides the instance for a view id and
 * then notifies GEMActionBarData. Engine access goes through EngineCall.execute(), which returns
 * the engine result to the caller. A static map holds each instance from construction until
 * notifyCloseView removes it. The public getters answer from the cached items once m_bDataLoaded
 * is set, and otherwise ask the engine directly.
 */
package com.cyvelio.android.mvc;

import android.graphics.Bitmap;

import com.cyvelio.android.actionbar.data.ActionBarItem;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ToolBarData {
	
	/**
	 * Raw placement code from jniGetPlacement; loadItems maps 0 to the UP item position and every
	 * other value to DOWN.
	 */
	private int m_placement;
	private int m_alignment;
	
	private long m_viewId;
	
	/**
	 * One entry per native button, with the list index equal to the button index; loadItems
	 * rebuilds it and didUpdateButton replaces single entries in place.
	 */
	private ArrayList<ActionBarItem> m_items = new ArrayList<ActionBarItem>();
	/**
	 * Set only at the end of a full loadItems pass and cleared at its start; every getter checks
	 * it to choose between the cache and a live engine query.
	 */
	private boolean m_bDataLoaded = false;
	
	/**
	 * Pixel size used both when requesting icon bytes from the engine in loadItem and when
	 * decoding them, so the two must stay equal.
	 */
	private int m_width = UIUtils.IconSizes.actionBarIcon.size;
	private int m_height = UIUtils.IconSizes.actionBarIcon.size;
	/**
	 * Defaults applied to every item; loadItems resets both before each rebuild.
	 */
	private ActionBarItem.ActionBarItemPosition m_itemPos = ActionBarItem.ActionBarItemPosition.DOWN;
	private ActionBarItem.ActionBarItemType m_itemType = ActionBarItem.ActionBarItemType.ACTION;	
	
	/**
	 * Registry of live toolbars by view id; a second constructor call with the same id replaces
	 * the earlier entry, and the static callbacks look instances up here.
	 */
	static HashMap<Long, ToolBarData> toolBarDataInstancesMap = new HashMap<Long, ToolBarData>();
	
	//============================================================================
	
	public ToolBarData(long viewId)
	{
		m_viewId = viewId;
		// Registering in the constructor makes the instance visible to the static callbacks before
		// its items are loaded.
		toolBarDataInstancesMap.put(viewId, this);
	}	
	
	public long getViewId(){
		return m_viewId;
	}
	
	public ActionBarItem getItem(int indexButton){
		// An out-of-range index yields null rather than an exception.
		if(indexButton >= 0 && indexButton < m_items.size())
			return m_items.get(indexButton);
		return null;
	}
	
	//============================================================================
	
	public static ToolBarData getInstance(long viewId) {
		return toolBarDataInstancesMap.get(viewId);
	}
	
	public static int getInstancesCount(){
		// Number of view ids currently registered, i.e. constructed and not yet closed.
		return toolBarDataInstancesMap.size();
	}
	
	//============================================================================	
	
	static private void createView(final long viewId) {
		// Creation, loading and hand-off to GEMActionBarData all run on the UI thread in this
		// order; because execute() returns only after the engine call, the items are filled before
		// createNewToolbarBar reads them.
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				ToolBarData toolBarData = new ToolBarData(viewId);
				toolBarData.loadItems();
				GEMActionBarData.createNewToolbarBar(toolBarData);
			}
		});		
	}
	
	/**
	 * Reads every property of one button from the engine and packs it into a new ActionBarItem;
	 * the caller decides where it goes in m_items. Badge and progress values are fetched only when
	 * the matching flag is set, so items without them keep the item's own defaults.
	 */
	private ActionBarItem loadItem(int indexButton){
		
		String label			 = jniGetButtonLabel(m_viewId, indexButton);
		byte[] icon 			 = jniGetButtonIcon(m_viewId, indexButton, m_width, m_height);
		int imageColor 			 = jniGetButtonImageColor(m_viewId, indexButton);
		Bitmap btnIcon 			 = UIUtils.createBitmap(icon, m_width, m_height);
		boolean isEnabled		 = jniButtonIsEnabled(m_viewId, indexButton);
		boolean hasTitleStyle	 = jniButtonHasTitleStyle(m_viewId, indexButton);
		boolean hasBadgeNumber 	 = jniButtonHasBadgeNumber(m_viewId, indexButton);
		boolean hasProgressValue = jniButtonHasProgressValue(m_viewId, indexButton);
		
		ActionBarItem item = new ActionBarItem(m_itemType, GEMActionBarData.GEMBarType.TOOLBAR, m_itemPos, indexButton,
				label, false, btnIcon, true, true, isEnabled, hasTitleStyle, m_viewId);
		item.setActionBarItemHighlighted(jniButtonIsHighlighted(m_viewId, indexButton));
		item.setHasBadgeNumber(hasBadgeNumber);
		item.setHasProgressBar(hasProgressValue);
		item.setImageColor(imageColor);
		if(hasBadgeNumber){
			Integer badgeNumber = jniGetBadgeNumber(m_viewId, indexButton);
			if(badgeNumber != null)
				item.setBadgeNumber(badgeNumber);
		}
			
		if(hasProgressValue){
			Float progressValue = jniGetProgressValue(m_viewId, indexButton);
			if(progressValue != null)
				item.setProgressBarValue(progressValue);
		}		
		
		return item;	
	}
	
	/**
	 * Rebuilds the whole cache in one engine call. Clearing m_bDataLoaded first makes getters fall
	 * back to the engine while the list is incomplete. Example: placement 0 with 3 buttons gives
	 * items 0..2, all at position UP.
	 */
	private void loadItems() {
		
		new EngineCall<Void>() {

			@Override
			protected Void callEngine() {

				m_bDataLoaded = false;
				m_placement = jniGetPlacement(m_viewId);
				m_alignment = jniGetButtonsAlignment(m_viewId);
				
				//default item placement is bottom
				m_itemPos = ActionBarItem.ActionBarItemPosition.DOWN;
				m_itemType = ActionBarItem.ActionBarItemType.ACTION;
				
				//we support top and bottom for now
				if(m_placement == 0)
					m_itemPos = ActionBarItem.ActionBarItemPosition.UP;
				
				int numButtons = jniGetButtonsCount(m_viewId);
				
				// Clearing before refilling drops stale entries when the count shrinks, e.g. from
				// 5 buttons to 3.
				m_items.clear();
				
				for(int i=0; i<numButtons; i++){
					m_items.add(loadItem(i));
				}
				m_bDataLoaded = true;
				return null;
			}
		}.execute();	
	}
	
	/**
	 * Refreshes only the enabled flag of the existing items from the engine. The button count is
	 * not re-read, so added or removed buttons are not picked up here.
	 */
	private void loadItemsStates() {
		
		new EngineCall<Void>() {

			@Override
			protected Void callEngine() {

				int size = m_items.size();
				for(int i=0; i<size; i++){
					ActionBarItem item = m_items.get(i);
					if(item != null)
						item.setIsEnabled(jniButtonIsEnabled(m_viewId, i));
				}
				return null;
			}
		}.execute();	
	}	
	
	/**
	 * Character i of the string sets item i: '1' enables it and any other character disables it.
	 * Example: "101" with 4 items enables 0 and 2, disables 1 and leaves 3 unchanged; characters
	 * beyond the item count are ignored.
	 */
	private void loadItemsStates(String buttonsStates) {
		
		if(buttonsStates != null && buttonsStates.length() >0){
			
			int size = m_items.size();
			
			for(int i=0; i<size; i++){
				
				if(i < buttonsStates.length()){
					
					boolean bEnabled = (buttonsStates.charAt(i) == '1');
					ActionBarItem item = m_items.get(i);
					
					if(item != null)
						item.setIsEnabled(bEnabled);	
				}
			}
		}
	}	
	
	//============================================================================	
	
	static private void hideToolBar(final long viewId) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				
				// An unknown view id is ignored, and the instance stays registered after hiding.
				GEMLog.debug(ToolBarData.class, "ToolBarData.hideToolBar(): m_viewId = " + viewId);
					
				ToolBarData toolBarData = toolBarDataInstancesMap.get(viewId);
				if(toolBarData != null)
					GEMActionBarData.hideToolBar(toolBarData);
			}
		});		
	}	
	
	static private void didUpdateButton(final long viewId, final int indexButton) {
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				
				final ToolBarData toolBarData = toolBarDataInstancesMap.get(viewId);
				if(toolBarData != null){					
					// Only an in-range index reloads that single item; GEMActionBarData is still
					// told about the update for any index.
					if((indexButton >= 0) && (indexButton < toolBarData.m_items.size())){
						new EngineCall<Void>() {
							
							@Override
							protected Void callEngine() {
								ActionBarItem item = toolBarData.loadItem(indexButton);
								toolBarData.m_items.set(indexButton, item);
								return null;
							}
						}.execute();							
					}			
					GEMActionBarData.getInstance().toolBarButtonUpdated(toolBarData, indexButton);
				}
			}
		});
	}
	
	static private void didUpdateAllButtons(final long viewId) {
		
		// Does a full reload, so a changed button count is reflected, then notifies
		// GEMActionBarData.
		GEMLog.debug(ToolBarData.class, "ToolBarData.didUpdateAllButtons(): m_viewId = " + viewId);
		
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				ToolBarData toolBarData = toolBarDataInstancesMap.get(viewId);
				if(toolBarData != null){
					toolBarData.loadItems();
					GEMActionBarData.getInstance().toolBarAllButtonsUpdated(toolBarData);	
				}
			}
		});		
	}
	
	static private void didUpdateAllButtonsStates(final long viewId, final String buttonsStates) {
		
		GEMLog.debug(ToolBarData.class, "ToolBarData.didUpdateAllButtonsStates(): m_viewId = " + viewId);
		
		GEMApplication.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				ToolBarData toolBarData = toolBarDataInstancesMap.get(viewId);
				if(toolBarData != null){
					
					// A non-empty states string is applied without calling the engine; a null or
					// empty one falls back to querying each button's enabled state.
					if(buttonsStates != null && buttonsStates.length() > 0)
						toolBarData.loadItemsStates(buttonsStates);
					else
						toolBarData.loadItemsStates();
					
					GEMActionBarData.getInstance().toolBarAllButtonsStatesUpdated(toolBarData);	
				}
			}
		});		
	}	
	
	static private void didChangeFilterValue(final long viewId) {
		
		// Only logs; no cached state changes.
		GEMLog.debug(ToolBarData.class, "ToolBarData.didChangeFilterValue(): m_viewId = " + viewId);
	}	
	
	static public void notifyCloseView(final long viewId) {
		
		// Removing the entry first means callbacks already posted for this id find nothing and do
		// nothing. The engine is told about the close afterwards.
		toolBarDataInstancesMap.remove(viewId);
		
		new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(viewId);
				
				return null;
			}
		}.execute();
		
	}	
	
	//============================================================================	
	
	public void didPushButton(final int indexButton, final long viewId){
		
		new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				// Uses the viewId argument, not this instance's m_viewId.
				jniDidPushButton(viewId, indexButton);
				return null;
			}
		}.execute();	
	}
	
	public Integer getButtonsCount(){
		
		// Cached count while loaded; otherwise the engine count, which may differ from
		// m_items.size().
		if(m_bDataLoaded)
			return m_items.size();
		
		return new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return jniGetButtonsCount(m_viewId);
			}
		}.execute();
		
	}
	
	public Bitmap getButtonIcon(final int indexButton){
		
		// Same pattern as every per-button getter below: cache when loaded, in range and non-null,
		// else a direct engine query for that index.
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.getActionBarItemIcon();
		}
		
		// The fallback always uses the default icon size, not m_width/m_height.
		final int width  = UIUtils.IconSizes.actionBarIcon.size;
		final int height = UIUtils.IconSizes.actionBarIcon.size;
		
		return UIUtils.createBitmap(new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetButtonIcon(m_viewId, indexButton, width, height);
			}
		}.execute(), width, height);
	}
	
	public int getButtonImageColor(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.getImageColor();
		}
		
		return new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetButtonImageColor(m_viewId, indexButton);
			}
		}.execute();
	}	
	
	public String getButtonLabel(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.getActionBarItemLabel();
		}
		
		return new EngineCall<String>() {

			@Override
			protected String callEngine() {
				return jniGetButtonLabel(m_viewId, indexButton);
			}
		}.execute();
	}
	
	public boolean buttonIsHighlighted(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.isActionBarItemHighlighted();
		}		
		
		return new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return jniButtonIsHighlighted(m_viewId, indexButton);
			}
		}.execute();		
	}
	
	public boolean buttonHasTitleStyle(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.hasTitleStyle();
		}		
		
		return new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return jniButtonHasTitleStyle(m_viewId, indexButton);
			}
		}.execute();
	}
	
	public boolean buttonHasBadgeNumber(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.hasBadgeNumber();
		}		
		
		return new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return jniButtonHasBadgeNumber(m_viewId, indexButton);
			}
		}.execute();
	}
	
	public boolean buttonHasProgressValue(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.hasProgressBar();
		}		
		
		return new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return jniButtonHasProgressValue(m_viewId, indexButton);
			}
		}.execute();
	}
	
	public int getPlacement() {
		
		if(m_bDataLoaded)
			return m_placement;
		
		// Before the first load completes, placement comes straight from the engine.
		return new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return jniGetPlacement(m_viewId);
			}
		}.execute();
	}
	
	public int getButtonsAlignment() {
		
		if(m_bDataLoaded)
			return m_alignment;		
		
		return new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return jniGetButtonsAlignment(m_viewId);
			}
		}.execute();
	}
	
	public boolean buttonIsEnabled(final int indexButton) {
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return item.isActionBarItemEnabled();
		}		
		
		return new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return jniButtonIsEnabled(m_viewId, indexButton);
			}
		}.execute();		
	}
	
	/**
	 * The cached path returns the item's badge number even when the item's badge flag is false.
	 */
	public Integer getBadgeNumber(final int indexButton){
		
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return new Integer(item.getBadgeNumber());
		}		
		
		return new EngineCall<Integer>() {

			@Override
			protected Integer callEngine() {
				return jniGetBadgeNumber(m_viewId, indexButton);
			}
		}.execute();
	}
	
	public Float getProgressValue(final int indexButton){
		
		// The cached path returns the item's stored progress value whether or not the item has a
		// progress bar.
		if(m_bDataLoaded && (indexButton >= 0) && (indexButton < m_items.size())){
			ActionBarItem item = m_items.get(indexButton);
			if(item != null)
				return new Float(item.getProgressBarValue());
		}		
		
		return new EngineCall<Float>() {

			@Override
			protected Float callEngine() {
				return jniGetProgressValue(m_viewId, indexButton);
			}
		}.execute();
	}
	
	//============================================================================	
	
	public static native void jniDidPushButton(long viewId, int indexButton);

	/**
	 * Native queries keyed by view id and, where given, button index; the Java side calls them
	 * only through EngineCall.
	 */
	public static native int jniGetButtonsCount(long viewId);

	public static native byte[] jniGetButtonIcon(long viewId, int indexButton,
			int width, int height);
	
	public static native int jniGetButtonImageColor(long viewId, int indexButton);

	public static native String jniGetButtonLabel(long viewId, int indexButton);

	public static native boolean jniButtonIsHighlighted(long viewId, int indexButton);

	public static native boolean jniButtonHasTitleStyle(long viewId, int indexButton);
	
	public static native boolean jniButtonHasBadgeNumber(long viewId, int indexButton);
	
	public static native boolean jniButtonHasProgressValue(long viewId, int indexButton);
	
	public static native int jniGetPlacement(long viewId);
	
	public static native int jniGetButtonsAlignment(long viewId);	
	
	public static native boolean jniButtonIsEnabled(long viewId, int indexButton);	
	
	public static native int jniGetBadgeNumber(long viewId, int indexButton);	
	
	public static native float jniGetProgressValue(long viewId, int indexButton);	
	
	public static native void jniNotifyCloseView(long viewId);	
	
}
