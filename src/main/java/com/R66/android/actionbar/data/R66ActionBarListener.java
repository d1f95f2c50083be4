/*
 * Callbacks for action bar events: item clicks by int id or by id with bar type and view id,
 * search and filter taps, and value changes.
 */
package com.R66.android.actionbar.data;

import com.R66.android.actionbar.data.R66ActionBarData.R66BarType;

public interface R66ActionBarListener {

   void onActionBarItemClicked(int actionId);
   void onActionBarItemClicked(long actionId, R66BarType barType, long _actionViewId);
   void onActionBarSearchClicked();
   void onActionBarFilterButtonClicked();
   void onActionItemValueChanged(String mValue);
}
