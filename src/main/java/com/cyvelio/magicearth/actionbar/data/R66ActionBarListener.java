package com.cyvelio.magicearth.actionbar.data;

/**
 * Action bar callbacks. The two onActionBarItemClicked overloads separate plain items (by id) from
 * tabs (by action set, bar type and tab id).
 */
public interface R66ActionBarListener {
	/*
	 *  Handles the text change event for one of the action bar items
	 *  - Parameter: the new value
	 */
	void onActionItemValueChanged(String actionItemValue);

	/*
	 *  Handles the click event for a search tab
	 */
	void onActionBarSearchClicked();

	/*
	 * Handles the click event for an action bar item
	 */
	void onActionBarItemClicked(int actionBarItemId);

	/*
	 * Handles the click event for a tab
	 */
	void onActionBarItemClicked(long actionSetId, R66ActionBarData.R66BarType type, long tabId);
}
