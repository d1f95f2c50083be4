/*
 * Callbacks an action bar raises for item clicks, search and filter taps, and edited text values.
 */
package com.cyvelio.android.actionbar.data;

public interface GEMActionBarListener {

    void onActionBarItemClicked(int id);

    void onActionBarItemClicked(long id, GEMActionBarData.GEMBarType barType, long viewId);

    void onActionBarSearchClicked();

    void onActionBarFilterButtonClicked();

    void onActionItemValueChanged(String text);
}
