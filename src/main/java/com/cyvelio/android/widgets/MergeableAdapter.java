/*
 * Adds to ListAdapter the cache-clearing and view-id hooks that MergeAdapter calls on its pieces.
 */
package com.cyvelio.android.widgets;

import android.widget.ListAdapter;

public interface MergeableAdapter extends ListAdapter {
  public void clearCachedViewData();
  public int getViewId(int position);
}
