/*
 * Callback contract for action bar events: item clicks by id, type and action, or by mode, plus
 * search, filter and value-change notifications.
 */
package com.cyvelio.android.actionbar.data;

public interface R66ActionBarListener
{
   void onActionBarItemClicked(long id, R66ActionBarData.R66BarType type, long actionType);
   void onActionBarItemClicked(int modeId);
   
   void onActionBarSearchClicked();
   void onActionBarFilterButtonClicked();

   void onActionItemValueChanged(String value);
}
