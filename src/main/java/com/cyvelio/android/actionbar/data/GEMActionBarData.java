/*
 * Holds the model behind an action bar: a flat list of ActionBarItem entries, plus display flags
 * such as enabled, title, home, overlay and a separate item alignment for the top and bottom bars.
 * Each entry is tagged with its item type, position (UP, UP_LEFT or DOWN), the kind of bar that
 * supplied it and that bar's view id. Search bars and toolbars feed items in through the static
 * create and hide methods, which all work on one lazily created shared instance; a search bar or a
 * top toolbar replaces every item, while a bottom toolbar appends. Changes are pushed to a static
 * list of OnUpdateActionBarListener observers. User actions come back through the
 * GEMActionBarListener methods, which route them to the matching SearchBarData or ToolBarData.
 * Every query filters the single item list on each call rather than keeping separate lists per
 * bar.
 */
package com.cyvelio.android.actionbar.data;

import android.graphics.Bitmap;

import com.cyvelio.android.actionbar.data.ActionBarItem.ActionBarItemPosition;
import com.cyvelio.android.actionbar.data.ActionBarItem.ActionBarItemType;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.mvc.SearchBarData;
import com.cyvelio.android.mvc.ToolBarData;

import java.util.ArrayList;

/**
 * Implements GEMActionBarListener so the view layer can hand clicks and text changes back here.
 * The static entry points only ever touch the shared instance, so an object built with a public
 * constructor gets no search or toolbar items from them.
 */
public class GEMActionBarData implements GEMActionBarListener {
	public static final String TAG = "GEMActionBar";
	public static final String ACTION_BAR_STATE = "gem.actionbar.state";

	public enum GEMActionBarType {
		SPLIT, STANDARD
	}

	public enum GEMActionBarNavigationType {
		LIST, STANDARD
	}

	public enum GEMActionBarItemsAlignment {
		ELeft, ERight, EJustify
	}

	/**
	 * Tags each item with the kind of bar that supplied it; clearing, toolbar button lookup and
	 * click routing all branch on this tag.
	 */
	public enum GEMBarType {
		SEARCH, TOOLBAR
	}

	private GEMActionBarType mActionBarType;
	private GEMActionBarNavigationType mActionBarNavigationType;
	private GEMActionBarItemsAlignment mTopActionBarItemsAlignment;
	private GEMActionBarItemsAlignment mBottomActionBarItemsAlignment;
	private boolean mActionBarEnabled;
	/**
	 * Neither constructor sets this or the flag below, so they start at 0 and false and change
	 * only through their setters.
	 */
	private int mActionBarCenterActionsCount;
	private boolean mActionBarHasCenterSwitchAction;
	private boolean mActionBarOverlayMode;
	private boolean mActionBarHomeEnabled;
	private boolean mActionBarHomeAsUpEnabled;
	private boolean mActionBarTitleEnabled;
	private boolean mActionBarPartialTransparent;
	/**
	 * Null until the first addActionBarItem; the count and lookup methods treat null as an empty
	 * list.
	 */
	private ArrayList<ActionBarItem> mActionBarItems;
	/**
	 * Shared by all instances and created on the first registration; every dispatch loop treats
	 * null as having no listeners.
	 */
	private static ArrayList<OnUpdateActionBarListener> updateActionBarListener = null;
	private int listNavigationSelectedItem;
	/**
	 * Created lazily by getInstance, createNewSearchBar and createNewToolbarBar. Nothing here sets
	 * it back to null; destroy only empties it.
	 */
	public static GEMActionBarData instance = null;
	/**
	 * While true, creating a search bar or toolbar turns the bar back on even after a hide has
	 * disabled it.
	 */
	public static boolean forceActionBar = true;
	public static boolean defaultActionBar = false;

	/**
	 * Callbacks fired from this class: onActionBarUpdated after bars are created, hidden, rebuilt
	 * or destroyed; onActionBarActionUpdated and onFilterIconUpdated for one item;
	 * onActionBarActionStateUpdated after enabled-state changes; onActionBarProgressUpdated for
	 * the search bar's right button.
	 */
	public interface OnUpdateActionBarListener {
		public void onActionBarUpdated();

		public void onActionBarActionUpdated(ActionBarItem actionBarItem,
				int id);

		void onFilterIconUpdated(ActionBarItem actionBarItem, int id);

		public void onActionBarActionStateUpdated(ActionBarItem actionBarItem,
				int id);

		public void onActionBarProgressUpdated(ActionBarItem actionBarItem);

		public void onActionBarResetDisplayOptions();

		public void onActionBarEnableStateChanged(boolean enable);

		public void onActionBarNavigationItemsChanged(boolean listNavigation);

		public void onActionBarNavigationTypeChanged();
	}

	/**
	 * Replaces every current item with the search bar's items and hides the title. Unlike
	 * createNewToolbarBar it notifies no listener, so listeners see the new items only at a later
	 * notification.
	 */
	public static void createNewSearchBar(SearchBarData searchBarData) {
		if (searchBarData == null)
			return;
		long id = searchBarData.getViewId();
		GEMLog.debug(GEMActionBarData.class,
				"GEMActionBarData.createNewSearchBar(): id = " + id);
		if (instance == null)
			instance = new GEMActionBarData();

		instance.setActionBarTitleEnabled(false);

		// addSearchBarItems clears the list first, which also sends notifyCloseView for each
		// search bar and toolbar whose items were held.
		instance.addSearchBarItems(searchBarData);

		// Makes sure that the Action Bar is always ON.
		if (forceActionBar)
			instance.setActionBarEnabled(true);
	}

	/**
	 * Adds the toolbar's buttons and then notifies every listener. A toolbar with placement 0 goes
	 * to the top bar and replaces all items. Any other placement goes to the bottom bar and is
	 * appended, so bottom toolbar items survive alongside a search bar until the next top toolbar
	 * or search bar clears them.
	 */
	public static void createNewToolbarBar(ToolBarData toolBarData) {
		if (toolBarData == null)
			return;
		long id = toolBarData.getViewId();
		GEMLog.debug(GEMActionBarData.class,
				"GEMActionBarData.createNewToolbarBar(): id = " + id);
		if (instance == null)
			instance = new GEMActionBarData();

		instance.setActionBarTitleEnabled(false);

		instance.addToolBarItems(toolBarData);

		// Makes sure that the Action Bar is always ON.
		if (forceActionBar)
			instance.setActionBarEnabled(true);

		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null)
					updateActionBarListener.get(i).onActionBarUpdated();
			}
		}
	}

	/**
	 * Always disables the bar, whether or not other items remain. It then drops this search bar's
	 * items, reports the view closed to SearchBarData and notifies listeners.
	 */
	public static void hideSearchBar(SearchBarData searchBarData) {
		if (instance == null || searchBarData == null)
			return;
		long id = searchBarData.getViewId();
		GEMLog.debug(GEMActionBarData.class, "GEMActionBarData.hideSearchBar(): id = "
				+ id);
		instance.setActionBarEnabled(false);
		destroySearchBar(searchBarData);
		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onActionBarUpdated();
				}
			}
		}
	}

	/**
	 * Only a top toolbar (placement 0) disables the bar. Hiding a bottom toolbar removes just its
	 * buttons by view id and leaves the top bar showing.
	 */
	public static void hideToolBar(ToolBarData toolBarData) {
		if (toolBarData == null || instance == null)
			return;
		long id = toolBarData.getViewId();
		GEMLog.debug(GEMActionBarData.class, "GEMActionBarData.hideToolBar(): id = "
				+ id);
		if (toolBarData.getPlacement() == 0)
			instance.setActionBarEnabled(false);
		instance.removeActionBarData(id);
		ToolBarData.notifyCloseView(id);
		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onActionBarUpdated();
				}
			}
		}
	}

	/**
	 * Removes items by the search bar's view id and reports that view closed; does nothing while
	 * no shared instance exists.
	 */
	private static void destroySearchBar(SearchBarData searchBarData) {
		GEMLog.debug(GEMActionBarData.class,
				"GEMActionBarData.destroySearchBar(): destroy search bar");
		if (GEMActionBarData.instance != null && searchBarData != null) {
			GEMActionBarData.instance.removeActionBarData(searchBarData
					.getViewId());
			SearchBarData.notifyCloseView(searchBarData.getViewId());
		}
	}

	public static GEMActionBarData getInstance() {
		if (instance == null)
			instance = new GEMActionBarData();
		return instance;
	}

	public GEMActionBarData() {
		this.mActionBarType = GEMActionBarType.SPLIT;
		this.mActionBarNavigationType = GEMActionBarNavigationType.STANDARD;
		this.mTopActionBarItemsAlignment = GEMActionBarItemsAlignment.ERight;
		this.mBottomActionBarItemsAlignment = GEMActionBarItemsAlignment.ERight;
		this.mActionBarEnabled = true;
		this.mActionBarOverlayMode = true;
		this.mActionBarHomeEnabled = true;
		this.mActionBarHomeAsUpEnabled = false;
		this.mActionBarTitleEnabled = true;
		this.mActionBarPartialTransparent = true;
		this.listNavigationSelectedItem = 0;
	}

	/**
	 * The single alignment argument is applied to both the top and the bottom bar; call
	 * setGEMActionBarItemsAlignment afterwards to give them different alignments.
	 */
	public GEMActionBarData(final GEMActionBarType barType,
			final GEMActionBarNavigationType navigationType,
			final GEMActionBarItemsAlignment alignment, final boolean enabled,
			final boolean overlay, final boolean home, final boolean homeAsUp,
			final boolean title, final boolean partialTransparent) {
		this.mActionBarType = barType;
		this.mActionBarNavigationType = navigationType;
		this.mTopActionBarItemsAlignment = alignment;
		this.mBottomActionBarItemsAlignment = alignment;
		this.mActionBarEnabled = enabled;
		this.mActionBarOverlayMode = overlay;
		this.mActionBarHomeEnabled = home;
		this.mActionBarHomeAsUpEnabled = homeAsUp;
		this.mActionBarTitleEnabled = title;
		this.mActionBarPartialTransparent = partialTransparent;
		this.listNavigationSelectedItem = 0;
	}

	public GEMActionBarType getGEMActionBarType() {
		return this.mActionBarType;
	}

	public void setGEMActionBarType(GEMActionBarType barType) {
		this.mActionBarType = barType;
	}

	public GEMActionBarNavigationType getGEMActionBarNavigationType() {
		return this.mActionBarNavigationType;
	}

	public void setGEMActionBarNavigationType(
			GEMActionBarNavigationType navigationType) {
		this.mActionBarNavigationType = navigationType;
	}

	/**
	 * True selects the top bar's alignment and false the bottom bar's; the two are stored
	 * independently.
	 */
	public GEMActionBarItemsAlignment getGEMActionBarItemsAlignment(boolean topActionBar) {
		if(topActionBar)
			return this.mTopActionBarItemsAlignment;
		else
			return this.mBottomActionBarItemsAlignment;
	}

	public void setGEMActionBarItemsAlignment(GEMActionBarItemsAlignment alignment,
			boolean topActionBar) {
		if(topActionBar)
			this.mTopActionBarItemsAlignment = alignment;
		else
			this.mBottomActionBarItemsAlignment = alignment;
	}

	public boolean isActionBarEnabled() {
		return this.mActionBarEnabled;
	}

	public void setActionBarEnabled(boolean enabled) {
		this.mActionBarEnabled = enabled;
	}

	public boolean isActionBarTitleEnabled() {
		return this.mActionBarTitleEnabled;
	}

	public void setActionBarTitleEnabled(boolean enabled) {
		this.mActionBarTitleEnabled = enabled;
	}

	public boolean isActionBarHomeEnabled() {
		return this.mActionBarHomeEnabled;
	}

	public void setActionBarHomeEnabled(boolean enabled) {
		this.mActionBarHomeEnabled = enabled;
	}

	public boolean isActionBarHomeAsUpEnabled() {
		return this.mActionBarHomeAsUpEnabled;
	}

	public void setActionBarHomeAsUpEnabled(boolean enabled) {
		this.mActionBarHomeAsUpEnabled = enabled;
	}

	public boolean isActionBarInOverlayMode() {
		return this.mActionBarOverlayMode;
	}

	public void setActionBarOverlayMode(boolean enabled) {
		this.mActionBarOverlayMode = enabled;
	}

	public boolean isActionBarPartialTransparent() {
		return this.mActionBarPartialTransparent;
	}

	public void setActionBarPartialTransparent(boolean transparent) {
		this.mActionBarPartialTransparent = transparent;
	}

	// indicates if action bar has a choice item
	public boolean actionBarHasCenterSwitchAction() {
		return this.mActionBarHasCenterSwitchAction;
	}

	public void setActionBarHasCenterSwitchAction(boolean enabled) {
		this.mActionBarHasCenterSwitchAction = enabled;
	}

	public int getActionBarCenterActionsCount() {
		return this.mActionBarCenterActionsCount;
	}

	public void setActionBarCenterActionsCount(int count) {
		this.mActionBarCenterActionsCount = count;
	}

	/**
	 * Appends without a duplicate check, so adding the same item twice makes it count and appear
	 * twice in every lookup.
	 */
	public void addActionBarItem(ActionBarItem actionItem) {
		if (this.mActionBarItems == null)
			this.mActionBarItems = new ArrayList<ActionBarItem>();
		this.mActionBarItems.add(actionItem);
	}

	public int getListNavigationSelectedItem() {
		return this.listNavigationSelectedItem;
	}

	public void setListNavigationSelectedItem(int selectedItem) {
		this.listNavigationSelectedItem = selectedItem;
	}

	/**
	 * Before clearing, reports each held view closed to its SearchBarData or ToolBarData. The last
	 * id seen per bar type suppresses repeats only for runs of the same id: toolbar items with
	 * view ids 5, 5, 7, 5 trigger notifyCloseView for 5, 7 and 5 again. Both trackers start at -1,
	 * so an item whose view id is -1 is never reported.
	 */
	public void removeAllActionBarItems() {
		if (this.mActionBarItems != null) {
			long searchId = -1;
			long toolBarId = -1;
			for (int i = 0; i < mActionBarItems.size(); i++) {
				ActionBarItem actionBarItem = mActionBarItems.get(i);
				if (actionBarItem != null) {					
					if (actionBarItem.getActionBarItemBarType() == GEMBarType.SEARCH) {
						if (actionBarItem.getViewId() != searchId) {
							searchId = actionBarItem.getViewId();
							SearchBarData.notifyCloseView(searchId);
						}
					} else if (actionBarItem.getActionBarItemBarType() == GEMBarType.TOOLBAR) {
						if (actionBarItem.getViewId() != toolBarId) {
							toolBarId = actionBarItem.getViewId();
							ToolBarData.notifyCloseView(toolBarId);
						}
					}
				}
			}
			mActionBarItems.clear();
		}
	}

	/**
	 * True as soon as any item has type SEARCH, whatever its bar type or position.
	 */
	public boolean isActionBarSearchEnabled() {
		boolean enabled = false;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH) {
				enabled = true;
				break;
			}
		}
		return enabled;
	}

	/**
	 * True only when some SEARCH item is collapsed; with no search item at all the result is
	 * false.
	 */
	public boolean isActionBarSearchCollapsed() {
		boolean isCollapsed = false;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH) {
				if (this.getActionBarItem(i).isActionBarItemCollapsed()) {
					isCollapsed = true;
					break;
				}
			}
		}
		return isCollapsed;
	}
	
	/**
	 * The bottom bar counts as visible only when at least one ACTION item sits at DOWN; navigation
	 * or search items alone never make it visible.
	 */
	public boolean isActionBarBottomVisible() {
		return this.getActionBarActionDownItemsCount() > 0;
	}	

	/**
	 * Returns null instead of throwing for a negative index, an index past the end, or a list not
	 * yet created.
	 */
	public ActionBarItem getActionBarItem(int index) {
		ActionBarItem actionBarItem = null;
		if (this.mActionBarItems != null && index >= 0
				&& index < this.getActionBarItemsCount())
			actionBarItem = this.mActionBarItems.get(index);
		return actionBarItem;
	}

	/**
	 * The index counts only ACTION items, in list order. With items [ACTION, NAVIGATION, ACTION],
	 * index 1 maps to list position 2; an index at or past the ACTION count returns null.
	 */
	public ActionBarItem getActionBarActionItem(int index) {
		ActionBarItem actionBarActionItem = null;
		if (this.mActionBarItems != null && index >= 0
				&& index < this.getActionBarActionItemsCount()) {
			int actionIndex = 0;
			for (int i = 0; i < this.getActionBarItemsCount(); i++) {
				if (this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION) {
					if (actionIndex == index)
						actionBarActionItem = this.getActionBarItem(i);
					actionIndex++;
				}
			}
		}
		return actionBarActionItem;
	}

	/**
	 * UP and UP_LEFT items share one index sequence. With [ACTION UP, ACTION DOWN, ACTION
	 * UP_LEFT], index 0 returns the first item and index 1 the third.
	 */
	public ActionBarItem getActionBarActionUpItem(int index) {
		ActionBarItem actionBarActionUpItem = null;
		if (this.mActionBarItems != null && index >= 0
				&& index < this.getActionBarActionUpItemsCount()) {
			int actionIndex = 0;
			for (int i = 0; i < this.getActionBarItemsCount(); i++) {
				if (this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
						&& (this
																.getActionBarItem(i)
																.getActionBatItemPosition() == ActionBarItemPosition.UP ||
								this
																.getActionBarItem(i)
																.getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT)) {
					if (actionIndex == index)
						actionBarActionUpItem = this.getActionBarItem(i);
					actionIndex++;
				}
			}
		}
		return actionBarActionUpItem;
	}

	/**
	 * Same scheme as above, restricted to ACTION items at DOWN.
	 */
	public ActionBarItem getActionBarActionDownItem(int index) {
		ActionBarItem actionBarActionDownItem = null;
		if (this.mActionBarItems != null && index >= 0
				&& index < this.getActionBarActionDownItemsCount()) {
			int actionIndex = 0;
			for (int i = 0; i < this.getActionBarItemsCount(); i++) {
				if (this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
						&& this.getActionBarItem(i)
								.getActionBatItemPosition() == ActionBarItemPosition.DOWN) {
					if (actionIndex == index)
						actionBarActionDownItem = this.getActionBarItem(i);
					actionIndex++;
				}
			}
		}
		return actionBarActionDownItem;
	}

	/**
	 * Returns the first SEARCH item in list order, or null when none exists.
	 */
	public ActionBarItem getActionSearchItem() {
		ActionBarItem actionBarSearchItem = null;
		if (this.mActionBarItems != null && this.isActionBarSearchEnabled()) {
			for (int i = 0; i < this.getActionBarItemsCount(); i++) {
				if (this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.SEARCH) {
					actionBarSearchItem = this.getActionBarItem(i);
					break;
				}
			}
		}
		return actionBarSearchItem;
	}

	/**
	 * The button index is matched against the item's own id, not its list position. A match must
	 * be an ACTION item of bar type TOOLBAR at the position that the toolbar's placement implies
	 * (0 means UP, anything else DOWN). The index must also be below the total item count, so
	 * button 3 is not found while the list holds three items or fewer.
	 */
	private ActionBarItem getToolBarActionById(ToolBarData toolBarData,
			int buttonIndex) {
		ActionBarItem actionBarActionDownItem = null;
		if (toolBarData == null)
			return null;
		if (this.mActionBarItems != null && buttonIndex >= 0
				&& buttonIndex < this.getActionBarItemsCount()) {
			ActionBarItemPosition toolBarPosition = null;
			if (toolBarData.getPlacement() == 0)
				toolBarPosition = ActionBarItemPosition.UP;
			else
				toolBarPosition = ActionBarItemPosition.DOWN;
			for (int i = 0; i < this.getActionBarItemsCount(); i++) {
				ActionBarItem actionItem = this.getActionBarItem(i);
				if (actionItem == null)
					continue;
				if (actionItem.getActionBarItemType() == ActionBarItemType.ACTION
						&& actionItem.getActionBatItemPosition() == toolBarPosition
						&& actionItem.getActionBarItemBarType() == GEMBarType.TOOLBAR
						&& actionItem.getActionBarItemId() == buttonIndex) {
					actionBarActionDownItem = actionItem;
					break;
				}
			}
		}
		return actionBarActionDownItem;
	}

	/**
	 * Looks only among top ACTION items (UP and UP_LEFT) and returns the first search-bar item at
	 * UP_LEFT; getSearchBarRightItem does the same for UP. The search bar update methods below
	 * give up when either one is missing.
	 */
	ActionBarItem getSearchBarLeftItem() {
		ActionBarItem leftItem = null;
		int actionItemsCount = getActionBarActionUpItemsCount();
		for (int i = 0; i < actionItemsCount; i++) {
			ActionBarItem actionItem = getActionBarActionUpItem(i);
			if (actionItem != null) {
				if (actionItem.getActionBarItemBarType() == GEMBarType.SEARCH
						&& actionItem.getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT) {
					leftItem = actionItem;
					break;
				}
			}
		}
		return leftItem;
	}

	ActionBarItem getSearchBarRightItem() {
		ActionBarItem rightItem = null;
		int actionItemsCount = getActionBarActionUpItemsCount();
		for (int i = 0; i < actionItemsCount; i++) {
			ActionBarItem actionItem = getActionBarActionUpItem(i);
			if (actionItem != null) {
				if (actionItem.getActionBarItemBarType() == GEMBarType.SEARCH
						&& actionItem.getActionBatItemPosition() == ActionBarItemPosition.UP) {
					rightItem = actionItem;
					break;
				}
			}
		}
		return rightItem;
	}

	public int getActionBarItemsCount() {
		return this.mActionBarItems == null ? 0 : this.mActionBarItems.size();
	}

	/**
	 * Each count rescans the whole list on every call and skips null entries.
	 */
	public int getActionBarActionItemsCount() {
		int actionItemsCount = 0;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i) != null
					&& this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION)
				actionItemsCount++;
		}
		return actionItemsCount;
	}

	public int getActionBarActionUpItemsCount() {
		int actionUpItemsCount = 0;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i) != null
					&& this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
					&& (this.getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP ||
					this.getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT))
				actionUpItemsCount++;
		}
		return actionUpItemsCount;
	}
	
	/**
	 * A subset of the up count, so getActionBarActionUpItemsCount minus this value gives the
	 * number of plain UP items.
	 */
	public int getActionBarActionUpLeftItemsCount() {
		int actionUpLeftItemsCount = 0;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i) != null
					&& this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
					&& this.getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.UP_LEFT)
				actionUpLeftItemsCount++;
		}
		return actionUpLeftItemsCount;
	}

	public int getActionBarActionDownItemsCount() {
		int actionDownItemsCount = 0;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i) != null
					&& this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.ACTION
					&& this.getActionBarItem(i).getActionBatItemPosition() == ActionBarItemPosition.DOWN)
				actionDownItemsCount++;
		}
		return actionDownItemsCount;
	}

	public int getActionBarNavigationItemsCount() {
		int navigationItemsCount = 0;
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i) != null
					&& this.getActionBarItem(i).getActionBarItemType() == ActionBarItemType.NAVIGATION)
				navigationItemsCount++;
		}
		return navigationItemsCount;
	}

	/**
	 * Returns null rather than an empty list when there are no navigation items. Otherwise it
	 * returns a new list, though its entries are the stored item objects themselves.
	 */
	public ArrayList<ActionBarItem> getActionBarNavigationItems() {
		ArrayList<ActionBarItem> navigationItems = null;
		if (this.mActionBarItems != null
				&& this.getActionBarNavigationItemsCount() != 0) {
			navigationItems = new ArrayList<ActionBarItem>();
			for (int i = 0; i < this.getActionBarItemsCount(); i++) {
				if (this.mActionBarItems.get(i).getActionBarItemType() == ActionBarItemType.NAVIGATION)
					navigationItems.add(this.mActionBarItems.get(i));
			}
		}
		return navigationItems;
	}

	/**
	 * Removes every item with the given view id. Stepping i back after a removal re-checks the
	 * slot the next item shifted into: with view ids [4, 4, 9] and id 4 both 4s go, where a plain
	 * forward loop would skip the second.
	 */
	private void removeActionBarData(long id) {
		for (int i = 0; i < this.getActionBarItemsCount(); i++) {
			if (this.getActionBarItem(i) != null && this.getActionBarItem(i).getViewId() == id) {
				this.mActionBarItems.remove(i);
				i--;
			}
		}
	}

	/**
	 * Clearing runs first, so no earlier search bar or toolbar item survives. Items go in as
	 * search item, right, left, and that order fixes their positions in every indexed lookup. The
	 * up arrow is switched off and top alignment forced to ERight.
	 */
	public void addSearchBarItems(SearchBarData searchBarData) {
		GEMLog.debug(this, "GEMActionBarData.addSearchBarItems()");
		if (searchBarData == null)
			return;
		this.setActionBarHomeAsUpEnabled(false);
		this.removeAllActionBarItems();
		setGEMActionBarItemsAlignment(GEMActionBarItemsAlignment.ERight, true);
		if (searchBarData.getSearchItem() != null)
			this.addActionBarItem(searchBarData.getSearchItem());
		if (searchBarData.getRightItem() != null)
			this.addActionBarItem(searchBarData.getRightItem());
		if (searchBarData.getLeftItem() != null)
			this.addActionBarItem(searchBarData.getLeftItem());
	}

	/**
	 * Uses the current filter value as the search field's label. When that value is null or empty,
	 * the filter hint is used instead and flagged as a hint: for a value of "" and a hint H, the
	 * label becomes H with the hint flag set. Listeners receive the item's own id.
	 */
	public void updateSearchBarActionSearch(SearchBarData searchBarData) {
		if (searchBarData == null)
			return;
		ActionBarItem item = searchBarData.getSearchItem();
		if (item == null)
			return;
		String actionLabel = searchBarData.getFilterValue();
		boolean setAsHint = false;
		if (actionLabel != null && actionLabel.length() > 0)
			setAsHint = false;
		else {
			setAsHint = true;
			actionLabel = searchBarData.getFilterHint();
		}
		item.setActionBarItemLabel(actionLabel);
		item.setActionBarItemLabelAsHint(setAsHint);
		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onActionBarActionUpdated(
							item, item.getActionBarItemId());
				}
			}
		}
	}

	/**
	 * Changes no item state; it only forwards the search item to listeners so they can redraw the
	 * filter icon. Nothing is sent when the search bar has no search item.
	 */
	public void didUpdateFilterIcon(SearchBarData searchBarData) {
		if (searchBarData == null) {
			return;
		}
		ActionBarItem searchItem = searchBarData.getSearchItem();
		if (searchItem == null) {
			return;
		}
		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onFilterIconUpdated(
							searchItem, searchItem.getActionBarItemId());
				}
			}
		}
	}

	/**
	 * The alignment arrives as an int and is compared with EJustify's ordinal. Justified buttons
	 * hide home; any other value is treated as right alignment and shows home with the up arrow.
	 * Placement 0 stores the alignment for the top bar, any other placement for the bottom bar.
	 */
	private void addToolBarItems(ToolBarData toolBarData) {
		if (toolBarData == null) {
			return;
		}
		// set toolbar items alignment
		if (toolBarData.getButtonsAlignment() == GEMActionBarItemsAlignment.EJustify
				.ordinal()) {
			setGEMActionBarItemsAlignment(
					GEMActionBarItemsAlignment.EJustify,
					toolBarData.getPlacement() == 0);
			setActionBarHomeEnabled(false);
		} else {
			setGEMActionBarItemsAlignment(
					GEMActionBarItemsAlignment.ERight,
					toolBarData.getPlacement() == 0);
			setActionBarHomeEnabled(true);
			setActionBarHomeAsUpEnabled(true);
		}
		ActionBarItemPosition buttonPosition;
		// Only a top toolbar clears the list and resets navigation to STANDARD; a bottom toolbar
		// keeps every existing item.
		if (toolBarData.getPlacement() == 0) {
			this.removeAllActionBarItems();
			buttonPosition = ActionBarItemPosition.UP;
			setGEMActionBarNavigationType(GEMActionBarNavigationType.STANDARD);
		} else {
			buttonPosition = ActionBarItemPosition.DOWN;
		}
		// Null entries from the toolbar are skipped, so fewer items than getButtonsCount may be
		// added.
		for (int i = 0, c = toolBarData.getButtonsCount(); i < c; i++) {
			ActionBarItem item = toolBarData.getItem(i);
			if (item != null)
				addActionBarItem(item);
		}
	}

	/**
	 * Rebuilds one toolbar: its items are removed by view id, then re-added from the current data.
	 * It works on the shared instance rather than this object and does nothing until that instance
	 * exists. For a top toolbar, addToolBarItems clears the whole list anyway.
	 */
	public void toolBarAllButtonsUpdated(ToolBarData toolBarData) {
		if (instance == null || toolBarData == null)
			return;
		long id = toolBarData.getViewId();
		GEMLog.debug(GEMActionBarData.class,
				"GEMActionBarData.toolBarAllButtonsUpdated(): id = " + id);

		instance.removeActionBarData(id);

		instance.addToolBarItems(toolBarData);

		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null)
					updateActionBarListener.get(i).onActionBarUpdated();
			}
		}
	}

	/**
	 * Each button is looked up and reported on its own, so listeners get one state callback per
	 * matched button; buttons with no matching item are skipped silently.
	 */
	public void toolBarAllButtonsStatesUpdated(ToolBarData toolBarData) {
		if (toolBarData == null) {
			return;
		}
		for (int i = 0, c = toolBarData.getButtonsCount(); i < c; i++) {
			toolBarButtonStateUpdated(toolBarData, i);
		}
	}

	/**
	 * Copies label, icon, highlight, enabled state, badge and progress flags and image colour from
	 * the toolbar data onto the matching item; does nothing when no item matches.
	 */
	public void toolBarButtonUpdated(ToolBarData toolBarData, int buttonIndex) {
		if (toolBarData == null) {
			return;
		}
		ActionBarItem actionItem = getToolBarActionById(toolBarData,
				buttonIndex);
		if (actionItem == null)
			return;
		actionItem.setActionBarItemLabel(toolBarData.getButtonLabel(buttonIndex));
		actionItem.setActionBarItemIcon(toolBarData.getButtonIcon(buttonIndex));
		actionItem.setActionBarItemHighlighted(toolBarData
				.buttonIsHighlighted(buttonIndex));
		actionItem.setIsEnabled(toolBarData.buttonIsEnabled(buttonIndex));
		actionItem.setHasBadgeNumber(toolBarData
				.buttonHasBadgeNumber(buttonIndex));
		actionItem.setHasProgressBar(toolBarData
				.buttonHasProgressValue(buttonIndex));

		actionItem
				.setImageColor(toolBarData.getButtonImageColor(buttonIndex));
		// Badge and progress values are copied only when the flag just set is true and the data
		// holds a value; otherwise the item keeps its earlier value.
		if (actionItem.hasBadgeNumber()) {
			Integer badgeNumber = toolBarData.getBadgeNumber(buttonIndex);
			if (badgeNumber != null)
				actionItem.setBadgeNumber(badgeNumber);
		}
		if (actionItem.hasProgressBar()) {
			Float progressBarValue = toolBarData.getProgressValue(buttonIndex);
			if (progressBarValue != null)
				actionItem.setProgressBarValue(progressBarValue);
		}
		// Passes buttonIndex as the id; it equals the item's id, because the lookup matched on
		// that.
		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onActionBarActionUpdated(
							actionItem, buttonIndex);
				}
			}
		}
	}

	/**
	 * Copies only the enabled state, then notifies with the item's id, which equals buttonIndex
	 * for a matched item.
	 */
	public void toolBarButtonStateUpdated(ToolBarData toolBarData,
			int buttonIndex) {
		if (toolBarData == null) {
			return;
		}
		ActionBarItem actionItem = getToolBarActionById(toolBarData,
				buttonIndex);
		if (actionItem == null)
			return;
		actionItem.setIsEnabled(toolBarData.buttonIsEnabled(buttonIndex));
		if (updateActionBarListener != null) {
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i)
							.onActionBarActionStateUpdated(actionItem,
									actionItem.getActionBarItemId());
				}
			}
		}
	}

	/**
	 * Returns before touching any item when no listener is registered, so in that case both
	 * buttons keep their previous labels, icons and enabled states. Both the left and the right
	 * item must be found.
	 */
	public void searchBarAllButtonsUpdated(SearchBarData data) {

		if (data == null)
			return;
		if (updateActionBarListener == null
				|| updateActionBarListener.size() <= 0)
			return;
		ActionBarItem leftItem = getSearchBarLeftItem();
		ActionBarItem rightItem = getSearchBarRightItem();
		if (leftItem == null || rightItem == null)
			return;
		leftItem.setActionBarItemLabel(data.getLeftButtonLabel());
		leftItem.setActionBarItemIcon(data.getLeftButtonIcon());
		leftItem.setIsEnabled(data.leftButtonIsEnabled());
		rightItem.setActionBarItemLabel(data.getRightButtonLabel());
		rightItem.setActionBarItemIcon(data.getRightButtonIcon());
		rightItem.setIsEnabled(data.rightButtonIsEnabled());
		for (int i = 0; i < updateActionBarListener.size(); i++) {
			if (updateActionBarListener.get(i) != null) {
				updateActionBarListener.get(i).onActionBarUpdated();
			}
		}
	}

	/**
	 * Each listener receives two state callbacks, left item first, then right.
	 */
	public void searchBarAllButtonsStatesUpdated(SearchBarData data) {
		if (data == null)
			return;
		if (updateActionBarListener == null
				|| updateActionBarListener.size() <= 0)
			return;

		ActionBarItem leftItem = getSearchBarLeftItem();
		ActionBarItem rightItem = getSearchBarRightItem();
		if (leftItem == null || rightItem == null)
			return;
		leftItem.setIsEnabled(data.leftButtonIsEnabled());
		rightItem.setIsEnabled(data.rightButtonIsEnabled());
		for (int i = 0; i < updateActionBarListener.size(); i++) {
			if (updateActionBarListener.get(i) != null) {
				updateActionBarListener.get(i).onActionBarActionStateUpdated(
						leftItem, leftItem.getActionBarItemId());
				updateActionBarListener.get(i).onActionBarActionStateUpdated(
						rightItem, rightItem.getActionBarItemId());
			}
		}
	}

	/**
	 * Applies only when the right item already has a progress bar. The update may switch that flag
	 * off through rightButtonHasProgressBar, after which later calls do nothing until something
	 * sets the flag again.
	 */
	public void didUpdateSearchBarRightButtonProgressValue(SearchBarData data) {
		if (data == null)
			return;
		if (updateActionBarListener == null
				|| updateActionBarListener.size() <= 0)
			return;
		ActionBarItem rightItem = getSearchBarRightItem();
		if (rightItem == null)
			return;
		if (rightItem.hasProgressBar()) {
			rightItem.setHasProgressBar(data.rightButtonHasProgressBar());
			rightItem.setProgressBarValue(data.getRightButtonProgressValue());
			rightItem.setProgressBarIsVisible(data
					.rightButtonProgressBarIsVisible());
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onActionBarProgressUpdated(
							rightItem);
				}
			}
		}
	}

	/**
	 * Counts live SearchBarData instances, whether or not this object holds any search items.
	 */
	public boolean isSearchBarPresent() {
		return SearchBarData.getInstancesCount() > 0;
	}

	public boolean isToolBarPresent() {
		return ToolBarData.getInstancesCount() > 0;
	}

	/**
	 * Null is ignored. Registering the same listener twice adds it twice, so it is notified twice
	 * per event; unregistering uses ArrayList.remove, which drops only the first equal entry.
	 */
	static public void registerOnUpdateActionBarListener(
			OnUpdateActionBarListener listener) {
		if (listener != null) {
			if (updateActionBarListener == null)
				updateActionBarListener = new ArrayList<OnUpdateActionBarListener>();
			updateActionBarListener.add(listener);
		}
	}

	static public void unregisterOnUpdateActionBarListener(
			OnUpdateActionBarListener listener) {
		if (updateActionBarListener != null && listener != null)
			updateActionBarListener.remove(listener);
	}

	@Override
	public void onActionBarItemClicked(long id, GEMBarType type, long viewId) {
		if (type == GEMBarType.SEARCH) {
			SearchBarData searchBarData = SearchBarData.getInstance(viewId);
			if (searchBarData == null) {
				return;
			}
			switch ((int) id) {
			case 1:
				searchBarData.didPushRightButton();
				break;
			case 2:
				searchBarData.didPushLeftButton();
				break;
			}
		} else {
			ToolBarData data = ToolBarData.getInstance(viewId);
			if (data == null) {
				return;
			}
			GEMLog.debug(GEMActionBarData.this,
					"GEMActionBarData.onActionBarItemClicked(): itemId = " + id
							+ ", viewId = " + viewId);
			data.didPushButton((int) id, viewId);
		}
	}

	@Override
	public void onActionBarItemClicked(int actionId) {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			searchBarData.didPushPopupAction(actionId);
	}

	@Override
	public void onActionItemValueChanged(String value) {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			searchBarData.didChangeFilterValue(value);
	}

	@Override
	public void onActionBarFilterButtonClicked() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null) {
			searchBarData.didTapRightFilterButton();
		}
	}

	@Override
	public void onActionBarSearchClicked() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null) {
			searchBarData.didTapFilter();
		}
	}

	public boolean searchBarHasRouteOverviewAppearance() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null) {
			return searchBarData.hasRouteOverviewAppearance();
		}
		return false;
	}

	public boolean searchBarHasVia() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null) {
			return searchBarData.hasVia();
		}
		return false;
	}

	/**
	 * With no search bar present these getters return null for icons and strings and 0 for icon
	 * ids.
	 */
	public Bitmap getSearchBarFilterIcon() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getFilterIcon();
		else
			return null;
	}

	public Bitmap getSearchBarSecondaryFilterIcon() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getSecondaryFilterIcon();
		else
			return null;
	}

	public int getSearchBarFilterIconId() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getFilterIconId();
		else
			return 0;
	}

	public int getSearchBarRightFilterIconId() {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getRightFilterIconId();
		else
			return 0;
	}

	public String getSearchBarFromValue(boolean fromSelector) {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getFromValue(fromSelector);
		else
			return null;
	}

	public String getSearchBarToValue(boolean fromSelector) {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getToValue(fromSelector);
		else
			return null;
	}

	public String getSearchBarViaValue(boolean fromSelector) {
		SearchBarData searchBarData = SearchBarData.getInstance();
		if (searchBarData != null)
			return searchBarData.getViaValue(fromSelector);
		else
			return null;
	}

	/**
	 * Hands this object to the view layer as the receiver for its click and value events.
	 */
	public GEMActionBarListener getGEMActionBarListener() {
		return this;
	}

	/**
	 * Empties the shared instance and disables the bar but keeps the object, so a later create
	 * call reuses it with its current flags and alignments. Clearing sends notifyCloseView for
	 * each search bar and toolbar whose items were held; listeners are told only when any are
	 * registered.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.removeAllActionBarItems();
			instance.setActionBarEnabled(false);
			if (updateActionBarListener == null) {
				return;
			}
			for (int i = 0; i < updateActionBarListener.size(); i++) {
				if (updateActionBarListener.get(i) != null) {
					updateActionBarListener.get(i).onActionBarUpdated();
				}
			}
		}
	}
}
