/*
 * Adapter-backed view base class: it stores the pressed-item selector drawable and makes every
 * child carry this class's own LayoutParams. Subclasses read the selector back through getSelector
 * when they draw.
 */
package com.cyvelio.android.widgets.horizontalscroll;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * The base of adapter views that scroll their items; it holds the drawable drawn behind a pressed item.
 */
public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

	/**
	 * Adds nothing to ViewGroup.LayoutParams; it exists so that checkLayoutParams can tell params
	 * made by this view from any others.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private Drawable mSelector;

	public TwoWayAbsListView(Context context) {
		super(context);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwoWayAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The resource is resolved through the context's resources and then handled like a drawable
	 * passed in directly.
	 */
	public void setSelector(int resID) {
		setSelector(getContext().getResources().getDrawable(resID));
	}

	public void setSelector(Drawable selector) {
		mSelector = selector;
		// Redraws so the new selector shows at once.
		invalidate();
	}

	public Drawable getSelector() {
		return mSelector;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children with no params of their own get their natural width and the full height of the
		// row.
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// ViewGroup.addView runs this check, and params that fail it are converted through
		// generateLayoutParams(p).
		return p instanceof LayoutParams;
	}
}
