/*
 * Receives DragListView drops and, when source and target differ, tells observers the merged data
 * changed.
 */
package com.cyvelio.android.widgets.draglistview;

import com.cyvelio.android.widgets.MergeAdapter;

public class DragListAdapter extends MergeAdapter implements DragListView.DropListener {

	@Override
	public void drop(int from, int to) {
		if (from == to) {
			return;
		}
		notifyDataSetChanged();
	}

}
