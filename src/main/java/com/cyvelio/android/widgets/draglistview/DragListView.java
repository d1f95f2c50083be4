/*
 * A ListView that lets the user drag a row to a new position. startDrag asks the FloatViewManager
 * for a copy of the row, hides the real row, and from then on takes every touch. Moves shift the
 * copy vertically; it is drawn over the children in dispatchDraw. An up event computes the drop
 * position from the copy's centre, clamped so it never lands on a fake footer row, and reports
 * from and to to the DropListener. A cancel ends the drag without a drop.
 */
package com.cyvelio.android.widgets.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place: the float view manager makes the floating copy of the
 * dragged row and may move it, and the drop listener hears where it was dropped. The last fake-footer rows take no
 * drop.
 */
public class DragListView extends ListView {

	public interface DropListener {
		/**
		 * Both values are list positions (headers counted), as given to startDrag and found by
		 * pointToPosition.
		 */
		void drop(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;
	/**
	 * Trailing rows that cannot receive a drop. With 10 rows and 2 fake footers, the last allowed
	 * position is 7.
	 */
	private int mFakeFooterViewsCount;

	/**
	 * Non-null exactly while a drag is running; isDragging, touch interception and drawing all
	 * check it.
	 */
	private View mFloatView;
	private int mDragFrom = INVALID_POSITION;
	/**
	 * The touch's distance from the row's top, so the copy does not jump to put its top under the
	 * finger.
	 */
	private int mTouchOffsetY;
	private final Point mFloatPoint = new Point();
	private final Point mTouchPoint = new Point();

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setFakeFooterViewsCount(int count) {
		mFakeFooterViewsCount = Math.max(0, count);
	}

	public boolean isDragging() {
		return mFloatView != null;
	}

	/** Starts dragging the row at position, touched at (x, y); false when no float view could be made. */
	public boolean startDrag(int position, int x, int y) {
		// A second startDrag during a drag is refused.
		if (mFloatViewManager == null || position == INVALID_POSITION || mFloatView != null) {
			return false;
		}
		// null when the row is off screen. Then the copy is measured at its own height, and the
		// offset is 0.
		View row = getChildAt(position - getFirstVisiblePosition());
		View floatView = mFloatViewManager.onCreateFloatView(position);
		if (floatView == null) {
			return false;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		floatView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row != null ? row.getHeight() : 0, row != null ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		mFloatView = floatView;
		mDragFrom = position;
		mTouchOffsetY = row != null ? y - row.getTop() : 0;
		if (row != null) {
			// Hidden so only the floating copy is visible. stopDrag makes every child visible
			// again, since recycling may have moved the hidden view.
			row.setVisibility(INVISIBLE);
		}
		moveFloatView(x, y);
		return true;
	}

	private void moveFloatView(int x, int y) {
		mTouchPoint.set(x, y);
		// X stays at the left padding; only the vertical position follows the finger.
		mFloatPoint.set(getPaddingLeft(), y - mTouchOffsetY);
		mFloatViewManager.onDragFloatView(mFloatView, mFloatPoint, mTouchPoint);
		invalidate();
	}

	private int dropPosition() {
		int lastAllowed = getCount() - 1 - mFakeFooterViewsCount;
		// Uses the copy's vertical centre. With its top at 380 and height 40, the point tested is
		// 400.
		int y = mFloatPoint.y + mFloatView.getHeight() / 2;
		int position = pointToPosition(getWidth() / 2, y);
		if (position == INVALID_POSITION) {
			// Above the list, the drop goes to the first visible row; anywhere else off a row, it
			// goes to the last visible row.
			position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return Math.max(0, Math.min(position, lastAllowed));
	}

	private void stopDrag(boolean drop) {
		View floatView = mFloatView;
		int from = mDragFrom;
		// A cancel keeps to equal to from, but the drop listener is only called when drop is true.
		int to = drop ? dropPosition() : from;
		// State is cleared before the callbacks run, so isDragging is already false inside them.
		mFloatView = null;
		mDragFrom = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(VISIBLE);
		}
		if (mFloatViewManager != null) {
			mFloatViewManager.onDestroyFloatView(floatView);
		}
		if (drop && mDropListener != null) {
			mDropListener.drop(from, to);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a drag, touches go to this list instead of its rows.
		return mFloatView != null || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFloatView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				moveFloatView((int) ev.getX(), (int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				stopDrag(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(false);
				break;
			default:
				break;
		}
		// Every event is consumed during a drag, so the list does not scroll under the copy.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The copy is drawn after the children, so it appears on top, translated to mFloatPoint.
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(mFloatPoint.x, mFloatPoint.y);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
