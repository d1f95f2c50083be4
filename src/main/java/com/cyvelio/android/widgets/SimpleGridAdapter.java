package com.cyvelio.android.widgets;

import android.widget.BaseAdapter;

/**
 * A grid adapter whose square cells are itemSize pixels wide; CustomGEMGridView hands it a new size when its columns
 * change.
 */
public abstract class SimpleGridAdapter extends BaseAdapter {
	protected int itemSize;

	public int getItemSize() {
		return itemSize;
	}

	public void setItemSize(int itemSize) {
		if (this.itemSize != itemSize) {
			this.itemSize = itemSize;
			notifyDataSetChanged();
		}
	}
}
