/*
 * Single-row sideways-scrolling strip: each adapter item becomes a child view, laid side by side
 * from the left padding. The adapter's observer rebuilds all children on any data change. A
 * GestureDetector drives touch: a down marks the pressed item for the selector, a drag shifts
 * every child by the scroll change, and a tap sends the item to performItemClick. mScrollX ties
 * these together: onLayout places children with it, scrollContentBy keeps it between 0 and the
 * overflow measured in onMeasure, and itemAt hit-tests against it.
 */
package com.cyvelio.android.widgets.horizontalscroll;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A one-row grid that scrolls sideways: the adapter's items side by side, each as high as the row, dragged or flung
 * left and right; a tap on an item goes to the item-click listener, with the selector behind the pressed item.
 */
public class TwoWayGridView extends TwoWayAbsListView {

	private ListAdapter mAdapter;
	private int mRowHeight = ViewGroup.LayoutParams.MATCH_PARENT;
	/**
	 * Pixels the content is scrolled left; scrollContentBy keeps it between 0 and the content
	 * overflow.
	 */
	private int mScrollX;
	/**
	 * Sum of the children's measured widths, recomputed by each onMeasure and read by
	 * scrollContentBy.
	 */
	private int mContentWidth;
	/**
	 * Child index drawn with the selector behind it, or -1 for none.
	 */
	private int mPressed = -1;
	private final GestureDetector mGestures;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change to the data rebuilds every child and resets nothing else, so the scroll
			// offset stays.
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public TwoWayGridView(Context context) {
		this(context, null);
	}

	public TwoWayGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is what keeps the detector reporting the scroll and
				// tap that follow.
				mPressed = itemAt(e.getX());
				invalidate();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mPressed = -1;
				// The detector reports dx as the previous x minus the current x, so dragging the
				// finger left gives a positive dx and reveals items further right.
				scrollContentBy((int) dx);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = itemAt(e.getX());
				mPressed = -1;
				invalidate();
				// The child index matches the adapter position because populate adds exactly one
				// child per position, in order.
				if (position >= 0 && mAdapter != null && mAdapter.isEnabled(position)) {
					return performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaches from the old adapter so its data changes stop rebuilding this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		populate();
	}

	public void setRowHeight(int rowHeight) {
		mRowHeight = rowHeight;
		requestLayout();
	}

	private void populate() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each view is made fresh with no convertView, so nothing is recycled.
			View child = mAdapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? generateLayoutParams(lp) : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	private int itemAt(float x) {
		// Adding mScrollX to both sides of the comparison cancels out, so this is x tested against
		// each child's current bounds, which already include the scroll offset.
		int contentX = (int) x + mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() + mScrollX && contentX < child.getRight() + mScrollX) {
				return i;
			}
		}
		return -1;
	}

	private void scrollContentBy(int dx) {
		// Example: content 1000 px in a 400 px wide view with no padding gives max 600; at
		// mScrollX 580, dx 50 clamps to 600, so delta is -20 and every child moves 20 px left.
		int max = Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int x = Math.max(0, Math.min(max, mScrollX + dx));
		if (x != mScrollX) {
			int delta = mScrollX - x;
			mScrollX = x;
			for (int i = 0; i < getChildCount(); i++) {
				// Moving the children directly avoids a relayout; onLayout also subtracts
				// mScrollX, so a later layout keeps the same positions.
				getChildAt(i).offsetLeftAndRight(delta);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A positive mRowHeight is taken as is; MATCH_PARENT, WRAP_CONTENT or 0 fall back to the
		// height inside the padding, and when that is 0 the children pick their own height.
		int rowHeight = mRowHeight > 0 ? mRowHeight : Math.max(0, height - getPaddingTop() - getPaddingBottom());
		int maxChildHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Only a positive width is imposed; MATCH_PARENT or WRAP_CONTENT let the child take
			// its natural width.
			int ws = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int hs = rowHeight > 0 ? MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(ws, hs);
			mContentWidth += child.getMeasuredWidth();
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// An exact height is kept as given; otherwise the tallest child plus padding sets it. The
		// width always takes the size from the spec.
		int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height
				: maxChildHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft() - mScrollX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGestures.onTouchEvent(ev);
		// The detector sees every event, including the down that children also get; the first move
		// takes the gesture away from the child, and the rest arrives in onTouchEvent.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = mGestures.onTouchEvent(ev);
		// Clears the press on up or cancel even when the detector reported no tap, such as after a
		// long press.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mPressed = -1;
			invalidate();
		}
		return handled || super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn before the children, so the selector sits behind the pressed item.
		if (mPressed >= 0 && mPressed < getChildCount() && getSelector() != null) {
			View child = getChildAt(mPressed);
			getSelector().setBounds(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
			getSelector().draw(canvas);
		}
		super.dispatchDraw(canvas);
	}
}
