package com.cyvelio.android.actionbar.data;

import android.graphics.Bitmap;

import com.cyvelio.android.actionbar.data.ActionBarItem.ActionBarItemPosition;
import com.cyvelio.android.actionbar.data.ActionBarItem.ActionBarItemType;
import com.cyvelio.android.logging.R66Log;
import com.cyvelio.android.mvc.SearchBarData;
import com.cyvelio.android.mvc.ToolBarData;

import java.util.ArrayList;

/**
 * 
 * Data class for the Action Bar
 * 
 */
public class R66ActionBarData implements R66ActionBarListener
{
	public static final String TAG = "R66ActionBar";

	/**
	 * Created lazily by getInstance and by the create methods. destroy() clears it but does not
	 * set it back to null.
	 */
	public static R66ActionBarData instance = null;

	public static final String ACTION_BAR_STATE = "r66.actionbar.state";
	
	public static boolean defaultActionBar = false;

	//
	// enum used to defined the type of the action bar
	//
	public enum R66ActionBarType
	{
		SPLIT, // Split action bar
		STANDARD // Standard action bar
	}

	public enum R66BarType
	{
		SEARCH, TOOLBAR
	}

	//
	// enum used to defined the type of navigation in the action bar
	//
	public enum R66ActionBarNavigationType
	{
		LIST, // Navigation using list (i.e. drop-down list at center)
		STANDARD
		// Standard navigation (back and home buttons)
	}

	//
	// enum used to defined the alignment for the action bar items
	//
	public enum R66ActionBarItemsAlignment
	{
		ELeft, // Left alignment
		ERight, // Right alignment
		EJustify // Justify alignment
	}

	// flag used to force the action bar to be set
	public static boolean forceActionBar = true;
	
	// The type of action bar
	private R66ActionBarType mActionBarType;

	// The type of navigation of the action bar
	private R66ActionBarNavigationType mActionBarNavigationType;

	// The top alignment of the items in the action bar
	private R66ActionBarItemsAlignment mTopActionBarItemsAlignment;

	// The bottom alignment of the items in the action bar
	private R66ActionBarItemsAlignment mBottomActionBarItemsAlignment;
	
	// The action bar elements
	private ArrayList<ActionBarItem> mActionBarItems;

	// The enable flag for the action bar. If it is set to false the action bar is hidden
	private boolean mActionBarEnabled;

	// In this mode the action bar is always visible
	private boolean mActionBarOverlayMode;

	// Home button enable/disable
	private boolean mActionBarHomeEnabled;

	// Use 'home' button as Up enable/disable
	private boolean mActionBarHomeAsUpEnabled;

	// Title enable/disable in the action bar
	private boolean mActionBarTitleEnabled;

	// Partially transparent action bar
	private boolean mActionBarPartialTransparent;

	// The flag suggesting if the action bar has center button for changing the
	// data in the actionbar
	private boolean mActionBarHasCenterSwitchAction;

	// The number of actions associated with the center button. Looks like this
	// is used only to identify if the center button exists or not.
	private int mActionBarCenterActionsCount;

	// The current selected navigation list item
	private int listNavigationSelectedItem;

	//
	// interface used to receive updates from the action bar
	//
	public interface OnUpdateActionBarListener
	{
		// Called to reset to default the action bar
		void onActionBarResetDisplayOptions();

		// The action bar NAVIGATION type has been changed
		void onActionBarNavigationTypeChanged();

		// An action bar item has been updated
		void onActionBarActionUpdated(ActionBarItem actionBarItem, int viewId);

		// The progress bar of an action bar item has been updated
		void onActionBarProgressUpdated(ActionBarItem actionBarSearchItem);

		// The action bar items have been updated
		void onActionBarUpdated();
		
		// Called when the filter icon has been updated
		void onFilterIconUpdated(ActionBarItem actionBarSearchItem, int viewId);

		// The state of an action bar item has been updated
		void onActionBarActionStateUpdated(ActionBarItem actionBarItem, int viewId);

		// Called on switch action bar on/off
		void onActionBarEnableStateChanged(boolean enabled);

		// The action bar navigation items have been changed
		void onActionBarNavigationItemsChanged(boolean showDropDown);
	}

	/**
	 * Stays null until the first listener registers; every notification loop checks for null
	 * first.
	 */
	private static ArrayList<OnUpdateActionBarListener> updateActionBarListener = null;

	//
	// Static method used to create the instance of the class and initialize it
	// with the search bar elements
	// 
	public static void createNewSearchBar(SearchBarData searchBarData)
	{
		if ( searchBarData == null )
			return;

		R66Log.debug(R66ActionBarData.class, 
				"R66ActionBarData.createNewSearchBar(): id = " + searchBarData.getViewId());

		// create the instance if it does not exist
		if ( instance == null )
			instance = new R66ActionBarData();
		
		// deactivate the navigation bar title
		instance.setActionBarTitleEnabled(false);

		// This replaces all current items, closing any toolbar or earlier search bar that owned
		// them. No listener is notified in this method.
		instance.addSearchBarItems(searchBarData);

		// forceActionBar is true unless changed elsewhere, so by default creating a bar also turns
		// the action bar on.
		if ( forceActionBar )
			instance.setActionBarEnabled(true);
	}

	// 
	// Static method used to create the instance of the class and initialize it
	// with the toolbar elements
	// 
	public static void createNewToolbarBar(ToolBarData toolBarData)
	{
		if ( toolBarData == null )
			return;

		R66Log.debug(R66ActionBarData.class, 
				"R66ActionBarData.createNewToolbarBar(): id = " + toolBarData.getViewId());

		// create the instance if it does not exist
		if ( instance == null )
			instance = new R66ActionBarData();

		// deactivate the navigation bar title
		instance.setActionBarTitleEnabled(false);

		// update the action bar items with all buttons for the toolbar
		instance.addToolBarItems(toolBarData);

		if ( forceActionBar )
			instance.setActionBarEnabled(true);
		
		// Notify the action bar listeners to update the action bar
		if ( updateActionBarListener != null )
		{
			// Null entries in the listener list are skipped; each listener is told once per call.
			for ( int i = 0; i < updateActionBarListener.size(); i++ )
			{
				if ( updateActionBarListener.get(i) != null )
					updateActionBarListener.get(i).onActionBarUpdated();
			}
		}
	}

	//
	// Static method used to hide the search bar
	// 
	public static void hideSearchBar(SearchBarData searchBarData)
	{
		if ( instance != null && searchBarData != null )
		{
			R66Log.debug(R66ActionBarData.class, 
					"R66ActionBarData.hideSearchBar(): id = " + searchBarData.getViewId());

			// The bar is disabled before the search items are removed and the search bar is told
			// to close.
			instance.setActionBarEnabled(false);

			// destroy the search bar and notify it to close
			destroySearchBar(searchBarData);

			// notify the action bar listeners
			if ( updateActionBarListener != null )
			{
				for ( int i = 0; i < updateActionBarListener.size(); i++ )
				{
					if ( updateActionBarListener.get(i) != null )
						updateActionBarListener.get(i).onActionBarUpdated();
				}
			}
		}
	}

	//
	// Static method used to hide the toolbar
	// 
	public static void hideToolBar(ToolBarData toolBarData)
	{
		if ( toolBarData == null || instance == null )
			return;

		R66Log.debug(R66ActionBarData.class, 
				"R66ActionBarData.hideToolBar(): id = " + toolBarData.getViewId());

		// placement 0 means the bar is placed up
		if ( toolBarData.getPlacement() == 0 )
		{
			instance.setActionBarEnabled(false);
		}

		// remove toolbar actions from action bar items
		instance.removeActionBarData(toolBarData.getViewId());

		// notify the toolbar to close
		ToolBarData.notifyCloseView(toolBarData.getViewId());

		// notify the action bar listeners
		if ( updateActionBarListener != null )
		{
			for ( int i = 0; i < updateActionBarListener.size(); i++ )
			{
				if ( updateActionBarListener.get(i) != null )
					updateActionBarListener.get(i).onActionBarUpdated();
			}
		}
	}

	//
	// Static method used to destroy the search bar
	// 
	private static void destroySearchBar(SearchBarData searchBarData)
	{
		R66Log.debug(R66ActionBarData.class, 
			"R66ActionBarData.destroySearchBar(): destroy search bar");

		if ( instance != null && searchBarData != null )
		{
			// remove search bar actions from action bar items
			instance.removeActionBarData(searchBarData.getViewId());

			// notify the search bar to close
			SearchBarData.notifyCloseView(searchBarData.getViewId());
		}
	}

	//
	// Returns the instance of the class, creating it if it does not exist
	//
	public static R66ActionBarData getInstance()
	{
		// Created on first use with the defaults from the no-argument constructor.
		if ( instance == null )
			instance = new R66ActionBarData();

		return instance;
	}

	//
	// Constructors for the class
	//
	public R66ActionBarData()
	{
		// Defaults: split bar, standard navigation, right-aligned top and bottom, bar enabled,
		// overlay on, home on, home-as-up off, title on, partially transparent. The center-switch
		// flag starts false and its count starts at 0.
		this.mActionBarType = R66ActionBarType.SPLIT;
		this.mActionBarNavigationType = R66ActionBarNavigationType.STANDARD;
		this.mTopActionBarItemsAlignment = R66ActionBarItemsAlignment.ERight;
		this.mBottomActionBarItemsAlignment = R66ActionBarItemsAlignment.ERight;
		this.mActionBarEnabled = true;
		this.mActionBarOverlayMode = true;
		this.mActionBarHomeEnabled = true;
		this.mActionBarHomeAsUpEnabled = false;
		this.mActionBarTitleEnabled = true;
		this.mActionBarPartialTransparent = true;
		this.listNavigationSelectedItem = 0;
	}

	public R66ActionBarData(R66ActionBarType actionBarType, R66ActionBarNavigationType actionNavigationType,
			R66ActionBarItemsAlignment actionBarItemsAlignment, boolean enabled, 
			boolean overlayMode, boolean homeEnabled, boolean homeAsUpEnabled,
			boolean titleEnabled, boolean partialTransparent)
	{
		this.mActionBarType = actionBarType;
		this.mActionBarNavigationType = actionNavigationType;
		// A single alignment argument is used for both the top and the bottom part.
		this.mTopActionBarItemsAlignment = actionBarItemsAlignment;
		this.mBottomActionBarItemsAlignment = actionBarItemsAlignment;
		this.mActionBarEnabled = enabled;
		this.mActionBarOverlayMode = overlayMode;
		this.mActionBarHomeEnabled = homeEnabled;
		this.mActionBarHomeAsUpEnabled = homeAsUpEnabled;
		this.mActionBarTitleEnabled = titleEnabled;
		this.mActionBarPartialTransparent = partialTransparent;
		this.listNavigationSelectedItem = 0;
	}

	//
	// Returns the type of action bar (SPLIT or STANDARD)
	// 
	public R66ActionBarType getR66ActionBarType()
	{
		return mActionBarType;
	}

	//
	// Sets the type of action bar (SPLIT or STANDARD)
	// 
	public void setR66ActionBarType(R66ActionBarType actionBarType)
	{
		this.mActionBarType = actionBarType;
	}

	//
	// Returns the type of navigation in the action bar (LIST or STANDARD)
	// 
	public R66ActionBarNavigationType getR66ActionBarNavigationType()
	{
		return mActionBarNavigationType;
	}

	//
	// Sets the type of navigation (LIST or STANDARD) in the action bar 
	// 
	public void setR66ActionBarNavigationType(R66ActionBarNavigationType navigationType)
	{
		this.mActionBarNavigationType = navigationType;
	}

	//
	// Returns the alignment of the top (true) or bottom (false) part of the 
	// action bar
	//
	public R66ActionBarItemsAlignment getR66ActionBarItemsAlignment(boolean topAlignment)
	{
		if ( topAlignment )
			return mTopActionBarItemsAlignment;
		else
			return mBottomActionBarItemsAlignment;
	}

	//
	// Sets the alignment of the top (true) or bottom (false) part of the
	// action bar
	// 
	public void setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment actionBarItemsAlignment, boolean topAlignment)
	{
		if ( topAlignment )
			this.mTopActionBarItemsAlignment = actionBarItemsAlignment;
		else
			mBottomActionBarItemsAlignment = actionBarItemsAlignment;
	}

	//
	// Returns true if the action bar is enabled
	// 
	public boolean isActionBarEnabled()
	{
		return this.mActionBarEnabled;
	}

	//
	// Sets the enable state of the action bar
	// 
	public void setActionBarEnabled(boolean enable)
	{
		this.mActionBarEnabled = enable;
	}

	//
	// Returns true if the action bar title is enabled
	// 
	public boolean isActionBarTitleEnabled()
	{
		return this.mActionBarTitleEnabled;
	}

	//
	// Sets the enable state of the action bar title
	// 
	public void setActionBarTitleEnabled(boolean enable)
	{
		this.mActionBarTitleEnabled = enable;
	}

	//
	// Returns true if the action bar home is enabled
	// 
	public boolean isActionBarHomeEnabled()
	{
		return this.mActionBarHomeEnabled;
	}

	//
	// Sets the enable state of the action bar home
	// 
	public void setActionBarHomeEnabled(boolean enable)
	{
		this.mActionBarHomeEnabled = enable;
	}

	//
	// Returns true if the action bar 'Home as Up' is enabled
	// 
	public boolean isActionBarHomeAsUpEnabled()
	{
		return this.mActionBarHomeAsUpEnabled;
	}

	//
	// Sets the enable state of the action bar 'Home as Up' 
	// 
	public void setActionBarHomeAsUpEnabled(boolean enable)
	{
		this.mActionBarHomeAsUpEnabled = enable;
	}

	//
	// Return true if the action bar is in 'Overlay mode'.
	//
	public boolean isActionBarInOverlayMode()
	{
		return this.mActionBarOverlayMode;
	}

	//
	// Set the action bar in 'Overlay mode'.
	// In this mode the action bar is always visible. 
	//
	public void setActionBarOverlayMode(boolean overlayEnable)
	{
		this.mActionBarOverlayMode = overlayEnable;
	}

	//
	// Returns true if the action bar has transparent part activated.
	// 
	public boolean isActionBarPartialTransparent()
	{
		return this.mActionBarPartialTransparent;
	}

	//
	// Sets the flag that activate/deactivate the transparency of the action bar
	// toolbar  
	// 
	public void setActionBarPartialTransparent(boolean transparent)
	{
		this.mActionBarPartialTransparent = transparent;
	}

	//
	// Returns true if the action bar has center button
	// 
	public boolean actionBarHasCenterSwitchAction()
	{
		return this.mActionBarHasCenterSwitchAction;
	}

	//
	// Sets the flag that suggest if the action bar has center button 
	// Looks like this is used only to identify if there is or not center button. 
	// 
	public void setActionBarHasCenterSwitchAction(boolean center)
	{
		this.mActionBarHasCenterSwitchAction = center;
	}

	//
	// Returns the number of actions for the center button 
	// 
	public int getActionBarCenterActionsCount()
	{
		return this.mActionBarCenterActionsCount;
	}

	//
	// Set the number of center actions. Looks like this is used only to identify 
	// if there is or not center button. 
	// 
	public void setActionBarCenterActionsCount(int centerActionsCount)
	{
		this.mActionBarCenterActionsCount = centerActionsCount;
	}

	//
	// Add a new action bar item to the action bar items list 
	// 
	public void addActionBarItem(ActionBarItem actionBarItem)
	{
		// The list is created lazily; a null item is stored as given.
		if ( mActionBarItems == null )
			mActionBarItems = new ArrayList<ActionBarItem>();

		mActionBarItems.add(actionBarItem);
	}

	//
	// Get the action bar navigation selected item 
	// 
	public int getListNavigationSelectedItem()
	{
		return this.listNavigationSelectedItem;
	}

	//
	// Set the action bar navigation selected item 
	// 
	public void setListNavigationSelectedItem(int listNavigationSelectedItem)
	{
		this.listNavigationSelectedItem = listNavigationSelectedItem;
	}

	//
	// Remove all items from the action bar items array list  
	// 
	public void removeAllActionBarItems()
	{
		// A close is sent only when an item's view id differs from the last id already closed for
		// that bar type. A view whose items sit next to each other is closed once. The same view
		// id appearing again after another id of that type is closed a second time.
		long searchViewId = -1;
		long toolBarViewId = -1;
		
		if ( mActionBarItems != null )
		{
			for ( int i = 0; i < mActionBarItems.size(); i++ )
			{
				ActionBarItem actionBarItem = mActionBarItems.get(i);
				
				if ( actionBarItem != null )
				{
					if ( actionBarItem.getActionBarItemBarType() == R66BarType.SEARCH &&
						 actionBarItem.getViewId() != searchViewId )
					{
						searchViewId = actionBarItem.getViewId();
						SearchBarData.notifyCloseView(searchViewId);
					}
					else if ( actionBarItem.getActionBarItemBarType() == R66BarType.TOOLBAR &&
						 	  actionBarItem.getViewId() != toolBarViewId )
					{
						toolBarViewId = actionBarItem.getViewId();
						ToolBarData.notifyCloseView(toolBarViewId);
					}
				}
			}

			// The list is cleared only after the loop, so every item is still readable while the
			// close notifications go out.
			mActionBarItems.clear();
		}
	}

	//
	// Returns true if the action bar has items for search or filtering
	// 
	public boolean isActionBarSearchEnabled()
	{
		for ( int index = 0; index < getActionBarItemsCount(); index++ )
		{
			if ( getActionBarItem(index).getActionBarItemType() == ActionBarItemType.SEARCH )
				return true;
		}
		
		return false;
	}

	//
	// Returns true if the action bar is collapsed
	// 
	public boolean isActionBarSearchCollapsed()
	{
		// True as soon as any SEARCH item reports itself collapsed, even if other SEARCH items are
		// expanded.
		for ( int index = 0; index < getActionBarItemsCount(); index++ )
		{
			if ( getActionBarItem(index).getActionBarItemType() == ActionBarItemType.SEARCH )
				if ( getActionBarItem(index).isActionBarItemCollapsed() )
					return true;
		}
		return false;
	}

	//
	// Returns true if the bottom part of the action bar is visible
	// 
	public boolean isActionBarBottomVisible()
	{
		// Only ACTION items placed DOWN make the bottom part visible; other item types at the
		// bottom do not count.
		return (getActionBarActionDownItemsCount() > 0 );
	}

	//
	// Returns the action bar item at the index i
	// 
	public ActionBarItem getActionBarItem(int index)
	{
		// An out-of-range index or an empty list gives null instead of an exception.
		if ( this.mActionBarItems != null && index >= 0 && index < getActionBarItemsCount() )
			return this.mActionBarItems.get(index);

		return null;
	}

	//
	// Returns the action bar item at the index i that is of type ACTION, i.e.
	// the buttons
	// 
	public ActionBarItem getActionBarActionItem(int index)
	{
		if ( this.mActionBarItems != null && index >= 0 && index < getActionBarActionItemsCount() )
		{
			// Starting at -1 makes the first matching item index 0. Because index is checked
			// against the filtered count, the loop always finds a match. For items [SEARCH,
			// ACTION, NAVIGATION, ACTION], index 1 returns the item at list position 3.
			int buttonIndex = -1;

			for ( int i = 0; i < getActionBarItemsCount(); i++ )
			{
				if (getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION) 
				{
					buttonIndex++;
					if ( buttonIndex == index )
						return getActionBarItem(i);
				}
			}
		}
		else
		{
			return null;
		}

		return null;
	}

	//
	// Returns the action bar item at the index i that is of type ACTION and is
	// UP in the action bar. UP means that the button is at the right part of
	// the action bar
	// 
	public ActionBarItem getActionBarActionUpItem(int index)
	{
		// UP and UP_LEFT both count as top items, so indexes here cover left and right top buttons
		// together.
		if ( this.mActionBarItems != null && index >= 0 && index < getActionBarActionUpItemsCount() )
		{
			int buttonIndex = -1;

			for ( int i = 0; i < getActionBarItemsCount(); i++ )
			{
				if ( getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION &&
				    (getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP ||
				     getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT))
				{
					buttonIndex++;
					if ( buttonIndex == index )
						return getActionBarItem(i);
				}
			}
		}
		else
		{
			return null;
		}

		return null;
	}

	//
	// Return the action bar item at the index i that is of type ACTION and is
	// DOWN in the action bar. DOWN means that the button is at the bottom part
	// of the action bar
	// 
	public ActionBarItem getActionBarActionDownItem(int index)
	{
		// Only DOWN items are counted; indexing works as in getActionBarActionItem.
		if ( this.mActionBarItems != null && index >= 0 && index < getActionBarActionDownItemsCount() )
		{
			int buttonIndex = -1;

			for ( int i = 0; i < getActionBarItemsCount(); i++ )
			{
				if ( getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION &&
					 getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.DOWN )
				{
					buttonIndex++;
					if ( buttonIndex == index )
						return getActionBarItem(i);
				}
			}
		}
		else
		{
			return null;
		}

		return null;
	}

	public ActionBarItem getActionSearchItem()
	{
		// Returns the first SEARCH item; later SEARCH items are not reachable through this method.
		if ( this.mActionBarItems != null && isActionBarSearchEnabled() )
		{
			for ( int i = 0; i < getActionBarItemsCount(); i++ )
			{
				if ( getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH )
					return getActionBarItem(i);
			}
		}
		else
		{
			return null;
		}

		return null;
	}

	//
	// Returns the action bar button that is of type TOOLBAR and has the id and 
	// placement specified by the parameters
	// 
	private ActionBarItem getToolBarActionById(ToolBarData toolBarData, int actionId)
	{
		// actionId is bounded by the total item count, not by the number of toolbar buttons. With
		// 3 items in the bar, actionId 3 returns null even if the toolbar defines such a button.
		if ( toolBarData == null || 
			 this.mActionBarItems == null || 
			 actionId < 0 || 
			 actionId >= getActionBarItemsCount() )
		{
			return null;
		}

		// placement 0 means the bar is placed up
		ActionBarItemPosition itemPosition = ActionBarItemPosition.UP;
		if ( toolBarData.getPlacement() != 0 )
			itemPosition = ActionBarItemPosition.DOWN;

		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			ActionBarItem tempActionBarItem = getActionBarItem(i);

			if (tempActionBarItem != null && 
				tempActionBarItem.getActionBarItemType() == ActionBarItemType.ACTION &&
				tempActionBarItem.getActionBatItemPosition() == itemPosition &&
				tempActionBarItem.getActionBarItemBarType() == R66BarType.TOOLBAR &&
				tempActionBarItem.getActionBarItemId() == actionId )
			{
				return tempActionBarItem;
			}
		}

		return null;
	}

	//
	// Find the search bar left item of type SEARCH and placed at the left part 
	// of the action bar
	// 
	ActionBarItem getSearchBarLeftItem()
	{
		// Only top ACTION items are scanned. The first one belonging to the search bar and placed
		// UP_LEFT is returned.
		int count = getActionBarActionUpItemsCount();
		
		for ( int i = 0; i < count; i++ )
		{
			ActionBarItem searchBarItem = getActionBarActionUpItem(i);
			if ( searchBarItem != null && 
				 searchBarItem.getActionBarItemBarType() == R66BarType.SEARCH &&
				 searchBarItem.getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT )
			{
				return searchBarItem;
			}
		}

		return null;
	}

	//
	// Find the search bar right item of type SEARCH and placed at the right 
	// part of the action bar
	// 
	ActionBarItem getSearchBarRightItem()
	{
		// The first top ACTION item belonging to the search bar and placed exactly UP is returned;
		// UP_LEFT items are skipped.
		int count = getActionBarActionUpItemsCount();

		for ( int i = 0; i < count; i++ )
		{
			ActionBarItem searchBarItem = getActionBarActionUpItem(i);
			if ( searchBarItem != null && 
				 searchBarItem.getActionBarItemBarType() == R66BarType.SEARCH &&
				 searchBarItem.getActionBatItemPosition() == ActionBarItemPosition.UP )
			{
				return searchBarItem;
			}
		}
		return null;
	}

	//
	// Returns the action bar items count
	// 
	public int getActionBarItemsCount()
	{
		if ( this.mActionBarItems == null )
			return 0;
		else
			return this.mActionBarItems.size();
	}

	//
	// Returns the count of action bar items that are of type ACTION
	// 
	public int getActionBarActionItemsCount()
	{
		int actionBarItemsCount = 0;

		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			if ( getActionBarItem(i) != null && 
				 getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION )
			{
				actionBarItemsCount++;
			}
		}

		return actionBarItemsCount;
	}

	//
	// Returns the count of action bar items that are of type ACTION and placed 
	// at the top part of the action bar
	// 
	public int getActionBarActionUpItemsCount()
	{
		int actionBarItemsCount = 0;

		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			if ( getActionBarItem(i) != null && 
				 getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION && 
				(getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP ||
				 getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT))
			{
				actionBarItemsCount++;
			}
		}

		return actionBarItemsCount;
	}

	//
	// Returns the count of action bar items that are of type ACTION and placed 
	// at the top left part of the action bar
	// 
	public int getActionBarActionUpLeftItemsCount()
	{
		int actionBarItemsCount = 0;

		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			if ( getActionBarItem(i) != null && 
				 getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION && 
				 getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT )
			{
				actionBarItemsCount++;
			}
		}

		return actionBarItemsCount;
	}

	//
	// Returns the count of action bar items that are of type ACTION and placed 
	// at the bottom part of the action bar
	// 
	public int getActionBarActionDownItemsCount()
	{
		int actionBarItemsCount = 0;

		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			if ( getActionBarItem(i) != null && 
				 getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION && 
				 getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.DOWN )
			{
				actionBarItemsCount++;
			}
		}

		return actionBarItemsCount;
	}

	//
	// Returns the count of action bar items that are of type NAVIGATION
	//
	public int getActionBarNavigationItemsCount()
	{
		int count = 0;

		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			if ( getActionBarItem(i) != null && 
				 getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.NAVIGATION )
			{
				count++;
			}
		}

		return count;
	}

	//
	// Returns the navigation array list
	//
	public ArrayList<ActionBarItem> getActionBarNavigationItems()
	{
		// With no navigation items this returns null, not an empty list. The returned list is new,
		// so changing it does not change the bar.
		if ( mActionBarItems == null || getActionBarNavigationItemsCount() == 0 )
			return null;
		
		ArrayList<ActionBarItem> list = new ArrayList<ActionBarItem>();
		
		for ( int i = 0; i < getActionBarItemsCount(); i++ ) 
		{
			if ( mActionBarItems.get(i).getActionBarItemType() == ActionBarItemType.NAVIGATION )
			{
				list.add(mActionBarItems.get(i));
			}
		}
		
		return list;
	}

	//
	// Remove the action bar items that have viewId as ID
	// 
	private void removeActionBarData(long viewId)
	{
		// Removing shifts later items down by one, so i is stepped back after each removal to
		// re-check the slot that now holds the next item. Every item whose view id matches is
		// removed, wherever it sits in the list.
		for ( int i = 0; i < getActionBarItemsCount(); i++ )
		{
			if ( getActionBarItem(i).getViewId() == viewId )
			{
				this.mActionBarItems.remove(i);
				i--;
			}
		}
	}

	//
	// add search bar items to the action bar items
	//
	public void addSearchBarItems(SearchBarData searchBar)
	{
		R66Log.debug(this, "R66ActionBarData." + "addSearchBarItems()");

		if ( searchBar == null )
			return;

		// Hide the 'Home as Up'
		this.setActionBarHomeAsUpEnabled(false);

		// Clearing first sends close notifications to any search bar or toolbar whose items are
		// still in the bar, so only this search bar's items remain.
		this.removeAllActionBarItems();

		// add the items to the actions bar (top bar)
		this.setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment.ERight, true);
		// Items are added in the order search, right, left. Lookups that take the first match
		// depend on this order.
		this.addActionBarItem(searchBar.getSearchItem());
		this.addActionBarItem(searchBar.getRightItem());
		this.addActionBarItem(searchBar.getLeftItem());
	}

	//
	// Update the title or hint for the Action bar search item
	//
	public void updateSearchBarActionSearch(SearchBarData searchBarData)
	{
		if ( searchBarData == null )
			return;

		// get the search item from the action bar. This is the text box
		ActionBarItem actionBarSearchItem = searchBarData.getSearchItem();

		if ( actionBarSearchItem != null )
		{
			// show the 'filter' text in the text box
			String filterLabel = searchBarData.getFilterValue();
			boolean asHint = false;

			// A null or empty filter value shows the hint instead, and the label is flagged as a
			// hint so it can be displayed differently.
			if ( filterLabel == null || filterLabel.length() <= 0 )
			{
				// show the 'filter' hint in the text box
				filterLabel = searchBarData.getFilterHint();
				asHint = true;
			}

			// set the text/hint
			actionBarSearchItem.setActionBarItemLabel(filterLabel);
			actionBarSearchItem.setActionBarItemLabelAsHint(asHint);

			if ( updateActionBarListener != null )
			{
				for ( int i = 0; i < updateActionBarListener.size(); i++ )
				{
					if ( updateActionBarListener.get(i) != null )
						// Notify the listeners that the filter has been updated
						updateActionBarListener
							.get(i)
							.onActionBarActionUpdated(actionBarSearchItem, 
									actionBarSearchItem.getActionBarItemId());
				}
			}
		}
	}
	
	/**
	 * Only listeners are notified; the search item itself is not changed here.
	 */
	public void didUpdateFilterIcon(SearchBarData searchBarData)
	{
		if ( searchBarData == null )
			return;
		
		ActionBarItem actionBarSearchItem = searchBarData.getSearchItem();
		
		if ( actionBarSearchItem != null && updateActionBarListener != null )
			for ( int i = 0; i < updateActionBarListener.size(); i++ )
			{
				if ( updateActionBarListener.get(i) != null )
					updateActionBarListener.get(i).onFilterIconUpdated(
						actionBarSearchItem, actionBarSearchItem.getActionBarItemId());
			}
	}

	// 
	// add the toolbar items to the action bar for the just created toolbar
	// 
	private void addToolBarItems(ToolBarData toolBarData)
	{
		if ( toolBarData == null )
			return;

		// the placement of the bar UP (0) / DOWN
		int barPlacement = toolBarData.getPlacement();

		// if the button alignment is EJustify use the justify alignment
		if ( toolBarData.getButtonsAlignment() == R66ActionBarItemsAlignment.EJustify.ordinal() )
		{
			// set the Justify Action bar items alignment 
			this.setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment.EJustify,
				barPlacement == 0);

			// hide home button
			this.setActionBarHomeEnabled(false);
		}
		else
		{
			// set the right Action bar items alignment
			this.setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment.ERight, 
											   barPlacement == 0);
			
			// show home button
			this.setActionBarHomeEnabled(true);

			// we need home as UP for the actions from the toolbar
			this.setActionBarHomeAsUpEnabled(true);
		}

		//
		// Initialize the action bar navigation if the toolbar is up
		//
		if ( barPlacement == 0 )
		{
			// remove all items from the action bar 
			this.removeAllActionBarItems();
			
			ActionBarItemPosition actionBarItemPosition = ActionBarItemPosition.UP;
			ActionBarItemType actionBarItemType = ActionBarItemType.ACTION;
			
			// the default navigation for the toolbar is STANDARD (i.e. back and home buttons)
			this.setR66ActionBarNavigationType(R66ActionBarNavigationType.STANDARD);
		}

		//
		// Populate ActionBar with the items from the toolbar
		//
		int buttonsCount = toolBarData.getButtonsCount();
		
		for ( int i = 0; i < buttonsCount; i++ )
		{
			// Retrieve the Toolbar Action Bar item
			ActionBarItem toolBarButton = toolBarData.getItem(i);
			// Null buttons are skipped, so the number of items added can be smaller than
			// buttonsCount.
			if ( toolBarButton == null )
				continue;
			
			// Add the ActionBarItem instance to the action bar items
			this.addActionBarItem(toolBarButton);
		}
	}

	//
	// Update all actions bar items for the same toolbar.
	//
	public void toolBarAllButtonsUpdated(ToolBarData toolBarData)
	{
		if ( instance != null && toolBarData != null )
		{
			R66Log.debug(R66ActionBarData.class, 
					"R66ActionBarData.toolBarAllButtonsUpdated(): id = " + toolBarData.getViewId());

			// Items of this view are removed before being re-added so the buttons are not
			// duplicated. For a top toolbar, addToolBarItems then clears the remaining items as
			// well.
			instance.removeActionBarData(toolBarData.getViewId());
			instance.addToolBarItems(toolBarData);
			
			if ( updateActionBarListener != null ) 
			{
				for ( int i = 0; i < updateActionBarListener.size(); i++ )
				{
					if ( updateActionBarListener.get(i) != null ) 
						updateActionBarListener.get(i).onActionBarUpdated();
				}
			}
		}
	}
	
	//
	// update the state of all action bar items of type ACTION
	//
	public void toolBarAllButtonsStatesUpdated(ToolBarData toolBarData)
	{
		if ( toolBarData != null )
		{
			// The button index is passed as the action id, so each index from 0 to
			// getButtonsCount() - 1 is looked up as an id.
			for ( int i = 0; i < toolBarData.getButtonsCount(); i++ )
			{
				toolBarButtonStateUpdated(toolBarData, i);
			}
		}
	}
	
	//
	// update the action bar item, by copying all relevant data from the toolbar
	// item the has the specified id
	//
	public void toolBarButtonUpdated(ToolBarData toolBarData, int actionId)
	{
		if ( toolBarData == null )
			return;

		ActionBarItem actionBarItem = getToolBarActionById(toolBarData,
				actionId);

		if ( actionBarItem == null )
			return;

		// update the label for the toolbar item
		actionBarItem.setActionBarItemLabel(toolBarData
				.getButtonLabel(actionId));

		// update the icon for the toolbar item
		actionBarItem.setActionBarItemIcon(toolBarData
				.getButtonIcon(actionId));

		// update the highlight property for the toolbar item
		actionBarItem.setActionBarItemHighlighted(toolBarData
				.buttonIsHighlighted(actionId));

		// update the enabled property for the toolbar item
		actionBarItem.setIsEnabled(toolBarData
				.buttonIsEnabled(actionId));

		// The badge and progress flags are set before the values below, which are read only when
		// these flags are true.
		actionBarItem.setHasBadgeNumber(toolBarData
				.buttonHasBadgeNumber(actionId));

		actionBarItem.setHasProgressBar(toolBarData
				.buttonHasProgressValue(actionId));
		
		// update the button image color
		actionBarItem.setImageColor(toolBarData.getButtonImageColor(actionId));
		
		// Badge and progress values are copied only when the flag is set and the toolbar returns a
		// non-null value; otherwise the item keeps its previous value.
		if ( actionBarItem.hasBadgeNumber() )
		{
			// A null badge number leaves the current number in place.
			Integer number = toolBarData.getBadgeNumber(actionId);
			if ( number != null )
				actionBarItem.setBadgeNumber(number);
		}

		if ( actionBarItem.hasProgressBar() )
		{
			Float value = toolBarData.getProgressValue(actionId);
			if ( value != null )
				actionBarItem.setProgressBarValue(value);
		}

		if ( updateActionBarListener != null )
		{
			for ( int i = 0; i < updateActionBarListener.size(); i++ )
			{
				if ( updateActionBarListener.get(i) != null )
					// Notify the listeners that the item has been updated
					updateActionBarListener.get(i)
						.onActionBarActionUpdated(actionBarItem, actionId);
			}
		}
	}

	public void toolBarButtonStateUpdated(ToolBarData toolBarData, int actionId)
	{
		if ( toolBarData == null )
			return;

		ActionBarItem actionBarItem = getToolBarActionById(toolBarData,
				actionId);

		if ( actionBarItem == null )
			return;

		// update the enabled property for the toolbar item
		actionBarItem.setIsEnabled(toolBarData
				.buttonIsEnabled(actionId));

		if ( updateActionBarListener != null )
		{
			for ( int i = 0; i < updateActionBarListener.size(); i++ )
			{
				if ( updateActionBarListener.get(i) != null )
					// Notify the listeners that the item state has been updated
					updateActionBarListener
						.get(i)
						.onActionBarActionStateUpdated(actionBarItem, actionBarItem.getActionBarItemId());
			}
		}
	}

	//
	// update all search bar items of type ACTION
	//
	public void searchBarAllButtonsUpdated(SearchBarData searchBarData)
	{
		// With no registered listener the method returns before touching any item, so the stored
		// labels, icons and enabled flags stay as they were.
		if ( searchBarData == null ||
			 this.updateActionBarListener == null ||
			 this.updateActionBarListener.size() <= 0 )
		{
			return;
		}
		
		// 
		// handle the left-side search bar button
		//
		ActionBarItem searchLeftItem = getSearchBarLeftItem();
		
		// 
		// handle the right-side search bar button
		//
		ActionBarItem searchRightItem = getSearchBarRightItem();
		
		// Both buttons must be found; if either is missing, neither is updated and no listener is
		// notified.
		if ( searchLeftItem == null || searchRightItem == null )
			return;

		//
		// update the left button
		//
		searchLeftItem.setActionBarItemLabel(searchBarData.getLeftButtonLabel());
		searchLeftItem.setActionBarItemIcon(searchBarData.getLeftButtonIcon());
		searchLeftItem.setIsEnabled(searchBarData.leftButtonIsEnabled());
		
		//
		// update the right button
		//
		searchRightItem.setActionBarItemLabel(searchBarData.getRightButtonLabel());
		searchRightItem.setActionBarItemIcon(searchBarData.getRightButtonIcon());
		searchRightItem.setIsEnabled(searchBarData.rightButtonIsEnabled());

		for ( int i = 0; i < this.updateActionBarListener.size(); i++ )
		{
			if ( this.updateActionBarListener.get(i) != null )
				this.updateActionBarListener.get(i).onActionBarUpdated();
		}
	}

	//
	// update the state of all search bar items of type ACTION
	//
	public void searchBarAllButtonsStatesUpdated(SearchBarData searchBarData)
	{
		if ( searchBarData == null ||
			 this.updateActionBarListener == null ||
			 this.updateActionBarListener.size() <= 0 )
		{
			return;
		}
		
		// 
		// handle the left-side search bar button
		//
		ActionBarItem searchLeftItem = getSearchBarLeftItem();
		
		// 
		// handle the right-side search bar button
		//
		ActionBarItem searchRightItem = getSearchBarRightItem();
		
		if ( searchLeftItem == null || searchRightItem == null )
			return;

		//
		// update the enabled state of the left button
		//
		searchLeftItem.setIsEnabled(searchBarData.leftButtonIsEnabled());
		
		//
		// update the enabled state of the right button
		//
		searchRightItem.setIsEnabled(searchBarData.rightButtonIsEnabled());

		for ( int i = 0; i < this.updateActionBarListener.size(); i++ )
		{
			if ( this.updateActionBarListener.get(i) != null )
			{
				// Each listener receives two state updates per call, left button first, then
				// right.
				this.updateActionBarListener.get(i).onActionBarActionStateUpdated(searchLeftItem,
																				  searchLeftItem.getActionBarItemId());
				this.updateActionBarListener.get(i).onActionBarActionStateUpdated(searchRightItem,
						  														  searchRightItem.getActionBarItemId());
			}
		}
	}

	//
	// update the progress bar of the search bar right button
	//
	public void didUpdateSearchBarRightButtonProgressValue(SearchBarData searchBarData)
	{
		if ( searchBarData == null ||
			 this.updateActionBarListener == null ||
			 this.updateActionBarListener.size() <= 0 )
		{
			return;
		}

		ActionBarItem searchRightItem = getSearchBarRightItem();
		// Only an item that already has a progress bar is updated. This method can switch the
		// progress bar off but never on.
		if ( searchRightItem == null || !searchRightItem.hasProgressBar() )
			return;

		searchRightItem.setHasProgressBar(searchBarData.rightButtonHasProgressBar());
		// The right button's visibility, progress value and flag are all taken from the search bar
		// in one step before listeners are notified.
		searchRightItem.setProgressBarValue(searchBarData.getRightButtonProgressValue());
		searchRightItem.setProgressBarIsVisible(searchBarData.rightButtonProgressBarIsVisible());

		for ( int i = 0; i < this.updateActionBarListener.size(); i++ )
		{
			if ( this.updateActionBarListener.get(i) != null )
				this.updateActionBarListener.get(i).onActionBarProgressUpdated(searchRightItem);
		}
	}
	
	//
	// Return true if a search bar instance exists. 
	//
	public boolean isSearchBarPresent()
	{
		// Depends only on SearchBarData's instance count, not on whether search items are
		// currently in this bar.
		return ( SearchBarData.getInstancesCount() > 0 ? true : false );
	}

	//
	// Return true if a tool bar instance exists
	//
	public boolean isToolBarPresent()
	{
		return ( ToolBarData.getInstancesCount() > 0 ? true : false );
	}

	//
	// Register the action bar update listener
	// 
	public static void registerOnUpdateActionBarListener(OnUpdateActionBarListener eventListener)
	{
		if ( eventListener != null )
		{
			// The list is created on the first registration. The same listener registered twice is
			// notified twice.
			if ( updateActionBarListener == null )
				updateActionBarListener = new ArrayList<OnUpdateActionBarListener>();

			updateActionBarListener.add(eventListener);
		}
	}
	
	//
	// Un-register the action bar update listener
	//
	public static void unregisterOnUpdateActionBarListener(OnUpdateActionBarListener eventListener)
	{
		// ArrayList.remove(Object) drops only the first matching entry, so a listener registered
		// twice needs two unregistrations.
		if ( updateActionBarListener != null && eventListener != null )
			updateActionBarListener.remove(eventListener);
	}

	@Override
	public void onActionBarItemClicked(long actionId, R66BarType barType, long viewId)
	{
		if ( barType == R66BarType.SEARCH )
		{
			SearchBarData searchBarData = SearchBarData.getInstance(viewId);

			if ( searchBarData == null )
				return;

			// Only ids 1 (right) and 2 (left) are handled; any other id on a search bar does
			// nothing.
			switch ( (int) actionId )
			{
			// Right button clicked
			case 1:
				searchBarData.didPushRightButton();
				break;
			// Left button clicked
			case 2:
				searchBarData.didPushLeftButton();
				break;
			}
		}
		else
		{
			ToolBarData toolBarData = ToolBarData.getInstance(viewId);

			if ( toolBarData == null )
				return;

			R66Log.debug(this, "R66ActionBarData." + "onActionBarItemClicked():"
					+ " itemId = " + actionId + ", viewId = " + viewId);

			toolBarData.didPushButton((int) actionId, viewId);
		}
	}
	
	@Override
	public void onActionBarItemClicked(int id)
	{
		// This and the following callbacks go to the instance returned by
		// SearchBarData.getInstance() with no view id, so they never reach a search bar selected
		// by viewId.
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			mSearchBarData.didPushPopupAction(id);
	}
	
	@Override
	public void onActionItemValueChanged(String filter)
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			mSearchBarData.didChangeFilterValue(filter);
	}

	@Override
	public void onActionBarFilterButtonClicked()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			mSearchBarData.didTapRightFilterButton();
	}

	@Override
	public void onActionBarSearchClicked()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			mSearchBarData.didTapFilter();
	}
	
	//
	// return true if the search bar has the 'route overview' view 
	//
	public boolean searchBarHasRouteOverviewAppearance()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.hasRouteOverviewAppearance();
		else 
			return false;
	}

	//
	// return true if the search bar has the 'via' filter active
	//
	public boolean searchBarHasVia()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.hasVia();
		else 
			return false;
	}

	//
	// return the search bar filter icon
	//
	public Bitmap getSearchBarFilterIcon()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.getFilterIcon();
		else 
			return null;
	}
	
	//
	// return the search bar secondary filter icon
	//
	public Bitmap getSearchBarSecondaryFilterIcon()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.getSecondaryFilterIcon();
		else 
			return null;
	}
	
	//
	// return the search bar filter icon id
	//
	public int getSearchBarFilterIconId()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		// Returns 0 when no search bar instance exists.
		if ( mSearchBarData != null )
			return mSearchBarData.getFilterIconId();
		else 
			return 0;
	}

	//
	// return the right search bar filter icon id
	//
	public int getSearchBarRightFilterIconId()
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.getRightFilterIconId();
		else 
			return 0;
	}

	//
	// return the search bar 'from' value
	//
	public String getSearchBarFromValue(boolean ignoreHint)
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.getFromValue(ignoreHint);
		else 
			return null;
	}
	
	//
	// return the search bar 'to' value
	//
	public String getSearchBarToValue(boolean ignoreHint)
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.getToValue(ignoreHint);
		else 
			return null;
	}
	
	//
	// return the search bar 'via' value
	//
	public String getSearchBarViaValue(boolean ignoreHint)
	{
		SearchBarData mSearchBarData = SearchBarData.getInstance();
		if ( mSearchBarData != null )
			return mSearchBarData.getViaValue(ignoreHint);
		else 
			return null;
	}
	
	//
	// destroy the class instance
	//
	public static void destroy()
	{
		// The instance is kept. Its items are cleared, which closes their owning views, and the
		// bar is disabled before listeners refresh.
		if ( instance != null )
		{
			// Remove all items from the action bar. 
			// This notifies the active search bars and toolbars to close.
			instance.removeAllActionBarItems();
			
			// Hide the action bar 
			instance.setActionBarEnabled(false);
			
			if ( updateActionBarListener != null )
			{
				for ( int i = 0; i < updateActionBarListener.size(); i++ )
				{
					if ( updateActionBarListener.get(i) != null )
						updateActionBarListener.get(i).onActionBarUpdated();
				}
			}
		}
	}
	
	//
	// Return the listener 
	//
	public R66ActionBarListener getR66ActionBarListener()
	{
		// This class is its own R66ActionBarListener, so clicks reported on the returned object
		// come back to this instance.
		return this;
	}
}
