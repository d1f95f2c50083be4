/*
 * Expandable list whose group taps toggle expansion directly. After a group is expanded, it
 * scrolls that group to the top of the list when the group row plus its children would not fit
 * below the row's current position.
 */
package com.cyvelio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.cyvelio.android.R;
import com.cyvelio.android.logging.GEMLog;

public class GEMExpandableListView extends android.widget.ExpandableListView
{

	public GEMExpandableListView(Context context)
	{
		super(context);
		init();
	}

	public GEMExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public GEMExpandableListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				if (parent.isGroupExpanded(groupPosition))
				{
					parent.collapseGroup(groupPosition);
				}
				else
				{
					parent.expandGroup(groupPosition);
				}
				// Returning true marks the click as handled, so the default toggle does not run a
				// second time.
				return true;
			}
		});
	}

	@Override
	public boolean expandGroup(int groupPos)
	{
		boolean res = super.expandGroup(groupPos);

		scrollGroup(groupPos);

		return res;
	}

	private void scrollGroup(int groupPos)
	{
		// Row height comes from listItemHeight unless the group's first child row is on screen; in
		// that case its measured height is used.
		int groupChildrenCount = getExpandableListAdapter().getChildrenCount(
				groupPos);
		int groupFlatPosition = getFlatListPosition(ExpandableListView
				.getPackedPositionForGroup(groupPos));
		int itemHeight = getResources().getDimensionPixelSize(
				R.dimen.listItemHeight);
		View firstChild = getChildAt(groupFlatPosition + 1
				- getFirstVisiblePosition());
		if (firstChild != null)
		{
			itemHeight = firstChild.getHeight();
		}
		// Example: 4 children at 60 px give 300 px for the group row plus its children. In an 800
		// px list with the group row's top at 400, 300 < 400, so nothing scrolls; with the top at
		// 600, the group is moved to the top.
		int heightBelowGroup = itemHeight * (groupChildrenCount + 1);

		int listHeight = getHeight();

		firstChild = getChildAt(groupFlatPosition - getFirstVisiblePosition());
		// If the group row itself is off screen, no scroll is done.
		if (firstChild == null)
		{
			return;
		}

		if (heightBelowGroup < (listHeight - firstChild.getTop()))
		{
			return;
		}

		GEMLog.debug(this, "setSelectionFromTop({0}, {1})", groupFlatPosition,
				0);
		setSelectionFromTop(groupFlatPosition, 0);
	}
}
