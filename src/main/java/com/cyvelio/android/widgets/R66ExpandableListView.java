/*
 * Makes tapping a group toggle it open or closed. Expanding a group also scrolls it to the top of
 * the list when the group row and its children would not fit in the space below the group's
 * current position.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.cyvelio.android.R;
import com.cyvelio.android.logging.R66Log;

public class R66ExpandableListView extends ExpandableListView {

	public R66ExpandableListView(Context context) {
		super(context);
		init();
	}

	public R66ExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public R66ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				if(parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition);
                }
				// Returning true consumes the click, so the default handler does not toggle the
				// group a second time.
				return true;
			}
		});
	}
	
	@Override
	public boolean expandGroup(int groupPos) {
		boolean ret = super.expandGroup(groupPos);
		scrollGroup(groupPos);
		return ret;
	}

	private void scrollGroup(int groupPosition) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		int chCount = adapter.getChildrenCount(groupPosition);
		int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPosition));

		int defRowSize = getResources().getDimensionPixelSize(R.dimen.listItemHeight);
		// Row height is read from the first row after the group if it is on screen; otherwise the
		// listItemHeight dimension is used.
		View child = getChildAt(groupFlatPos + 1 - getFirstVisiblePosition());
		int rowSize = child != null ? child.getHeight() : defRowSize;
		int totalDelta = rowSize * (chCount + 1);
		int listViewHeight = getHeight();

		View groupView = getChildAt(groupFlatPos - getFirstVisiblePosition());
		// If the group row itself is not on screen there is no offset to measure, so nothing
		// scrolls.
		if (groupView == null) {
			return;
		}
		int currentOffset = groupView.getTop();

		// For example, a row of 100 with 3 children needs 400; with the list 1000 tall and the
		// group top at 700, only 300 is free, so the group is moved to the top.
		if (totalDelta < (listViewHeight - currentOffset))
			return;

		R66Log.debug(this, "setSelectionFromTop({0}, {1})", groupFlatPos, 0);
		setSelectionFromTop(groupFlatPos, 0);

	}
	
}
