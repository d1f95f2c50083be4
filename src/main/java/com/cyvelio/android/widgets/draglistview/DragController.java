package com.cyvelio.android.widgets.draglistview;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts drags on a DragListView from touches: a subclass tells in startDragPosition which row a touch picks up (-1
 * for none). It is also the list's float view manager, with a plain copy of the row as the floating view.
 */
public class DragController implements View.OnTouchListener, DragListView.FloatViewManager {

	private final DragListView mListView;
	private final int mDragHandleId;
	private boolean mRemoveEnabled;

	/** dragInitMode and removeMode keep the list's defaults: drag on touch down, no removal. */
	public DragController(DragListView listView, int dragHandleId, int dragInitMode, int removeMode) {
		mListView = listView;
		mDragHandleId = dragHandleId;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public boolean isRemoveEnabled() {
		return mRemoveEnabled;
	}

	/** The row under the touch, or -1 (INVALID_POSITION) when there is none or its drag handle is not touched. */
	public int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = mListView.pointToPosition(x, y);
		if (position == DragListView.INVALID_POSITION) {
			return -1;
		}
		if (mDragHandleId != 0) {
			View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
			View handle = row != null ? row.findViewById(mDragHandleId) : null;
			if (handle == null) {
				return -1;
			}
			int[] rowLocation = new int[2];
			int[] handleLocation = new int[2];
			row.getLocationOnScreen(rowLocation);
			handle.getLocationOnScreen(handleLocation);
			int left = handleLocation[0] - rowLocation[0] + row.getLeft();
			int top = handleLocation[1] - rowLocation[1] + row.getTop();
			if (x < left || x >= left + handle.getWidth() || y < top || y >= top + handle.getHeight()) {
				return -1;
			}
		}
		return position - mListView.getHeaderViewsCount();
	}

	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !mListView.isDragging()) {
			int position = startDragPosition(ev);
			if (position >= 0) {
				return mListView.startDrag(position + mListView.getHeaderViewsCount(), (int) ev.getX(), (int) ev.getY());
			}
		}
		return false;
	}

	@Override
	public View onCreateFloatView(int position) {
		return mListView.getAdapter() == null ? null : mListView.getAdapter().getView(position, null, mListView);
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
	}
}
